/*
 * Checks whether the game's balance data on the server has changed, downloads it when it has, and
 * reports to a delegate. A version request returns a hash and a URL. A matching hash ends the run;
 * otherwise the bytes are fetched. Network work runs off the main thread, and every delegate
 * callback is posted to the main looper through one Handler. The enable flag gates each call and
 * each callback, so setEnable(false) during a run suppresses the callbacks that are still to come.
 */
package com.welberex.f2p.facades;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.common.ConfigParseUtils;
import com.welberex.f2p.data.BalanceSaveUrlRequestData;
import com.welberex.f2p.data.BalanceStateRequestData;
import com.welberex.f2p.interfaces.GameBalanceHelperDelegate;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.net.MalformedURLException;
import java.net.URL;

public class GameBalanceHelper {
    private final Context mContext;
    private final Handler mHandler;
    private final GameBalanceHelperDelegate mDelegate;
    private String mServiceUrl;
    private String mAppId;
    /**
     * Starts false. It stays false when neither the config nor the delegate supplies both an app
     * id and a service URL, and while it is false every method returns without doing anything.
     */
    private boolean mEnable;

    public GameBalanceHelper(Context context, GameBalanceHelperDelegate delegate) {
        if (context == null) {
            throw new IllegalArgumentException("GameBalanceHelper: context cannot be null");
        }
        mHandler = new Handler(context.getMainLooper());
        mContext = context.getApplicationContext();
        mDelegate = delegate;
        try {
            mAppId = ConfigParseUtils.getAppId(mContext);
            mServiceUrl = ConfigParseUtils.getServiceUrl(mContext, "balance");
            mEnable = true;
        } catch (Exception e) {
            // This is the fallback when the config cannot be read. The delegate must then supply
            // both values. If either is empty, the problem is reported through errorConfiguration,
            // which is called directly on the constructing thread rather than posted.
            mServiceUrl = mDelegate.baseUrl();
            mAppId = mDelegate.gameId();
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mServiceUrl)) {
                mDelegate.errorConfiguration(new LibException("CameBalanceHelper: Cannot parse config.", e, 88));
                return;
            }
            mEnable = true;
        }
    }

    public void updateBalance(final String mCurrentVersion) {
        if (!isEnable()) return;
        // On the main thread, the work is handed to BackgroundExecutor and the call returns at
        // once. On any other thread the work runs inline, so the caller blocks until both network
        // calls finish.
        final boolean mainThread = Thread.currentThread() == mContext.getMainLooper().getThread();
        if (mainThread) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doUpdateBalance(mCurrentVersion);
                }
            });
        } else {
            doUpdateBalance(mCurrentVersion);
        }
    }

    private void doUpdateBalance(String mCurrentVersion) {
        if (!isEnable()) return;
        try {
            final BalanceSaveUrlRequestData balanceSaveUrlRequestData = new BalanceSaveUrlRequestData(mServiceUrl, mAppId);
            final String[] versionAndUrl = RequestProcessor.sendRequest(mContext, balanceSaveUrlRequestData);
            final String version = versionAndUrl[0];
            URL url = null;
            try {
                // The URL is parsed before the version comparison. A malformed address therefore
                // reports -1000 through errorOccured even when the hash matches.
                url = new URL(versionAndUrl[1]);
            } catch (MalformedURLException e) {
                throw new LibException(e, -1000);
            }
            // Example: a current version of "abc" and a server hash of "abc" produce only
            // currentVersionUpToDate. A null current version never matches, so any hash counts as
            // new and its data is downloaded.
            if (version.equals(mCurrentVersion)) {
                notifyUpToDate();
                return;
            }
            // newVersionAvailable is posted before the download starts. The delegate therefore
            // learns of the new hash even if the download then fails with errorOccured.
            notifyNewVersion(version);
            final BalanceStateRequestData data = new BalanceStateRequestData(url);
            byte[] bytes = RequestProcessor.sendRequest(mContext, data);
            if (mDelegate != null) {
                notifyNewVersionDownloaded(bytes);
            }
        } catch (LibException e) {
            if (mDelegate != null) {
                notifyGetBalanceError(e);
            }
        }
    }

    private void notifyGetBalanceError(final LibException e) {
        if (!isEnable()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.errorOccured(e);
            }
        });
    }

    private void notifyUpToDate() {
        if (!isEnable()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.currentVersionUpToDate();
            }
        });
    }

    private void notifyNewVersion(final String version) {
        if (!isEnable()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.newVersionAvailable(version);
            }
        });
    }

    private void notifyNewVersionDownloaded(final byte[] bytes) {
        if (!isEnable()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.newVersionDownloaded(bytes);
            }
        });
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }
}

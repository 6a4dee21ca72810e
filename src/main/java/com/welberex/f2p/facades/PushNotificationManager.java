/*
 * Sends push notifications to users through the push service and reports each outcome to a
 * delegate. Configuration comes from the app config or, failing that, from the delegate; without
 * it the manager stays disabled. Each notify call checks the recipient, moves off the main thread
 * when needed, and builds and sends a signed PushWooshRequestData. Success or error is then posted
 * to the main thread through a Handler.
 */
package com.welberex.f2p.facades;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.common.ConfigParseUtils;
import com.welberex.f2p.data.PushWooshRequestData;
import com.welberex.f2p.interfaces.PushNotificationManagerDelegate;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.util.Calendar;
import java.util.Date;

public class PushNotificationManager {
    private final Context mContext;
    private final Handler mHandler;
    private final PushNotificationManagerDelegate mDelegate;
    private String mAppId;
    private String mCurrentUserId;
    private String mSecretKey;
    private String mServiceUrl;
    /**
     * False until configuration is found. While it is false, every notify call returns silently
     * and no callback is posted.
     */
    private boolean mEnable;

    public PushNotificationManager(Context context, String currentUserId, String secretKey, PushNotificationManagerDelegate delegate) {
        if (context == null) {
            throw new IllegalArgumentException("PushNotificationManager.notifyUser: context cannot be null");
        }
        mContext = context.getApplicationContext();
        mHandler = new Handler(context.getMainLooper());
        mCurrentUserId = currentUserId;
        mSecretKey = secretKey;
        mDelegate = delegate;
        try {
            mServiceUrl = ConfigParseUtils.getServiceUrl(context, "push");
            mAppId = ConfigParseUtils.getAppId(context);
            mEnable = true;
        } catch (Exception e) {
            mServiceUrl = mDelegate.baseUrl();
            mAppId = mDelegate.gameId();
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mServiceUrl)) {
                // This is reported synchronously on the constructing thread, and the manager then
                // stays disabled.
                mDelegate.errorConfiguration(new LibException("PushNotificationManager: Cannot parse config.", e, 88));
                return;
            }
            mEnable = true;
        }
    }

    public void setUserId(String userId) {
        mCurrentUserId = userId;
    }

    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    /**
     * time is in epoch milliseconds, and 0 means no scheduled time.
     */
    public void notifyUser(final String recipientId, final String message, final String data, final long time, final String additional) {
        if (!isEnable()) return;
        // The recipient check runs on the caller's thread, so an empty or null recipient throws
        // here rather than in the background. A disabled manager returns before this check and
        // throws nothing.
        if (TextUtils.isEmpty(recipientId)) {
            throw new IllegalArgumentException("PushNotificationManager.notifyUser: recepientId cannot be null");
        }
        // From the main thread, the request goes to BackgroundExecutor. From any other thread it
        // runs inline and blocks the caller until the request finishes.
        final boolean mainThread = Thread.currentThread() == mContext.getMainLooper().getThread();
        if (mainThread) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doNotifyUser(recipientId, message, data, time, additional);
                }
            });
        } else {
            doNotifyUser(recipientId, message, data, time, additional);
        }
    }

    public void notifyMe(String data, String message, long time, String additional) {
        // The current user id is read at this call, but the secret key is read only when the
        // request is built. A setSecretKey call between the two moments therefore takes effect.
        notifyUser(mCurrentUserId, message, data, time, additional);
    }

    public void notifyMe(String data) {
        notifyUser(mCurrentUserId, data);
    }

    /**
     * The second argument fills the message parameter, not data. For example, notifyUser(id, "hi")
     * sends the text "hi" with no token, time or additional value.
     */
    public void notifyUser(String recipientId, String data) {
        notifyUser(recipientId, data, null, 0, null);
    }

    private void doNotifyUser(String recipientId, String message, String data, long time, String additional) {
        if (!isEnable()) return;
        try {
            final Calendar calendar = Calendar.getInstance();
            final Date date;
            // Zero leaves the date null, so the "time" parameter carries a null value. Any other
            // value is a moment after the epoch; for example, 60000 is one minute after it.
            if (time == 0) {
                date = null;
            } else {
                calendar.setTimeInMillis(time);
                date = calendar.getTime();
            }
            final PushWooshRequestData pushWooshRequestData = new PushWooshRequestData(mAppId, mSecretKey, recipientId, message, data, date, additional, mServiceUrl);
            RequestProcessor.sendRequest(mContext, pushWooshRequestData);
            if (mDelegate != null) {
                // Success is posted once sendRequest returns without a LibException. Its result is
                // not inspected here.
                notifySuccess();
            }
        } catch (LibException e) {
            if (mDelegate != null) {
                notifyError(e);
            }
        }
    }

    private void notifyError(final LibException e) {
        if (!isEnable()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.error(e);
            }
        });
    }

    private void notifySuccess() {
        if (!isEnable()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.success();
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

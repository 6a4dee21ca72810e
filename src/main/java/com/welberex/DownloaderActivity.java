package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.welberex.obb.OBBSupportHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the data packs the game still needs (GameActivity's request 1) into the data folder,
 * with a progress bar. Result 1 when every pack is in place; 2 when the player backs out or a
 * download fails, the latter after the ConnectionFailed message. With APK expansions the store
 * delivers the files, so it only checks that they are there.
 */
public class DownloaderActivity extends Activity {
	private static final String LOG_TAG = "DownloaderActivity";
	static final int RESULT_DONE = 1;
	static final int RESULT_FAILED = 2;

	private ProgressBar mProgressBar = null;
	private DownloadTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SupportedFeaturesHelper.isApkExpansionsSupported()) {
			if (OBBSupportHelper.IsExpansionFilesDelivered(this, PackFilesManager.GetXApkFiles(this)))
				finishWith(RESULT_DONE);
			else
				showFailure();
			return;
		}
		mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		setContentView(mProgressBar);
		mTask = new DownloadTask();
		mTask.execute(ResValuesManager.getUrls(this, AppData.GetPackFilesManager()));
	}

	@Override
	public void onBackPressed() {
		if (mTask != null)
			mTask.cancel(false);
		finishWith(RESULT_FAILED);
	}

	private void finishWith(int result) {
		setResult(result);
		finish();
	}

	private void showFailure() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(getString(R.string.ConnectionFailed));
		alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finishWith(RESULT_FAILED);
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finishWith(RESULT_FAILED);
			}
		});
		alertDialog.show();
	}

	/**
	 * Fetches each needed pack on a worker thread; each pack takes an equal share of the bar.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... urls) {
			PackFilesManager manager = AppData.GetPackFilesManager();
			ArrayList<String> needed = new ArrayList<String>();
			for (String url : urls) {
				if (manager.IsNeedFile(url))
					needed.add(url);
			}
			try {
				for (int i = 0; i < needed.size(); i++) {
					String url = needed.get(i);
					String name = url.substring(url.lastIndexOf('/') + 1);
					download(url, new File(manager.GetDestinationFileName(name)), i, needed.size());
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "Download failed: " + e);
				return false;
			}
			return true;
		}

		/**
		 * The pack is written under a ".part" name and renamed once whole, so a broken download
		 * never counts as in place.
		 */
		private void download(String url, File destination, int index, int count) throws IOException {
			File part = new File(destination.getPath() + ".part");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
				long length = conn.getContentLength();
				long done = 0;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[64 * 1024];
					int n;
					while ((n = in.read(buffer)) > 0) {
						if (isCancelled())
							throw new IOException("Download cancelled");
						out.write(buffer, 0, n);
						done += n;
						if (length > 0)
							publishProgress((int) ((index + (double) done / length) * 100 / count));
					}
				} finally {
					out.close();
					in.close();
				}
				if ((length >= 0 && done != length) || !part.renameTo(destination))
					throw new IOException("Incomplete download of " + url);
			} finally {
				conn.disconnect();
				part.delete();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (done)
				finishWith(RESULT_DONE);
			else
				showFailure();
		}
	}
}

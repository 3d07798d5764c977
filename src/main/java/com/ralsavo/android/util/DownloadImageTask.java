package com.ralsavo.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads and decodes a picture off the UI thread, then hands the Bitmap, or null on any
 * failure, to the callback on the UI thread.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "DownloadImageTask";
	private static final int TIMEOUT_MILLIS = 15000;
	private final DownloadImageCallbackInterface callback;

	public DownloadImageTask(DownloadImageCallbackInterface callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			URLConnection connection = new URL(urls[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception ex) {
			Log.w(TAG, "Download failed: " + urls[0], ex);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		callback.onDownloadFinished(bitmap);
	}
}

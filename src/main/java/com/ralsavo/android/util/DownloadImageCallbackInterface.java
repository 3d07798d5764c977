package com.ralsavo.android.util;

import android.graphics.Bitmap;

/**
 * Receives the result of a DownloadImageTask on the UI thread.
 */
public interface DownloadImageCallbackInterface {
	/**
	 * @param bitmap the decoded picture, or null when the download or the decoding failed.
	 */
	void onDownloadFinished(Bitmap bitmap);
}

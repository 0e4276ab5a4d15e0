// Stand-in for the Dropbox v1 Android SDK (com.dropbox.client2), which is not served and whose
// service no longer answers. Signing in never completes and every call to the server fails with
// a DropboxIOException, so the cloud-drive screens report that the drive cannot be reached.
package com.dropbox.client2;

public abstract class ProgressListener {

	/** How often, in milliseconds, onProgress may be called. */
	public long progressInterval() {
		return 500;
	}

	public abstract void onProgress(long aBytes, long aTotal);
}

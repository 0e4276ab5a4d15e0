// Stand-in for the Dropbox v1 Android SDK (com.dropbox.client2), which is not served and whose
// service no longer answers. Signing in never completes and every call to the server fails with
// a DropboxIOException, so the cloud-drive screens report that the drive cannot be reached.
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {
	public DropboxIOException(String aMessage) {
		super(aMessage);
	}
}

// Stand-in for the Dropbox v1 Android SDK (com.dropbox.client2), which is not served and whose
// service no longer answers. Signing in never completes and every call to the server fails with
// a DropboxIOException, so the cloud-drive screens report that the drive cannot be reached.
package com.dropbox.client2.exception;

/** An error answer of the server: its HTTP status and the error text of its body. */
public class DropboxServerException extends DropboxException {
	public static final int _304_NOT_MODIFIED = 304;
	public static final int _401_UNAUTHORIZED = 401;
	public static final int _403_FORBIDDEN = 403;
	public static final int _404_NOT_FOUND = 404;
	public static final int _406_NOT_ACCEPTABLE = 406;
	public static final int _415_UNSUPPORTED_MEDIA = 415;
	public static final int _507_INSUFFICIENT_STORAGE = 507;

	public static class Error {
		public String error;
		public String userError;
	}

	public final int error;
	public final Error body;

	public DropboxServerException(int aError, Error aBody) {
		super("Dropbox server error " + aError);
		error = aError;
		body = aBody;
	}
}

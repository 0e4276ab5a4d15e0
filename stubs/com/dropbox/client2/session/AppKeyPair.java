// Stand-in for the Dropbox v1 Android SDK (com.dropbox.client2), which is not served and whose
// service no longer answers. Signing in never completes and every call to the server fails with
// a DropboxIOException, so the cloud-drive screens report that the drive cannot be reached.
package com.dropbox.client2.session;

public class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String aKey, String aSecret) {
		key = aKey;
		secret = aSecret;
	}
}

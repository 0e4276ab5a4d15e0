// Stand-in for the Dropbox v1 Android SDK (com.dropbox.client2), which is not served and whose
// service no longer answers. Signing in never completes and every call to the server fails with
// a DropboxIOException, so the cloud-drive screens report that the drive cannot be reached.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/** Keeps the app keys and the user's tokens; the sign-in page of the service never answers. */
public class AndroidAuthSession implements Session {
	private AccessTokenPair mTokens = null;

	public AndroidAuthSession(AppKeyPair aAppKeys, Session.AccessType aType) {
	}

	public void startAuthentication(Context aContext) {
	}

	public boolean authenticationSuccessful() {
		return false;
	}

	public void finishAuthentication() {
		throw new IllegalStateException("The Dropbox sign-in did not finish");
	}

	public void setAccessTokenPair(AccessTokenPair aTokens) {
		mTokens = aTokens;
	}

	public AccessTokenPair getAccessTokenPair() {
		return mTokens;
	}

	public boolean isLinked() {
		return mTokens != null;
	}

	public void unlink() {
		mTokens = null;
	}
}

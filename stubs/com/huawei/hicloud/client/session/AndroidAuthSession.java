// Stand-in for the Huawei cloud drive SDK (com.huawei.hicloud.client), which is not served and
// whose service cannot be reached from here: every call to the drive fails with a DBankIOException.
package com.huawei.hicloud.client.session;

/** The signed-in user's access token. */
public class AndroidAuthSession {
	private final String mAccessToken;

	public AndroidAuthSession(String aAccessToken) {
		mAccessToken = aAccessToken;
	}
}

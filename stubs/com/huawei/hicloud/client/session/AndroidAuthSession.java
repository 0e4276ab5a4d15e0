/*
 * Stand-in for the Huawei DBank (hicloud) SDK, which no registry serves: a session holding the
 * access token that the HwID sign-in gave.
 */
package com.huawei.hicloud.client.session;

public class AndroidAuthSession {

    private final String mAccessToken;

    public AndroidAuthSession(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}

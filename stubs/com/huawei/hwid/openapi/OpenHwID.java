// Stand-in for the Huawei ID sign-in SDK (com.huawei.hwid.openapi), which is not served and whose
// service cannot be reached: the sign-in answers as failed; tokens are kept in the app's preferences.
package com.huawei.hwid.openapi;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.openapi.out.OutReturn;
import com.huawei.hwid.openapi.out.ResReqHandler;

public class OpenHwID {
	private static final String PREFERENCES = "huawei_id_tokens";

	private static String tokenKey(String aAppID, String aKey) {
		return aAppID + "/" + aKey;
	}

	public static String getAccessToken(Context aContext, String aAppID, String aKey, Bundle aOptions) {
		return aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(tokenKey(aAppID, aKey), null);
	}

	public static void storeAccessToken(Context aContext, String aAppID, String aKey, String aToken, Bundle aOptions) {
		aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(tokenKey(aAppID, aKey), aToken).commit();
	}

	public static void logOut(Context aContext, String aAppID, String aKey, Bundle aOptions) {
		aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(tokenKey(aAppID, aKey)).commit();
	}

	/** The sign-in service cannot be reached: the request is answered as failed. */
	public static void authorize(Context aContext, String aScope, String aState, String aDisplay, ResReqHandler aHandler,
			String aAppID, Bundle aOptions, String aRedirect) {
		Bundle answer = new Bundle();
		answer.putBoolean(OutReturn.KEY_SUCCESS, false);
		aHandler.onComplete(answer);
	}

	public static void login(Bundle aValues) {
	}
}

// Stand-in for the Huawei ID sign-in SDK (com.huawei.hwid.openapi), which is not served and whose
// service cannot be reached: the sign-in answers as failed; tokens are kept in the app's preferences.
package com.huawei.hwid.openapi.out;

import android.os.Bundle;

/** Reads the answer bundle of a sign-in request. */
public class OutReturn {
	public static final String KEY_SUCCESS = "success";
	public static final String KEY_ACCESS_TOKEN = "access_token";

	public static boolean isRequestSuccess(Bundle aValues) {
		return aValues != null && aValues.getBoolean(KEY_SUCCESS, false);
	}

	public static String getAccessToken(Bundle aValues) {
		return (aValues == null) ? null : aValues.getString(KEY_ACCESS_TOKEN);
	}
}

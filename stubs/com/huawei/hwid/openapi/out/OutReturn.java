/*
 * Stand-in for the Huawei ID (hwid) open API, which no registry serves: reads the outcome bundle
 * that OpenHwID.authorize hands to a ResReqHandler.
 */
package com.huawei.hwid.openapi.out;

import android.os.Bundle;

public class OutReturn {

    public static final String KEY_RESULT = "result";
    public static final String KEY_ACCESS_TOKEN = "access_token";

    public static boolean isRequestSuccess(Bundle bundle) {
        return bundle != null && bundle.getInt(KEY_RESULT, -1) == 0;
    }

    public static String getAccessToken(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_ACCESS_TOKEN);
    }
}

/*
 * Stand-in for Google Play services' instance ID (com.google.android.gms.iid.InstanceID), which no
 * registry here serves: only the calls that notification.RegistrationIntentService makes. The push
 * service that hands out registration tokens is not here and is not asked: a token for a sender is
 * made on this device, at random, and kept in the app's preferences, so the same sender and scope
 * get the same token again.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mTokens;

    private InstanceID(Context aContext) {
        mTokens = aContext.getSharedPreferences("com.google.android.gms.iid.tokens", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context aContext) {
        return new InstanceID(aContext.getApplicationContext());
    }

    /** The push token of this app instance for the sender aAuthorizedEntity and aScope. */
    public String getToken(String aAuthorizedEntity, String aScope) throws IOException {
        String key = aAuthorizedEntity + "|" + aScope;
        String token = mTokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            mTokens.edit().putString(key, token).commit();
        }
        return token;
    }
}

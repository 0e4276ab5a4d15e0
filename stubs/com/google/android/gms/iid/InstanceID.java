/*
 * Stand-in for Google Play services' instance ID (com.google.android.gms.iid.InstanceID), which no
 * registry here serves: only the calls that notification.RegistrationIntentService makes. The push
 * service that hands out registration tokens is not here, so a token request fails, as it does on
 * a device without Play services.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    private static InstanceID sInstance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    /** A push token for the sender aAuthorizedEntity; fails: no push service is here. */
    public String getToken(String aAuthorizedEntity, String aScope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE: no push service for sender " + aAuthorizedEntity + " (" + aScope + ")");
    }
}

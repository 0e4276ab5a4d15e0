/*
 * Stand-in for the Azure Notification Hubs client (com.microsoft.windowsazure.messaging.
 * NotificationHub), which no registry here serves: only the calls that
 * notification.RegistrationIntentService makes. The hub service is not rebuilt and no call goes
 * to the endpoint that the connection string names: the connection string is read, and this
 * device's registration (its id made here at random, the push handle and the tags) is kept in the
 * app's preferences under the hub's path, where unregistering removes it.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class NotificationHub {

    private final SharedPreferences mRegistration;

    /**
     * aConnectionString is "Endpoint=sb://...;SharedAccessKeyName=...;SharedAccessKey=..."; one
     * without an endpoint or a key is refused.
     */
    public NotificationHub(String aNotificationHubPath, String aConnectionString, Context aContext) {
        if (aNotificationHubPath == null || aNotificationHubPath.length() == 0) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        String endpoint = null;
        String key = null;
        for (String part : (aConnectionString == null ? "" : aConnectionString).split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase("Endpoint")) {
                endpoint = part.substring(equals + 1).trim();
            } else if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase("SharedAccessKey")) {
                key = part.substring(equals + 1).trim();
            }
        }
        if (endpoint == null || endpoint.length() == 0 || key == null || key.length() == 0) {
            throw new IllegalArgumentException("connectionString");
        }
        mRegistration = aContext.getSharedPreferences("NotificationHub." + aNotificationHubPath, Context.MODE_PRIVATE);
    }

    /** Registers the push handle aPnsHandle with aTags, in place of this device's registration. */
    public Registration register(String aPnsHandle, String... aTags) throws Exception {
        if (aPnsHandle == null || aPnsHandle.length() == 0) {
            throw new IllegalArgumentException("pnsHandle");
        }
        final String id = UUID.randomUUID().toString();
        mRegistration.edit().clear().putString("registrationId", id).putString("pnsHandle", aPnsHandle)
                .putString("tags", TextUtils.join(",", aTags)).commit();
        return new Registration() {
            @Override
            public String getRegistrationId() {
                return id;
            }
        };
    }

    /** Removes this device's registration. */
    public void unregister() throws Exception {
        mRegistration.edit().clear().commit();
    }
}

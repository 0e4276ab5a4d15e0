/*
 * Stand-in for the Azure Notification Hubs client (com.microsoft.windowsazure.messaging.
 * NotificationHub), which no registry here serves: only the calls that
 * notification.RegistrationIntentService makes. The hub service is not rebuilt and no call goes
 * to the endpoint that the connection string names: the connection string is read, and
 * registering or unregistering fails because the hub cannot be reached from here.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {

    private final String mHubPath;
    private final String mEndpoint;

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
        mHubPath = aNotificationHubPath;
        mEndpoint = endpoint;
    }

    /** Registers the push handle aPnsHandle with aTags; fails: the hub cannot be reached. */
    public Registration register(String aPnsHandle, String... aTags) throws Exception {
        throw unreachable();
    }

    /** Removes this device's registration; fails: the hub cannot be reached. */
    public void unregister() throws Exception {
        throw unreachable();
    }

    private Exception unreachable() {
        return new java.io.IOException("Notification hub " + mHubPath + " at " + mEndpoint + " cannot be reached from here");
    }
}

/*
 * Stand-in for the Azure Notification Hubs registration (com.microsoft.windowsazure.messaging.
 * Registration), which no registry here serves: only the call that
 * notification.RegistrationIntentService makes. NotificationHub.register gives one, with an id
 * made on this device.
 */
package com.microsoft.windowsazure.messaging;

public abstract class Registration {

    /** The hub's ID of this registration. */
    public abstract String getRegistrationId();
}

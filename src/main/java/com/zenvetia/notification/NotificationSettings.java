package com.zenvetia.notification;

public class NotificationSettings
{
    //The name of the Hub and its connection strings.
    public static String HubName = "YOUR_HUB_NAME";
    /**
     * The registration service builds its hub with this listen-only string, not the full-access
     * one.
     */
    public static String HubListenConnectionString = "Endpoint=sb://sample-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";
    public static String HubFullAccess = "Endpoint=sb://sample-namespace.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_FULL_ACCESS_KEY";

    //The GCM sender id
    public static String SenderId = "YOUR_SENDER_ID";
}

/*
 * Reports whether the device has a connection; both methods read the active network from
 * ConnectivityManager and return false when the service or an active network is missing.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state through ConnectivityManager.
 */
public class NetworkUtil {

    /**
     * True when any network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True only when the connected network is Wi-Fi or mobile data.
     */
    public static boolean isWifiOrMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Other connected types, such as Ethernet, give false here even though isConnected would
        // give true.
        return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}

/*
 * Reports whether the device has a connected active network, and returns false when the
 * connectivity service or the active network is unavailable.
 */
package com.quavodor.school.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has an active network connection.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as false.
        return info != null && info.isConnected();
    }
}

/*
 * Reports the active network as a short label taken from ConnectivityManager's current network
 * info; the context is kept and used on each call.
 */
package com.hzy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current network connection.
 */
public class NetworkUtils {

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    /**
     * @return the connected network's type name (e.g. "WIFI", "MOBILE"), or "NONE"
     */
    public String getNetworkStatus() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Covers both the case of no active network and one that exists but is not yet connected.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Wi-Fi and mobile get fixed labels; any other type, such as Ethernet, falls back to the
        // system's type name.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : info.getTypeName();
    }
}

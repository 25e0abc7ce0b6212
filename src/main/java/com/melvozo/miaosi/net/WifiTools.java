/*
 * Reports whether Wi-Fi or mobile data is connected, using the same check as
 * Network.isNetConnected. Each call refetches ConnectivityManager into a shared static field.
 */
package com.melvozo.miaosi.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiTools {
    private static ConnectivityManager manager;


    public static boolean isConnected(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifi != null && wifi.isConnected()) || (gprs != null && gprs.isConnected());
    }

    public WifiTools() {

    }

}

/*
 * Wi-Fi helpers for the phone's current connection: its SSID and whether Wi-Fi is the active link.
 */
package com.bradavan.jingshuiqiszs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /**
     * The SSID of the Wi-Fi the phone is on, without the quotes Android puts round it, or null
     * when it is not known.
     */
    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Android reports UNKNOWN_SSID when the name is not available, and that value is treated
        // like no name at all.
        if (ssid == null || ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        // "\"Home\"" becomes "Home". The length check keeps a lone quote character from being cut
        // to an invalid range, and an SSID without quotes is returned as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi, so a phone on mobile data gives false even
        // if Wi-Fi is also on.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}

/*
 * Describes the network a recognition session starts on. The constructor reads the active network
 * once and caches its type, so getCachedType and getNetworkName report that moment rather than
 * later changes. The operator name is read again on each call, and the static isConnected checks
 * the current state.
 */
package com.evrovan.speech.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network a session starts on: operator, type (cached when made) and name.
 */
public class NetworkMonitor {
    private final TelephonyManager telephonyManager;
    private final int cachedType;

    public NetworkMonitor(TelephonyManager telephonyManager, ConnectivityManager connectivityManager, Context context) {
        this.telephonyManager = telephonyManager;
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A null ConnectivityManager, no active network or a network that is not connected all
        // give -1.
        cachedType = info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getOperatorName() {
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        // A null manager or null name gives an empty string.
        return name == null ? "" : name;
    }

    /** ConnectivityManager's network type, -1 when not connected. */
    public int getCachedType() {
        return cachedType;
    }

    public String getNetworkName() {
        switch (cachedType) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // -1 gives "none"; any other non-negative type that is neither Wi-Fi nor mobile
                // gives "other".
                return cachedType < 0 ? "none" : "other";
        }
    }
}

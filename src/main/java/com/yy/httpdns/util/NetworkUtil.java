/*
 * Classifies the active network as none, Wi-Fi, mobile or unknown, and reads the Wi-Fi SSID and
 * mobile subtype used in cache keys. Each read catches its own exceptions and returns a fallback
 * value: no network for the type, FAILED_WIFI for the SSID and FAILED_MOBILE for the subtype.
 */
package com.yy.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yy.httpdns.bean.NetWorkInfo;
import com.yy.httpdns.log.DnsLog;

public class NetworkUtil {

    /**
     * 0: 无网路
     */
    public final static int TYPE_NOT_NETWORK = 0;
    /**
     * 1: WIFI网络
     */
    public final static int TYPE_WIFI = 1;
    /**
     * 2: 移动网络
     */
    public final static int TYPE_MOBILE = 2;

    /**
     * Any other active network type, such as Ethernet, maps here and is ignored like having no
     * network.
     */
    public final static int TYPE_UNKNOWN = -1;

    public static int getNetworkStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is requested twice, so a change between the two calls is caught
            // by the exception handler.
            if (cm == null || cm.getActiveNetworkInfo() == null) {
                return TYPE_NOT_NETWORK;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        } catch (Exception e) {
            DnsLog.e("NetworkUtil", "getNetworkStatus exception, message=" + e.toString());
            return TYPE_NOT_NETWORK;
        }
        // Reached only when a network is active but is neither Wi-Fi nor mobile.
        return TYPE_UNKNOWN;
    }

    public static String getWifiSSID(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null || wm.getConnectionInfo() == null) {
                return NetWorkInfo.FAILED_WIFI;
            }
            WifiInfo connectionInfo = wm.getConnectionInfo();
            // Returned as Android reports it, and it may differ from FAILED_WIFI even when no real
            // SSID is known.
            return connectionInfo.getSSID();
        } catch (Exception e) {
            DnsLog.e("NetworkUtil", "getWiFiSsid exception, message=" + e.toString());
            return NetWorkInfo.FAILED_WIFI;
        }
    }

    public static int getMobileNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null || cm.getActiveNetworkInfo() == null) {
                return NetWorkInfo.FAILED_MOBILE;
            }
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // Does not check that the active network is mobile; callers only ask after
            // getNetworkStatus() returned TYPE_MOBILE.
            return activeNetworkInfo.getSubtype();
        } catch (Exception e) {
            DnsLog.e("NetworkUtil", "getMobileNetType exception, message=" + e.toString());
            return NetWorkInfo.FAILED_MOBILE;
        }
    }

    /**
     * True for the two states in which no cache key is built and lookup() returns the host itself.
     */
    public static boolean isIgnoreNet(int netType) {
        if (netType == TYPE_NOT_NETWORK || netType == TYPE_UNKNOWN) {
            return true;
        }
        return false;
    }

}

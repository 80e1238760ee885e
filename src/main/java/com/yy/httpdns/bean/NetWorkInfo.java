package com.yy.httpdns.bean;

import com.yy.httpdns.log.DnsLog;
import com.yy.httpdns.util.NetworkUtil;

/**
 * Snapshot of the current network, used to build per-network cache keys. The receiver updates it
 * while the resolve thread and lookup() read it, so its state is read and set under its lock.
 */
public class NetWorkInfo {

    private static final String TAG = "NetWorkInfo";
    /**
     * Sentinels: -100 means the mobile subtype is unknown, and the empty string means the SSID is
     * unknown.
     */
    public static final int FAILED_MOBILE = -100;
    public static final String FAILED_WIFI = "";
    /**
     * A new instance counts as an ignored network until it is set.
     */
    private int netType = NetworkUtil.TYPE_UNKNOWN;
    private int mobileType;
    private String wifiSSID = FAILED_WIFI;

    public NetWorkInfo() {
        mobileType = FAILED_MOBILE;
    }

    /**
     * Every transition also sets the other field to its sentinel, so a value from the previous
     * network cannot enter a key.
     */
    private synchronized void setNetWorkState(int netType, int mobileType, String wifiSSID) {
        this.netType = netType;
        this.mobileType = mobileType;
        this.wifiSSID = wifiSSID;
    }

    public void useWIFI(int netType, String wifiSSID) {
        DnsLog.i(TAG, "wifi network netType: " + netType + "  wifiSSID: " + wifiSSID);
        setNetWorkState(netType, FAILED_MOBILE, wifiSSID);
    }

    public void useMobile(int netType, int mobileType) {
        DnsLog.i(TAG, "mobile network netType: " + netType + "  mobileType: " + mobileType);
        setNetWorkState(netType, mobileType, FAILED_WIFI);
    }

    public void ignoreNet(int netType) {
        DnsLog.i(TAG, "ignore unknow or not network netType: " + netType);
        setNetWorkState(netType, FAILED_MOBILE, FAILED_WIFI);
    }

    public synchronized int getNetType() {
        return netType;
    }

    /**
     * The key joins type, host and SSID or subtype. Example: mobile, "a.com", subtype 13 gives
     * "2a.com13". Returns null for ignored networks or when the identifier is a sentinel.
     */
    public synchronized String getSharePreKey(String host) {
        if (netType == NetworkUtil.TYPE_WIFI) {
            if (!wifiSSID.equals(FAILED_WIFI)) {
                return netType + host + wifiSSID;
            }
        } else if (netType == NetworkUtil.TYPE_MOBILE) {
            if (mobileType != FAILED_MOBILE) {
                return netType + host + mobileType;
            }
        }
        return null;
    }
}

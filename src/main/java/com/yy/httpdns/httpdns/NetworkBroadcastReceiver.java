/*
 * Listens for connectivity broadcasts, writes the newly detected network into the shared
 * NetWorkInfo, and calls the NetEventHandle only when a readable Wi-Fi SSID or mobile subtype
 * differs from the last one seen. Losing the network, or switching between Wi-Fi and mobile,
 * resets the remembered value for the other kind.
 */
package com.yy.httpdns.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.httpdns.bean.NetWorkInfo;
import com.yy.httpdns.util.NetworkUtil;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public final static String TAG = "NetworkBroadcast";

    private NetEventHandle netEventHandle;
    private NetWorkInfo netWorkInfo;

    /**
     * Static, so every receiver instance compares against the same last-seen values.
     */
    private static String wifiSSID = NetWorkInfo.FAILED_WIFI;
    private static int mobileType = NetWorkInfo.FAILED_MOBILE;

    public interface NetEventHandle {

        void netHandler();
    }

    public NetworkBroadcastReceiver(NetWorkInfo netWorkInfo) {
        this.netWorkInfo = netWorkInfo;
    }

    public void setNetEventHandle(NetEventHandle netEventHandle) {
        this.netEventHandle = netEventHandle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no handler set, the network state is still updated but nothing is triggered.
        if (needDns(context) && netEventHandle != null) netEventHandle.netHandler();
    }

    private boolean needDns(Context context) {

        int networkType = NetworkUtil.getNetworkStatus(context);

        if (NetworkUtil.isIgnoreNet(networkType)) {

            //无网络或未知网络，重置缓存的网络状态
            mobileType = NetWorkInfo.FAILED_MOBILE;
            wifiSSID = NetWorkInfo.FAILED_WIFI;
            netWorkInfo.ignoreNet(networkType);

        } else if (networkType == NetworkUtil.TYPE_WIFI) {
            mobileType = NetWorkInfo.FAILED_MOBILE;
            String ssid = NetworkUtil.getWifiSSID(context);
            // NetWorkInfo is updated on every broadcast, even when no change is reported.
            netWorkInfo.useWIFI(NetworkUtil.TYPE_WIFI, ssid);
            // An unreadable SSID never triggers and keeps the old value; for example, last seen
            // "a", now "b" gives true, while "a" again gives false.
            if (!ssid.equals(NetWorkInfo.FAILED_WIFI) && !ssid.equals(wifiSSID)) {
                wifiSSID = ssid;
                return true;
            }

        } else if (networkType == NetworkUtil.TYPE_MOBILE) {
            wifiSSID = NetWorkInfo.FAILED_WIFI;
            int type = NetworkUtil.getMobileNetType(context);
            netWorkInfo.useMobile(NetworkUtil.TYPE_MOBILE, type);
            // A failed subtype read never triggers; for example, going from subtype 13 to 3 gives
            // true and stores 3.
            if (type != NetWorkInfo.FAILED_MOBILE && type != mobileType) {
                mobileType = type;
                return true;
            }
        }
        return false;
    }
}

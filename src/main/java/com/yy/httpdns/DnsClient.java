/*
 * Resolves the configured hosts to IP addresses on a background DnsThread, caches the fastest IP
 * for each host under a key tied to the current network, and answers lookup() from that cache,
 * falling back to the host name itself. The constructor takes a network snapshot, preloads cached
 * IPs from SharedPreferences, then registers for connectivity broadcasts. Resolving starts only
 * when startHttpDns() is called. On a network change the receiver updates the shared NetWorkInfo,
 * and netHandler() stops the thread and restarts it only if some host is due again.
 */
package com.yy.httpdns;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yy.httpdns.bean.DomainName;
import com.yy.httpdns.bean.NetWorkInfo;
import com.yy.httpdns.httpdns.DnsThread;
import com.yy.httpdns.httpdns.NetworkBroadcastReceiver;
import com.yy.httpdns.log.DnsLog;
import com.yy.httpdns.util.NetworkUtil;
import com.yy.httpdns.util.SharedPreferencesUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DnsClient implements NetworkBroadcastReceiver.NetEventHandle {

    public static final String TAG = "DnsClient";

    private Context context;
    private NetWorkInfo netWorkInfo = new NetWorkInfo();
    private DnsThread dnsThread;
    private String dnsService;
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    /**
     * Host name to its DomainName; the same map is handed to DnsThread and scanned by
     * checkHostInInterval(), so the interval and timestamps set during resolving are read here.
     */
    private Map<String, DomainName> domainMap;
    // Written by the resolve thread and read by lookup() on the app's threads.
    private Map<String, String> resultMap = new ConcurrentHashMap<>();

    public DnsClient(Config config) {
        this.dnsService = config.getDnsService();
        this.context = config.getContext();
        this.domainMap = config.getDomainMap();
        // Must run before initDataFromSharePref(), because the preference keys are built from the
        // network snapshot this sets.
        initNetWorkInfo();
        initDataFromSharePref();
        registerReceiver(context);
    }

    private void initNetWorkInfo() {
        int netType = NetworkUtil.getNetworkStatus(context);
        if (NetworkUtil.isIgnoreNet(netType)) {
            netWorkInfo.ignoreNet(netType);
        } else if (netType == NetworkUtil.TYPE_WIFI) {
            String wifiSSID = NetworkUtil.getWifiSSID(context);
            netWorkInfo.useWIFI(netType, wifiSSID);
        } else if (netType == NetworkUtil.TYPE_MOBILE) {
            int mobileType = NetworkUtil.getMobileNetType(context);
            netWorkInfo.useMobile(netType, mobileType);
        }
    }

    private void initDataFromSharePref() {
        Set<String> keys = domainMap.keySet();
        for (String hostName : keys) {
            // On no or unknown network no key exists, so nothing is preloaded; the check sits
            // inside the loop but gives the same answer for every host.
            if (NetworkUtil.isIgnoreNet(netWorkInfo.getNetType())) {
                continue;
            }
            String key = netWorkInfo.getSharePreKey(hostName);
            // The key is null when the SSID or mobile subtype could not be read, so that host is
            // skipped.
            if (key == null) continue;
            String ip = SharedPreferencesUtil.get(context, key);
            if (ip != null) {
                resultMap.put(key, ip);
                DnsLog.i(TAG, "init data from sharePre " + hostName + "  " + ip);
            }
        }
    }

    // 启动域名解析线程
    public void startHttpDns() {
        // A new thread is built on every call and any earlier one is not stopped here;
        // netHandler() calls stopDnsThread() first.
        dnsThread = new DnsThread(dnsService, domainMap);
        DnsThread.ThreadCallback callback = new DnsThread.ThreadCallback() {
            @Override
            public void finish(String hostName, String fastIP) {
                // A null result leaves the cache untouched, so the last known IP for that host
                // stays in use.
                if (fastIP != null) {
                    handlerResult(hostName, fastIP);
                }
            }
        };
        dnsThread.setThreadCallback(callback);
        dnsThread.start();
    }

    @Override
    public void netHandler() {
        // The old thread is stopped even when no restart follows.
        stopDnsThread();
        // 网络变化时，若有域名已超过解析间隔，则重新启动解析
        if (checkHostInInterval()) {
            DnsLog.i(TAG, "checkHostInInterval true start HttpDns");
            startHttpDns();
        }
    }

    /*
        根据传入的间隔时间，判断是否在间隔时间内，
        可以防止域名频繁的进行Dns解析
     */
    private boolean checkHostInInterval() {
        Set<String> keys = domainMap.keySet();
        for (String hostName : keys) {
            // 若上一次DNS解析的时间加上间隔时间小于当前时间，则需要DNS解析
            DomainName domainName = domainMap.get(hostName);
            if (domainName != null) {
                // Returns on the first due host; one due host restarts resolving for the whole
                // map.
                if (domainName.checkInterval()) {
                    return true;
                }
            }
        }
        DnsLog.i(TAG, "checkHostInInterval false");
        return false;
    }

    /**
     * 将DNS解析的结果保存在内存与共享参数中
     */
    private void handlerResult(String host, String fastestIP) {
        // The key uses the network at the time the result arrives, so a result is dropped if the
        // device has meanwhile lost its network.
        if (NetworkUtil.isIgnoreNet(netWorkInfo.getNetType())) {
            return;
        }
        String key = netWorkInfo.getSharePreKey(host);
        if (key == null) {
            return;
        }
        resultMap.put(key, fastestIP);
        // Persisted so that initDataFromSharePref() can restore it on the next start for the same
        // network.
        SharedPreferencesUtil.put(context, key, fastestIP);
        DnsLog.i(TAG, "storage success data "
                + host + " " + fastestIP + " resultMap size: " + resultMap.size());
    }

    /**
     * Returns the host unchanged when there is no usable network, no key or no cached IP; for
     * example, on mobile subtype 13 the host "a.com" is read under the key "2a.com13".
     */
    public String lookup(String host) {
        if (NetworkUtil.isIgnoreNet(netWorkInfo.getNetType())) {
            return host;
        }
        String ip = null;
        String key = netWorkInfo.getSharePreKey(host);
        if (key != null) {
            // 如果内存中有直接取，如果没有，判断共享参数中是否有
            ip = resultMap.get(key);
            if (ip == null) {
                // Covers IPs saved on networks other than the one present at startup, which were
                // never preloaded into resultMap.
                ip = SharedPreferencesUtil.get(context, key);
            }
        }
        if (ip == null) {
            ip = host;
        }
        DnsLog.i(TAG, host + " lookup fastIP: " + ip);
        return ip;
    }

    private void registerReceiver(Context context) {
        // The receiver gets this same NetWorkInfo instance, so the state it writes is what
        // lookup() and handlerResult() build keys from.
        networkBroadcastReceiver = new NetworkBroadcastReceiver(netWorkInfo);
        networkBroadcastReceiver.setNetEventHandle(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkBroadcastReceiver, intentFilter);
    }

    /**
     * Unregisters the network receiver and stops the resolve thread. Call it once, when the client
     * is no longer used.
     */
    public void release() {
        stopDnsThread();
        context.unregisterReceiver(networkBroadcastReceiver);
    }

    private void stopDnsThread() {
        if (dnsThread != null) {
            // dnsThread still points at the stopped thread until startHttpDns() replaces it.
            dnsThread.setFlag(true);
            dnsThread.setThreadCallback(null);
        }
    }
}

/*
 * Runs once through the shared host map on its own thread. For each host whose checkInterval() is
 * true, it GETs the service with ?host=name, stamps the time and parses the IP list. It then times
 * one GET per IP, sent with the host's Host header, and reports the quickest IP, or null, to the
 * callback. Another thread may call setFlag at any time; run checks the flag between hosts and
 * between IPs. The callback field is volatile and read once per host, so it can be swapped or
 * cleared while the thread runs.
 */
package com.yy.httpdns.httpdns;

import com.yy.httpdns.bean.DomainName;
import com.yy.httpdns.log.DnsLog;
import com.yy.httpdns.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One pass over the domain map: asks the HTTP DNS service for each host that is due, times one
 * request to each IP and hands the fastest to the callback.
 */
public class DnsThread extends Thread {

    public static final String TAG = "DnsThread";
    /**
     * Used for both connect and read, so one silent IP can hold a request for about six seconds
     * before it is skipped.
     */
    private static final int TIMEOUT = 3000;

    private String dnsService;
    private Map<String, DomainName> domainMap;
    private volatile ThreadCallback threadCallback;
    private volatile boolean flag = false;

    public interface ThreadCallback {

        void finish(String hostName, String fastIP);
    }

    public DnsThread(String dnsService, Map<String, DomainName> domainMap) {
        this.dnsService = dnsService;
        this.domainMap = domainMap;
    }

    public void setThreadCallback(ThreadCallback threadCallback) {
        this.threadCallback = threadCallback;
    }

    /**
     * true stops the thread after the request in progress, and no result is handed on.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        for (String hostName : domainMap.keySet()) {
            if (flag) {
                return;
            }
            DomainName domainName = domainMap.get(hostName);
            if (domainName == null || !domainName.checkInterval()) {
                continue;
            }
            String fastIP = findFastIP(hostName, domainName);
            // Read once into a local so that a callback cleared by another thread between the
            // check and the call cannot cause a NullPointerException. A null fastIP is still
            // reported and means no IP answered.
            ThreadCallback callback = threadCallback;
            if (!flag && callback != null) {
                callback.finish(hostName, fastIP);
            }
        }
    }

    private String findFastIP(String hostName, DomainName domainName) {
        List<String> ipList;
        try {
            String body = get(dnsService + "?host=" + URLEncoder.encode(hostName, "UTF-8"), null);
            // Stamped as soon as the service answers with any status, before parsing, so a 404 or
            // an unparsable body also counts as a lookup; a thrown IOException leaves the old
            // time.
            domainName.setLastDnsTime(System.currentTimeMillis());
            ipList = JsonUtil.handlerIPList(body, domainName);
        } catch (IOException e) {
            DnsLog.e(TAG, hostName + " dns service failed " + e);
            return null;
        }
        if (ipList == null) {
            return null;
        }
        String fastIP = null;
        long fastTime = Long.MAX_VALUE;
        for (String ip : ipList) {
            if (flag) {
                return null;
            }
            String url = domainName.getProtocol() + "://" + ip + ":" + domainName.getPort() + domainName.getApi();
            long start = System.nanoTime();
            try {
                get(url, domainName.getHeaderHost());
            } catch (IOException e) {
                DnsLog.e(TAG, hostName + " " + ip + " failed " + e);
                continue;
            }
            long time = System.nanoTime() - start;
            DnsLog.i(TAG, hostName + " " + ip + " answered in " + time / 1000000 + " ms");
            // The comparison is strict, so on a tie the earlier IP keeps its place, and a
            // duplicated IP is simply timed again. Non-2xx answers are timed too, since get throws
            // only when no answer arrives.
            if (time < fastTime) {
                fastTime = time;
                fastIP = ip;
            }
        }
        return fastIP;
    }

    /**
     * Returns the body of any HTTP status; throws when no answer comes.
     */
    private static String get(String url, String headerHost) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headerHost != null) {
                connection.setRequestProperty("Host", headerHost);
            }
            // The error stream may be null, which gives an empty body rather than an exception.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

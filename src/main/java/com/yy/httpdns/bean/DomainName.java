/*
 * Holds one host's resolve settings (host name, protocol, api, port, header host) together with
 * the timing state that decides when the host is due for another resolve. interval starts at 60
 * seconds and JsonUtil overwrites it from each reply; lastDnsTime starts at 0.
 */
package com.yy.httpdns.bean;

public class DomainName {

    /**
     * 60 * 1000 ms, that is 60 seconds; also the fallback JsonUtil applies when a reply cannot be
     * parsed.
     */
    public static final long DEFAUIL_INTERVAL = 60 * 1000;
    // Set by the resolve thread; checkInterval() also reads them on the network broadcast's thread.
    private volatile long interval;
    private volatile long lastDnsTime = 0;

    private String headerHost;
    private String hostName;
    private String api;
    private int port;
    private String protocol;

    @Override
    public String toString() {
        return "DomainName{" +
                "interval=" + interval +
                ", lastDnsTime=" + lastDnsTime +
                ", headerHost='" + headerHost + '\'' +
                ", hostName='" + hostName + '\'' +
                ", api='" + api + '\'' +
                ", port=" + port +
                ", protocol='" + protocol + '\'' +
                '}';
    }

    public DomainName(String hostName, String protocol, String api, int port, String headerHost) {
        this.hostName = hostName;
        this.protocol = protocol;
        this.api = api;
        this.port = port;
        this.headerHost = headerHost;
        interval = DEFAUIL_INTERVAL;
    }

    public Long getInterval() {
        return interval;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the long field.
     */
    public void setInterval(Long interval) {
        this.interval = interval;
    }

    public Long getLastDnsTime() {
        return lastDnsTime;
    }

    public void setLastDnsTime(Long lastDnsTime) {
        this.lastDnsTime = lastDnsTime;
    }

    public String getHostName() {
        return hostName;
    }

    public String getApi() {
        return api;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHeaderHost() {
        return headerHost;
    }

    /**
     * True once the interval has elapsed since lastDnsTime: with lastDnsTime 1000 and interval
     * 60000, it is true only when now > 61000; with lastDnsTime still 0 it is true for any real
     * clock time.
     */
    public boolean checkInterval() {
        long nowTime = System.currentTimeMillis();
        if (nowTime > getInterval() + getLastDnsTime()) {
            return true;
        } else {
            return false;
        }
    }

}

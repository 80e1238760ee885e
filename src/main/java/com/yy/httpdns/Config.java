/*
 * Carries the Context, HTTP DNS service URL and host map that a client is built from, fixed at
 * construction. The getters hand back the very objects passed in, with no copy, so later edits the
 * caller makes to the map are seen by every reader.
 */
package com.yy.httpdns;

import android.content.Context;

import com.yy.httpdns.bean.DomainName;

import java.util.Map;

/**
 * What DnsClient needs from the app: its Context, the HTTP DNS service URL and the hosts to
 * resolve, keyed by host name.
 */
public class Config {

    private Context context;
    private String dnsService;
    private Map<String, DomainName> domainMap;

    public Config(Context context, String dnsService, Map<String, DomainName> domainMap) {
        this.context = context;
        this.dnsService = dnsService;
        this.domainMap = domainMap;
    }

    public Context getContext() {
        return context;
    }

    public String getDnsService() {
        return dnsService;
    }

    public Map<String, DomainName> getDomainMap() {
        return domainMap;
    }
}

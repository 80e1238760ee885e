/*
 * Drives a real DnsClient from the command line. It builds one entry per host in dns.hosts, each
 * sending its own name as Host and its IP requests to dns.port. It then starts resolving, waits
 * until each host resolves or a shared deadline passes, prints every answer and releases the
 * client.
 */
package com.yy.httpdns;

import com.yy.httpdns.bean.DomainName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app against a running HTTP DNS service (see README):
 * mvn -q test -Dtest=Example -Ddns.service=http://127.0.0.1:PORT/ -Ddns.hosts=one.test,two.test -Ddns.port=PORT
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        // A missing dns.hosts or dns.port property throws here, which fails the run before any
        // request is sent.
        String[] hosts = System.getProperty("dns.hosts").split(",");
        int port = Integer.parseInt(System.getProperty("dns.port"));
        Map<String, DomainName> domainMap = new HashMap<>();
        for (String host : hosts) {
            domainMap.put(host, new DomainName(host, "http", "/", port, host));
        }
        DnsClient client = new DnsClient(new Config(RuntimeEnvironment.getApplication(),
                System.getProperty("dns.service"), domainMap));
        client.startHttpDns();
        // One ten-second deadline covers all hosts, so a slow first host leaves less time for the
        // rest. A host still unresolved prints its own name.
        long end = System.currentTimeMillis() + 10000;
        for (String host : hosts) {
            while (client.lookup(host).equals(host) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        for (String host : hosts) {
            System.out.println(host + " -> " + client.lookup(host));
        }
        client.release();
    }
}

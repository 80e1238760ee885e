package com.yy.httpdns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yy.httpdns.bean.DomainName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Set-up, resolving, lookup and network changes, through DnsClient as an app uses it. */
@RunWith(RobolectricTestRunner.class)
public class DnsClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the server's handler thread while the test thread reads it.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    // Plays the HTTP DNS service and also the one IP that it answers, 127.0.0.1.
    private HttpServer server;
    private int port;

    @Before
    public void startService() throws Exception {
        server = Fixtures.serve("127.0.0.1", 0, 0, "{\"interval\": 0, \"ipList\": [\"127.0.0.1\"]}", queries);
        port = server.getAddress().getPort();
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    private DnsClient newClient() {
        Map<String, DomainName> domainMap = new HashMap<>();
        domainMap.put("a.com", new DomainName("a.com", "http", "/", port, "a.com"));
        return new DnsClient(new Config(context, "http://127.0.0.1:" + port + "/", domainMap));
    }

    private void awaitResolved(DnsClient client) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 100 && client.lookup("a.com").equals("a.com"); i++) {
            Thread.sleep(50);
        }
        assertEquals("127.0.0.1", client.lookup("a.com"));
    }

    private DnsClient resolvedClient() throws InterruptedException {
        DnsClient client = newClient();
        client.startHttpDns();
        awaitResolved(client);
        return client;
    }

    @Test
    public void setUpLoadsTheIPStoredForThisNetwork() throws Exception {
        Fixtures.useWifi(context, "setup");
        resolvedClient();
        // The second client starts no resolve: it can only answer what the first one stored.
        awaitResolved(newClient());
    }

    @Test
    public void startHttpDnsAsksTheServiceAndStoresTheIP() throws Exception {
        resolvedClient();
        // The service request carries the query but no Host override, so its Host header is the
        // service address. The IP request to / has no query, recorded as null, and carries Host
        // a.com.
        assertEquals("host=a.com Host:127.0.0.1:" + port, queries.get(0));
        assertEquals("null Host:a.com", queries.get(1));
    }

    @Test
    public void lookupAnswersTheHostWhenNothingIsStoredForThisNetwork() throws Exception {
        Fixtures.useWifi(context, "lookup");
        // b.com is not in the domain map, so it answers itself.
        assertEquals("b.com", resolvedClient().lookup("b.com"));
        Fixtures.useWifi(context, "other");
        // Nothing was stored for the network named other, and this client starts no resolve.
        assertEquals("a.com", newClient().lookup("a.com"));
    }

    @Test
    public void networkChangeResolvesForTheNewNetwork() throws Exception {
        Fixtures.useNetwork(context, ConnectivityManager.TYPE_MOBILE, 13);
        DnsClient client = resolvedClient();
        Fixtures.useWifi(context, "change");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric queues the broadcast on the main looper, and idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        awaitResolved(client);
        // Two resolves of two requests each: one to the service and one to the single IP.
        assertEquals(4, queries.size());
    }
}

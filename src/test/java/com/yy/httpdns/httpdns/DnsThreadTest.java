package com.yy.httpdns.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.yy.httpdns.Fixtures;
import com.yy.httpdns.bean.DomainName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DnsThreadTest {

    private final List<String> queries = new ArrayList<>();
    private final Map<String, String> results = new HashMap<>();
    private HttpServer fast;
    private HttpServer slow;

    @After
    public void stopServers() {
        fast.stop(0);
        slow.stop(0);
    }

    /** The service on 127.0.0.1 also answers as an IP at once; 127.0.0.2 answers later; 127.0.0.3 not at all. */
    private DnsThread newThread(String serviceIp) throws Exception {
        // The list holds the slow IP, one that fails, the fast one and the slow one again. The
        // winner must therefore beat a slower answer and come after a failure.
        fast = Fixtures.serve("127.0.0.1", 0, 0,
                "{\"interval\": 60, \"ipList\": [\"127.0.0.2\", \"127.0.0.3\", \"127.0.0.1\", \"127.0.0.2\"]}", queries);
        int port = fast.getAddress().getPort();
        // Both servers can bind the same port because each takes a different loopback address.
        slow = Fixtures.serve("127.0.0.2", port, 300, "late", queries);
        Map<String, DomainName> domainMap = new HashMap<>();
        domainMap.put("a.com", new DomainName("a.com", "http", "/", port, "a.com"));
        DnsThread thread = new DnsThread("http://" + serviceIp + ":" + port + "/", domainMap);
        thread.setThreadCallback(results::put);
        return thread;
    }

    @Test
    public void fastestAnsweringIPWinsAndFailingOnesAreSkipped() throws Exception {
        newThread("127.0.0.1").run();
        assertEquals("127.0.0.1", results.get("a.com"));
    }

    @Test
    public void unreachableServiceGivesNull() throws Exception {
        // The service address itself fails, so findFastIP returns null and the callback still
        // receives it.
        newThread("127.0.0.3").run();
        assertTrue(results.containsKey("a.com"));
        assertEquals(null, results.get("a.com"));
    }

    @Test
    public void setFlagStopsWithoutCallback() throws Exception {
        DnsThread thread = newThread("127.0.0.1");
        // Set before run, so the loop returns at the first host without sending any request.
        thread.setFlag(true);
        thread.run();
        assertTrue(results.isEmpty());
        assertTrue(queries.isEmpty());
    }
}

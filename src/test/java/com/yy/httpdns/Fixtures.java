/*
 * Gives the tests a loopback HTTP server and a way to set the network Robolectric reports.
 * useNetwork sets the active NetworkInfo on the shadow ConnectivityManager, and useWifi adds a
 * Wi-Fi connection with a chosen SSID on the shadow WifiManager.
 */
package com.yy.httpdns;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Loopback servers and network states for the tests. */
public class Fixtures {

    /** Answers every request with body after delayMs; each request's query and Host header go into queries. */
    public static HttpServer serve(String ip, int port, long delayMs, String body, List<String> queries)
            throws IOException {
        // Port 0 asks for a free port, read back through getAddress, and backlog 0 takes the
        // system default. With no executor set, requests are handled one at a time on the server's
        // own thread, so a delayed answer holds back the next request.
        HttpServer server = HttpServer.create(new InetSocketAddress(ip, port), 0);
        server.createContext("/", exchange -> {
            // Recorded before the delay, so a request counts even when the client gives up. A
            // request without a query is recorded as the string null.
            queries.add(exchange.getRequestURI().getQuery() + " Host:" + exchange.getRequestHeaders().getFirst("Host"));
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void useNetwork(Context context, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, as if none were connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    public static void useWifi(Context context, String ssid) {
        useNetwork(context, ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}

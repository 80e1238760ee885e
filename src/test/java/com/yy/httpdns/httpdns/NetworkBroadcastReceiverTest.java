/*
 * Feeds connectivity broadcasts straight to NetworkBroadcastReceiver.onReceive and counts how
 * often its handler runs. It checks that only a change of SSID or mobile subtype triggers the
 * handler, and that the shared NetWorkInfo follows the network.
 */
package com.yy.httpdns.httpdns;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yy.httpdns.Fixtures;
import com.yy.httpdns.bean.NetWorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NetWorkInfo netWorkInfo = new NetWorkInfo();
    private final NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver(netWorkInfo);
    private int calls;

    private void receive() {
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void netHandlerRunsOnlyWhenSsidOrSubtypeChanged() {
        receiver.setNetEventHandle(() -> calls++);
        Fixtures.useWifi(context, "receiver");
        receive();
        assertEquals(1, calls);
        receive();
        assertEquals(1, calls);
        // The SSID comes back wrapped in quotes, and the quotes end up in the key.
        assertEquals("1a.com\"receiver\"", netWorkInfo.getSharePreKey("a.com"));
        Fixtures.useNetwork(context, ConnectivityManager.TYPE_MOBILE, 7);
        receive();
        assertEquals(2, calls);
        Fixtures.useWifi(context, "receiver");
        receive();
        // The same SSID counts again because the last recorded state was mobile.
        assertEquals(3, calls);
        Fixtures.useNetwork(context, -1, 0);
        receive();
        // Losing the network runs no handler but clears the key.
        assertEquals(3, calls);
        assertEquals(null, netWorkInfo.getSharePreKey("a.com"));
    }
}

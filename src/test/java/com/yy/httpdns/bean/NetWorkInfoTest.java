/*
 * Checks how NetWorkInfo builds the preferences key: a type code, then the host, then the mobile
 * subtype or the Wi-Fi SSID. The key is null whenever no usable network is recorded.
 */
package com.yy.httpdns.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.httpdns.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWorkInfoTest {

    @Test
    public void keysJoinTypeHostAndNetworkAndSentinelsGiveNone() {
        NetWorkInfo info = new NetWorkInfo();
        assertNull(info.getSharePreKey("a.com"));
        info.useMobile(NetworkUtil.TYPE_MOBILE, 13);
        // This key joins 2, a.com and 13; the Wi-Fi key below starts with 1 instead.
        assertEquals("2a.com13", info.getSharePreKey("a.com"));
        info.useWIFI(NetworkUtil.TYPE_WIFI, "home");
        assertEquals("1a.comhome", info.getSharePreKey("a.com"));
        // The failure sentinels and a no-network type each wipe the key, even right after a valid
        // state.
        info.useWIFI(NetworkUtil.TYPE_WIFI, NetWorkInfo.FAILED_WIFI);
        assertNull(info.getSharePreKey("a.com"));
        info.useMobile(NetworkUtil.TYPE_MOBILE, NetWorkInfo.FAILED_MOBILE);
        assertNull(info.getSharePreKey("a.com"));
        info.useMobile(NetworkUtil.TYPE_MOBILE, 13);
        info.ignoreNet(NetworkUtil.TYPE_NOT_NETWORK);
        assertNull(info.getSharePreKey("a.com"));
    }
}

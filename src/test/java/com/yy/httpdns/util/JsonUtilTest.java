/*
 * Checks that handlerIPList returns the answer's IPs in order and writes its interval, given in
 * seconds, onto the DomainName in milliseconds.
 */
package com.yy.httpdns.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.httpdns.bean.DomainName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    private final DomainName domainName = new DomainName("a.com", "http", "/", 80, "a.com");

    @Test
    public void answerGivesIPsAndIntervalInMs() {
        assertEquals(Arrays.asList("1.2.3.4", "5.6.7.8"),
                JsonUtil.handlerIPList("{\"interval\": 300, \"ipList\": [\"1.2.3.4\", \"5.6.7.8\"]}", domainName));
        // 300 seconds times 1000 gives 300000.
        assertEquals(300000L, (long) domainName.getInterval());
    }

    @Test
    public void badAnswerGivesNullAndDefaultInterval() {
        domainName.setInterval(5L);
        // Without ipList the result is null, and the default overwrites the interval of 5 set
        // above.
        assertNull(JsonUtil.handlerIPList("{\"interval\": 300}", domainName));
        assertEquals(DomainName.DEFAUIL_INTERVAL, (long) domainName.getInterval());
    }
}

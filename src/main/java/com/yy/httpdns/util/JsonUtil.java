/*
 * Parses a resolve reply into a list of IP strings and sets the host's resolve interval from the
 * reply's "interval" field.
 */
package com.yy.httpdns.util;

import com.yy.httpdns.bean.DomainName;
import com.yy.httpdns.log.DnsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static final String TAG = "JsonUtil";

    public static List<String> handlerIPList(String json, DomainName domainName) {
        List<String> ipLists = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The reply gives seconds; 300 becomes 300000 ms.
            domainName.setInterval(jsonObject.getLong("interval") * 1000);
            JSONArray jsonArray = jsonObject.getJSONArray("ipList");
            for (int i = 0; i < jsonArray.length(); i++) {
                ipLists.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            // On a parse failure, or a missing "interval" or "ipList", the result is null and the
            // interval falls back to 60 seconds; an empty "ipList" gives an empty list instead.
            ipLists = null;
            domainName.setInterval(DomainName.DEFAUIL_INTERVAL);
            DnsLog.e(TAG, domainName.getHostName() + " handlerIPList Json failed " + e.getMessage() + " json:" + json);
        }
        return ipLists;
    }
}

/*
 * Game-server stand-in, push part: the push URL (ApiConfig.getPushUrl, /push/report) answers the
 * notifications it holds that are newer than the id the client reports; the status URL
 * (ApiConfig.getStatusUrl, /push/status) takes the role data reports (type 6). Both give the
 * intervals the clients read ("Interval" for push, "interval" for status), when set.
 */
package com.bralaro.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushEndpoints {

    private static final List<JSONObject> notifications = new ArrayList<>();
    /** Seconds to the client's next push heartbeat / status report; negative = none sent. */
    public static int pushInterval = -1;
    public static int statusInterval = -1;

    static synchronized void register(GameServer server) {
        notifications.clear();
        pushInterval = -1;
        statusInterval = -1;
        server.on("/push/report", PushEndpoints::pushHeartbeat);
        server.on("/push/status", PushEndpoints::statusReport);
    }

    /** Holds a notification; clients whose last shown id is older receive it. */
    public static synchronized void addNotification(int id, String title, String message) throws Exception {
        notifications.add(new JSONObject().put("id", id).put("title", title).put("message", message));
    }

    private static synchronized Object pushHeartbeat(GameServer.Call call) throws Exception {
        if (call.params.optString("device_id", null) == null) {
            return new JSONObject().put("status", 0);
        }
        int lastId = call.params.optInt("id", 0);
        JSONArray data = new JSONArray();
        for (JSONObject notification : notifications) {
            if (notification.getInt("id") > lastId) {
                data.put(notification);
            }
        }
        JSONObject reply = new JSONObject().put("status", 1).put("data", data);
        if (pushInterval >= 0) {
            reply.put("Interval", pushInterval);
        }
        return reply;
    }

    private static synchronized Object statusReport(GameServer.Call call) throws Exception {
        if (call.params.optInt("type", 0) != 6) {
            return new JSONObject().put("status", 0);
        }
        JSONObject reply = new JSONObject().put("status", 1);
        if (statusInterval >= 0) {
            reply.put("interval", statusInterval);
        }
        return reply;
    }
}

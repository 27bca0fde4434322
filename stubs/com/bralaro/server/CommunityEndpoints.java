/*
 * Game-server stand-in, community part: rankings computed from the role data the game uploads
 * (/user/gameData), follows between roles, forum topics and messages kept in memory. The caller
 * is the role in the request's games-user-id/role-id/server-id headers; a role is known as
 * "user|role|server". Following a role, following a topic or replying to it sends its owner a
 * message (types 1, 2, 3); system messages (type 0) go to everyone. A test adds topics, replies
 * and system messages through the public methods.
 */
package com.bralaro.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunityEndpoints {
    private static GameServer server;
    /** follower key -> keys of the roles it follows, in follow order */
    private static final Map<String, Set<String>> follows = new LinkedHashMap<>();
    private static final List<JSONObject> topics = new ArrayList<>();
    private static final List<JSONObject> messages = new ArrayList<>();
    private static int lastMessageId;

    static void register(GameServer gameServer) {
        synchronized (CommunityEndpoints.class) {
            server = gameServer;
            follows.clear();
            topics.clear();
            messages.clear();
        }
        gameServer.on("/rank/fighting", call -> ranking(call, "combat"));
        gameServer.on("/rank/money", call -> ranking(call, "wealth"));
        gameServer.on("/user/role_follow_create", call -> follow(call, true));
        gameServer.on("/user/role_follow_cancel", call -> follow(call, false));
        gameServer.on("/follow/all", CommunityEndpoints::profile);
        gameServer.on("/follow/rank", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (String key : followed(viewed(call))) rows.add(row(key, caller(call)));
            return ok(new JSONObject().put("list", page(call, rows)));
        });
        gameServer.on("/follow/topic", call -> topicList(call, "followers"));
        gameServer.on("/topic/publish", call -> topicList(call, "author"));
        gameServer.on("/topic/reply", call -> topicList(call, "repliers"));
        gameServer.on("/message/activity", call -> messageList(call, false));
        gameServer.on("/message/system", call -> messageList(call, true));
        gameServer.on("/message/delete", call -> {
            JSONArray ids = new JSONArray(call.params.optString("id", "[]"));
            synchronized (CommunityEndpoints.class) {
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject message = ownMessage(call, ids.optString(i));
                    if (message != null) messages.remove(message);
                }
            }
            return ok(new JSONObject());
        });
        gameServer.on("/message/activity_set_read", call -> {
            synchronized (CommunityEndpoints.class) {
                JSONObject message = ownMessage(call, call.params.optString("id"));
                if (message == null) return fail(100, "No such message.");
                message.put("read_state", 1);
            }
            return ok(new JSONObject());
        });
    }

    /** A topic published by the role; returns its id. */
    public static synchronized int addTopic(String userId, String roleId, String serverId, String title) throws Exception {
        int id = topics.size() + 1;
        topics.add(new JSONObject().put("id", id).put("title", title).put("time", now()).put("like_count", 0)
                .put("author", new JSONArray().put(key(userId, roleId, serverId)))
                .put("followers", new JSONArray()).put("repliers", new JSONArray()));
        return id;
    }

    /** The role follows the topic; its author gets a type-2 message. */
    public static synchronized void followTopic(String userId, String roleId, String serverId, int topicId) throws Exception {
        topicAction(key(userId, roleId, serverId), topicId, "followers", 2);
    }

    /** The role replies to the topic; its author gets a type-3 message. */
    public static synchronized void replyTopic(String userId, String roleId, String serverId, int topicId) throws Exception {
        topicAction(key(userId, roleId, serverId), topicId, "repliers", 3);
    }

    /** A system message (type 0) for every role. */
    public static synchronized void addSystemMessage(String name, String content) throws Exception {
        messages.add(new JSONObject().put("id", String.valueOf(++lastMessageId)).put("type", 0)
                .put("name", name).put("content", content).put("time", now()));
    }

    private static void topicAction(String who, int topicId, String list, int messageType) throws Exception {
        JSONObject topic = topics.get(topicId - 1);
        topic.getJSONArray(list).put(who);
        message(topic.getJSONArray("author").getString(0), who, messageType, topicId);
    }

    private static void message(String to, String from, int type, int topicId) throws Exception {
        String[] sender = from.split("\\|", -1);
        JSONObject role = roles().get(from);
        messages.add(new JSONObject().put("id", String.valueOf(++lastMessageId)).put("to", to).put("type", type)
                .put("user_id", sender[0]).put("role_id", sender[1]).put("server_id", sender[2])
                .put("role_name", role == null ? "" : role.optString("role_name")).put("topic_id", topicId)
                .put("content", "").put("time", now()).put("read_state", 0));
    }

    private static Object ranking(GameServer.Call call, String field) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String key : ranked(field)) rows.add(row(key, caller(call)));
        String own = String.valueOf(ranked(field).indexOf(caller(call)) + 1);
        boolean battle = field.equals("combat");
        JSONObject note = new JSONObject().put("title", battle ? "Battle rank" : "Wealth rank")
                .put("content", "Roles are ranked by their " + (battle ? "battle power" : "wealth") + ", highest first.");
        return ok(new JSONObject().put("list", page(call, rows)).put("my_rank", own).put("note", note));
    }

    private static Object follow(GameServer.Call call, boolean create) throws Exception {
        JSONObject params = call.params;
        String target = key(params.optString("following_user_id"), params.optString("following_role_id"), params.optString("following_server_id"));
        String me = caller(call);
        synchronized (CommunityEndpoints.class) {
            Set<String> mine = follows.computeIfAbsent(me, k -> new LinkedHashSet<>());
            if (target.equals(me) || !roles().containsKey(target)) return fail(100, "No such role.");
            if (create ? !mine.add(target) : !mine.remove(target))
                return fail(101, create ? "Already followed." : "Not followed.");
            if (create) message(target, me, 1, 0);
        }
        return ok(new JSONObject());
    }

    private static Object profile(GameServer.Call call) throws Exception {
        String viewed = viewed(call);
        String me = caller(call);
        JSONObject role = roles().get(viewed);
        if (role == null) return fail(100, "No such role.");
        JSONObject data = new JSONObject().put("role_name", role.optString("role_name"))
                .put("role_level", role.optInt("level")).put("profession", role.optString("profession"))
                .put("server_name", role.optString("server_name"))
                .put("following", followed(me).contains(viewed) ? 1 : 0).put("follow_count", followers(viewed))
                .put("battle_rank", ranked("combat").indexOf(viewed) + 1)
                .put("wealth_rank", ranked("wealth").indexOf(viewed) + 1);
        List<JSONObject> rows = new ArrayList<>();
        for (String key : followed(viewed)) rows.add(row(key, me));
        data.put("follow_rank", part(rows, 2));
        data.put("follow_topic", part(topics(viewed, "followers"), 3));
        if (viewed.equals(me)) data.put("message", part(messages(me, false), 2));
        return ok(data);
    }

    private static Object topicList(GameServer.Call call, String list) throws Exception {
        return ok(new JSONObject().put("list", page(call, topics(viewed(call), list))));
    }

    private static Object messageList(GameServer.Call call, boolean system) throws Exception {
        List<JSONObject> own = messages(caller(call), system);
        JSONObject data = new JSONObject().put("data", page(call, own)).put("total", own.size());
        if (!system) {
            int unread = 0;
            for (JSONObject message : own) unread += 1 - message.optInt("read_state");
            data.put("unread", unread);
        }
        return ok(data);
    }

    private static synchronized List<JSONObject> messages(String me, boolean system) {
        List<JSONObject> own = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = messages.get(i);
            if (system ? message.optInt("type") == 0 : me.equals(message.optString("to"))) own.add(message);
        }
        return own;
    }

    private static JSONObject ownMessage(GameServer.Call call, String id) {
        for (JSONObject message : messages) {
            if (message.optString("id").equals(id) && caller(call).equals(message.optString("to"))) return message;
        }
        return null;
    }

    private static synchronized List<JSONObject> topics(String who, String list) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject topic : topics) {
            if (!contains(topic.getJSONArray(list), who)) continue;
            found.add(new JSONObject().put("id", topic.get("id")).put("title", topic.get("title"))
                    .put("time", topic.get("time")).put("like_count", topic.get("like_count"))
                    .put("reply_count", topic.getJSONArray("repliers").length())
                    .put("follow_count", topic.getJSONArray("followers").length()));
        }
        return found;
    }

    /** One role's row as the rank lists read it. */
    private static JSONObject row(String key, String me) throws Exception {
        JSONObject role = roles().get(key);
        String[] ids = key.split("\\|", -1);
        int rank = ranked("combat").indexOf(key) + 1;
        int wealthRank = ranked("wealth").indexOf(key) + 1;
        return new JSONObject().put("user_id", ids[0]).put("role_id", ids[1]).put("server_id", ids[2])
                .put("role_name", role.optString("role_name")).put("server_name", role.optString("server_name"))
                .put("role_level", role.optInt("level")).put("battle", role.optInt("combat"))
                .put("attack", role.optInt("combat")).put("money", role.optInt("wealth"))
                .put("rank", rank).put("attack_last", rank).put("wealth_rank", wealthRank)
                .put("wealth_rank_last", wealthRank).put("follow_count", followers(key))
                .put("followed", followed(me).contains(key) ? 1 : 0);
    }

    /** The latest data of each role from the game's uploads; a battle upload (type 1) leaves the
     * wealth as it was, a wealth upload (type 2) the battle power. */
    private static Map<String, JSONObject> roles() {
        Map<String, JSONObject> roles = new LinkedHashMap<>();
        for (GameServer.Call upload : server.calls("/user/gameData")) {
            JSONObject params = upload.params;
            String key = key(params.optString("userid"), params.optString("role_id"), params.optString("server_id"));
            JSONObject role = roles.computeIfAbsent(key, k -> new JSONObject());
            try {
                for (String field : new String[] {"role_name", "server_name", "profession", "level"})
                    role.put(field, params.optString(field));
                if (!"2".equals(params.optString("type"))) role.put("combat", params.optInt("combat"));
                if (!"1".equals(params.optString("type"))) role.put("wealth", params.optInt("wealth"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return roles;
    }

    /** Roles with a value in the field, highest first. */
    private static List<String> ranked(String field) {
        Map<String, JSONObject> roles = roles();
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, JSONObject> role : roles.entrySet()) {
            if (role.getValue().optInt(field) > 0) keys.add(role.getKey());
        }
        keys.sort(Comparator.comparingInt((String k) -> roles.get(k).optInt(field)).reversed());
        return keys;
    }

    private static synchronized List<String> followed(String who) {
        return new ArrayList<>(follows.getOrDefault(who, new LinkedHashSet<>()));
    }

    private static synchronized int followers(String who) {
        int count = 0;
        for (Set<String> set : follows.values()) count += set.contains(who) ? 1 : 0;
        return count;
    }

    private static JSONArray page(GameServer.Call call, List<JSONObject> rows) {
        int perPage = call.params.optInt("per_page", 10);
        int from = (Math.max(call.params.optInt("current", 1), 1) - 1) * perPage;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + perPage); i++) list.put(rows.get(i));
        return list;
    }

    private static JSONObject part(List<JSONObject> rows, int shown) throws Exception {
        return new JSONObject().put("count", rows.size()).put("list", new JSONArray(rows.subList(0, Math.min(shown, rows.size()))));
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    /** The role a request asks about: its user_id/role_id/server_id, else the caller. */
    private static String viewed(GameServer.Call call) {
        JSONObject params = call.params;
        return params.has("role_id") ? key(params.optString("user_id"), params.optString("role_id"), params.optString("server_id")) : caller(call);
    }

    private static String caller(GameServer.Call call) {
        return key(call.headers.get("games-user-id"), call.headers.get("games-role-id"), call.headers.get("games-server-id"));
    }

    private static String key(String userId, String roleId, String serverId) {
        return userId + "|" + roleId + "|" + serverId;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("status", 0).put("code", code).put("msg", msg);
    }
}

/*
 * Stand-in for the account side of the SDK's game server: the config (/api/getUrl), accounts
 * kept in memory (logins, guest and outside-account logins, register, upgrade, password change
 * and reset, dynamic token), the install report, statistics, crash reports and the game's role
 * data. Replies carry status 1, or status 0 with errorCode and msg.
 */
package com.bralaro.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AccountEndpoints {
    /** While set, /tracking/install refuses (HTTP 500), as an unreachable tracker would. */
    public static volatile boolean refuseInstall;
    /** The game's config that /api/getUrl hands out encoded; a test may put keys in it. */
    public static JSONObject config;
    /** The login notice /api/getUrl hands out, if any. */
    public static JSONObject notice;

    private static final List<JSONObject> accounts = new ArrayList<>();

    static void register(GameServer server) {
        refuseInstall = false;
        config = new JSONObject(Collections.singletonMap("isTestMode", 1));
        notice = null;
        synchronized (accounts) {
            accounts.clear();
        }
        String base = server.getBaseUrl();
        server.on("/api/getUrl", call -> {
            JSONObject data = new JSONObject()
                    .put("gw", base + "/home")
                    .put("packs", base + "/gift")
                    .put("customerService", base + "/cs")
                    .put("facebook", base + "/facebook")
                    .put("boostGPLink", base + "/boost")
                    .put("bralaRoCs", base)
                    .put("forum", 1)
                    .put("fb_copywriter", "")
                    .put("config", Base64.getEncoder().encodeToString(config.toString().getBytes(StandardCharsets.UTF_8)));
            if (notice != null) data.put("notice", notice);
            return ok(data);
        });
        server.on("/login/elogin", AccountEndpoints::login);
        server.on("/login/freeRegister", call -> ok(user(create("0", "", ""))));
        server.on("/login/third_login", call -> {
            String name = call.params.optString("type") + ":" + call.params.optString("token");
            if (call.params.optString("token").isEmpty()) return fail(100, "The sign-in was not accepted.");
            JSONObject account = find("third", name);
            if (account == null) account = create("2", "", "").put("third", name);
            return ok(user(account));
        });
        server.on("/login/register", call -> {
            String email = call.params.optString("email");
            if (find("email", email) != null) return fail(103, "This e-mail is already registered.");
            return ok(user(create("1", email, call.params.optString("passwd"))));
        });
        server.on("/login/upgradeAccount", call -> {
            JSONObject account = byToken(call);
            if (account == null) return fail(106, "The login has expired.");
            String email = call.params.optString("email");
            if (find("email", email) != null) return fail(103, "This e-mail is already registered.");
            account.put("type", "1").put("email", email).put("passwd", call.params.optString("passwd"));
            return ok(user(account));
        });
        server.on("/login/changePassword", call -> {
            JSONObject account = byToken(call);
            if (account == null) return fail(106, "The login has expired.");
            if (!account.optString("passwd").equals(call.params.optString("old_passwd")))
                return fail(102, "Wrong password.");
            account.put("passwd", call.params.optString("passwd"));
            return ok(user(account));
        });
        server.on("/user/forgetPassword", call -> find("email", call.params.optString("email")) == null
                ? fail(101, "This account does not exist.") : ok(new JSONObject()));
        server.on("/api/getDynamicToken", call -> byToken(call) == null ? fail(106, "The login has expired.")
                : ok(new JSONObject().put("dynameicToken", UUID.randomUUID().toString())));
        server.on("/user/gameData", call -> {
            JSONObject account = byToken(call);
            if (account == null) return fail(106, "The login has expired.");
            for (String key : new String[] {"profession", "server_id", "server_name", "role_id", "role_name", "level", "combat", "wealth", "type"})
                account.put("role_" + key, call.params.optString(key));
            return ok(new JSONObject());
        });
        server.on("/tracking/install", call -> {
            if (refuseInstall) throw new IllegalStateException("install report refused");
            return ok(new JSONObject());
        });
        server.on("/user/crash", call -> call.params.optString("crash").isEmpty()
                ? fail(100, "No crash report.") : ok(new JSONObject()));
        server.on("/statistice/requestTime", call -> ok(new JSONObject()));
        server.on("/statistice/floatButton", call -> ok(new JSONObject()));
    }

    /** Login by e-mail (or account name) and password, or by user id and token. */
    private static Object login(GameServer.Call call) throws Exception {
        JSONObject params = call.params;
        if (params.has("token")) {
            JSONObject account = byToken(call);
            return account == null ? fail(106, "The login has expired.") : ok(user(account));
        }
        JSONObject account = find("email", params.has("account") ? params.optString("account") : params.optString("email"));
        if (account == null) return fail(101, "This account does not exist.");
        if (!account.optString("passwd").equals(params.optString("passwd"))) return fail(102, "Wrong password.");
        return ok(user(account));
    }

    private static JSONObject find(String key, String value) {
        synchronized (accounts) {
            for (JSONObject account : accounts) {
                if (!value.isEmpty() && value.equals(account.optString(key))) return account;
            }
        }
        return null;
    }

    private static JSONObject byToken(GameServer.Call call) {
        JSONObject account = find("userid", call.params.optString("userid"));
        return account != null && account.optString("token").equals(call.params.optString("token")) ? account : null;
    }

    private static JSONObject create(String type, String email, String passwd) throws Exception {
        synchronized (accounts) {
            JSONObject account = new JSONObject().put("userid", String.valueOf(10001 + accounts.size()))
                    .put("type", type).put("email", email).put("passwd", passwd);
            accounts.add(account);
            return account;
        }
    }

    /** The user as a login reply gives it, with a new token for each login. */
    private static JSONObject user(JSONObject account) throws Exception {
        account.put("token", UUID.randomUUID().toString());
        return new JSONObject().put("userid", account.get("userid")).put("token", account.get("token"))
                .put("type", account.get("type")).put("email", account.get("email"));
    }

    static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("status", 1).put("data", data);
    }

    static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("status", 0).put("errorCode", code).put("msg", msg);
    }
}

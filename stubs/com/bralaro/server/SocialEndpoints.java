/*
 * Game-server stand-in, social part: Instagram's OAuth token exchange (/oauth/access_token), which
 * InstagramConfig.setApiHost points at this server. It gives an access token for a code once,
 * made from the client and the code; a request without the client, the secret, the redirect URI,
 * the authorization_code grant or a code, or with a code already used, is refused.
 */
package com.bralaro.server;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class SocialEndpoints {

    private final Set<String> usedCodes = new HashSet<>();

    static void register(GameServer server) {
        server.on("/oauth/access_token", new SocialEndpoints()::instagramToken);
    }

    private synchronized Object instagramToken(GameServer.Call call) throws Exception {
        JSONObject params = call.params;
        String code = params.optString("code");
        for (String key : new String[] {"client_id", "client_secret", "redirect_uri", "code"}) {
            if (params.optString(key).isEmpty()) return refusal("Missing " + key);
        }
        if (!"authorization_code".equals(params.optString("grant_type"))) return refusal("Unsupported grant_type");
        if (!usedCodes.add(params.getString("client_id") + " " + code)) return refusal("Matching code was not found or was already used");
        return new JSONObject().put("access_token",
                Integer.toHexString(code.hashCode()) + "." + Integer.toHexString(params.getString("client_id").hashCode()) + "." + code);
    }

    private static JSONObject refusal(String message) throws Exception {
        return new JSONObject().put("error_message", message);
    }
}

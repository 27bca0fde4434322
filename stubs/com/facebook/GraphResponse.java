/* Stand-in for the Facebook SDK's GraphResponse (see FacebookSdk). */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    /** The answer's body; null when the request failed. */
    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }
}

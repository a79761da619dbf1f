/* Stand-in for the Facebook SDK 3.x Response: a Graph answer; getGraphObject is null when the request failed. */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    private final String error;

    Response(final JSONObject json, String error) {
        this.graphObject = json == null ? null : new GraphObject() {
            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return error != null ? "Response{error=" + error + "}" : "Response{" + graphObject.getInnerJSONObject() + "}";
    }
}

package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service that cannot run here): the Graph "me" call,
 * answered from the account the login returned, with the fields asked for ("picture" as
 * {"data":{"url":...}}). The callback runs on the main thread.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = me();
            callback.onCompleted(me, new GraphResponse());
        });
    }

    private JSONObject me() {
        if (accessToken == null || accessToken.account == null) return null;
        try {
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.replaceAll("\\..*", "");
                String value = accessToken.account.getString(name);
                if (value == null) continue;
                me.put(name, name.equals("picture")
                        ? new JSONObject().put("data", new JSONObject().put("url", value)) : value);
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}

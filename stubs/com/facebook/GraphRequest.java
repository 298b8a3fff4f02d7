// Stand-in for the Facebook SDK's GraphRequest (com.facebook), for the /me request only: it answers
// from the signed-in user's fields that the token holds, with no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper, as the SDK does: the fields named in the "fields" parameter
     * (default "id") that the user has; a field the user lacks is left out.
     */
    public void executeAsync() {
        // The SDK's executeAsync returns a GraphRequestAsyncTask; this returns nothing, and no
        // answer carries an error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id").split(",")) {
                        // Values are strings, so picture is the link itself, not Graph's nested
                        // object.
                        String value = token.user.getString(field.trim());
                        if (value != null) {
                            me.put(field.trim(), value);
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}

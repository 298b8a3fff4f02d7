/*
 * Runs in two steps: doInBackground builds the request body off the main thread with
 * MyUtils.newPokeUser, and onPostExecute sends it through NetworkRequestClass with this object as
 * the VolleyResponse. onResult then reads the reply and picks a toast or a dialog.
 */
package com.jaldeza.apps.yaarri.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes ("pokes") another user from a list screen: POST Poke with action "LIKE", as the profile
 * screen does. The server's message is shown as a toast on success and in a dialog otherwise.
 */
public class PokeUserAsyncTask extends AsyncTask<Void, Void, JSONObject> implements VolleyResponse {

    private final Activity activity;
    private final String pokeUserId;

    public PokeUserAsyncTask(Activity activity, String pokeUserId) {
        this.activity = activity;
        this.pokeUserId = pokeUserId;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            return MyUtils.newPokeUser(activity, pokeUserId, "LIKE");
        } catch (Exception e) {
            // A failure to build the body is only logged; returning null stops the poke without
            // telling the user.
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject body) {
        super.onPostExecute(body);
        // No body means no request and no message.
        if (body == null) {
            return;
        }
        // MyUtils.RESPONSE_CODE_POKE is the request code that onResult matches to tell this reply
        // apart.
        new NetworkRequestClass(this, activity).makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, body, MyUtils.RESPONSE_CODE_POKE);
    }

    @Override
    public void onResult(String result, String requestCode) throws JSONException {
        // Volley errors arrive with code "-111" and are not shown.
        if (!MyUtils.RESPONSE_CODE_POKE.equals(requestCode) || activity.isFinishing()) {
            return;
        }
        JSONObject reply = new JSONObject(result);
        String message = reply.optString("responseMessage");
        // Both "0000" and "00" count as success; any other code, a missing one included, shows the
        // message in a dialog.
        if (reply.optString("responseCode").equals("0000") || reply.optString("responseCode").equals("00")) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            MyUtils.showMsgDialog(activity, message);
        }
    }
}

/*
 * Keeps the server copy of the FCM token current. onTokenRefresh fetches the token, commits it
 * under FCM_ID in Yaarri_Preferences and then posts it through NetworkRequestClass to the
 * GCMUpdate endpoint, with this service as the response callback. The nested
 * ContCreateTokenService starts the messaging service. FetchNewRefreshToken deletes the instance
 * ID on a joined thread before asking for a token again, and DeleteTokenTask does only the
 * deletion, in the background.
 */
package com.jaldeza.apps.yaarri.firebase;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements VolleyResponse {

    private static final String TAG = "MyFirebaseIIDService";
    private String regid = null;
    private String SENDER_ID = "YOUR_SENDER_ID";
    NetworkRequestClass request;

    /**
     * The token is committed to prefs before the upload starts, so the stored FCM_ID is updated
     * even if the request later fails.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences prefsPrivate = this.getSharedPreferences(
                "Yaarri_Preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editSetting = prefsPrivate.edit();
        editSetting.putString("FCM_ID", refreshedToken);
        editSetting.commit();
        storeRegistrationId(getApplicationContext(), refreshedToken);
    }

    /**
     * A null token sends nothing. Otherwise the token is wrapped in a one-element array for
     * MyUtils.newupdateGCM, and this service is both the context and the VolleyResponse receiver.
     */
    private void storeRegistrationId(Context context, String regid) {
        if (regid != null) {
            try {
                final String[] regIds = {regid};
                request = new NetworkRequestClass(this,
                        MyFirebaseInstanceIDService.this);
                if (request != null) {
                    try {
                        // Posts to BASE_URL + "GCMUpdate" with RESPONSE_CODE_GCMUPDATE as the
                        // request code; any exception thrown while building or sending is logged
                        // to Crashlytics.
                        request.makeJsonPostRequest("https://"
                                        + MyUtils.BASE_URL + "GCMUpdate", false,
                                MyUtils.newupdateGCM(this, regIds),
                                MyUtils.RESPONSE_CODE_GCMUPDATE);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                } else {
                    try {
                        request.makeJsonPostRequest("https://"
                                        + MyUtils.BASE_URL + "GCMUpdate", false,
                                MyUtils.newupdateGCM(this, regIds),
                                MyUtils.RESPONSE_CODE_GCMUPDATE);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * The server's reply arrives here and is not acted on, so nothing records whether the update
     * succeeded.
     */
    @Override
    public void onResult(String result, String requestCode) {

    }

    /**
     * deleteInstanceId blocks, so it runs in doInBackground; an IOException is only logged at
     * debug level.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Resets Instance ID and revokes all tokens.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                Log.d(TAG, "Exception deleting token", e);
            }
            return null;
        }
    }

    public static class ContCreateTokenService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            //Start the Service
            Intent messageListener = new Intent(this, MyFireBaseMessagingService.class);
            // A RuntimeException from startService is caught and ignored, so the command still
            // returns normally.
            try {
                startService(messageListener);
            } catch (RuntimeException re) {
                //Ignore
            }
            return Service.START_REDELIVER_INTENT; // service is restarted and the intent redelivered
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static class FetchNewRefreshToken extends IntentService {
        public static String TAG = FetchNewRefreshToken.class.getSimpleName();

        public FetchNewRefreshToken() {
            // TAG is passed to IntentService, which uses it to name its worker thread.
            super(TAG);
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            try {
                // deleteInstanceId() runs on its own thread, and getToken() below waits for it to
                // finish, so it makes the new token.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
                t.join();
                Log.e(TAG, "Getting new token");
                // The returned token is not used here; the call is made only to fetch a token
                // after the deletion.
                FirebaseInstanceId.getInstance().getToken();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

}

// Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase.iid). The firebase-iid
// versions the code was written for are not served; the 19.0.0 that firebase-analytics pulls in needs
// an initialised Firebase project and Play services to give a token, and has no
// FirebaseInstanceIdService. No server is asked here: the token is made on this install and kept in
// its preferences until deleteInstanceId. When a new token is made, the app's INSTANCE_ID_EVENT
// service is told, as the real client does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance of the running application. */
    public static FirebaseInstanceId getInstance() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application to hold the instance id", e);
        }
        if (app == null) {
            throw new IllegalStateException("No application to hold the instance id");
        }
        return new FirebaseInstanceId((Context) app);
    }

    /**
     * Never null: a token is made at once, while the SDK's getToken can give null until its server
     * answers.
     */
    public String getToken() {
        String token;
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        try {
            context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
        } catch (IllegalStateException | SecurityException e) {
            // The app may not be allowed to start services now; the token stands either way.
        }
        return token;
    }

    /**
     * Removes only the stored token, on any thread; the SDK's call also reaches its server and
     * throws on the main thread.
     */
    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
        }
    }
}

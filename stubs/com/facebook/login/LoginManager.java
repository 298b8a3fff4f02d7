// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): starts the provider's sign-in
// screen (FacebookActivity) and turns its result into the callback the app registered.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Request code of the provider's sign-in screen. */
    static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Passes the permissions on unchecked, where the SDK rejects publish permissions in a read
     * sign-in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * The provider's result: RESULT_OK with a user signs that user in (the current AccessToken and
     * Profile) and calls onSuccess; RESULT_CANCELED without an error calls onCancel; anything else
     * calls onError.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.Registry.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                if (resultCode == Activity.RESULT_OK && data != null && error == null && data.getStringExtra("id") != null) {
                    // The token is made from every extra of the result, so it has no permissions
                    // or expiry, unlike the SDK's.
                    AccessToken token = new AccessToken(data.getExtras());
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_CANCELED && error == null) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException(error == null ? "The sign-in returned no user." : error));
                }
            }
        });
    }
}

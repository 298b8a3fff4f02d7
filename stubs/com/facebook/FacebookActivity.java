// Stand-in for the Facebook SDK's FacebookActivity (com.facebook), the provider's sign-in screen.
// Facebook's sign-in can't be had here, so the screen has no UI of its own and ends as cancelled.
// Whoever plays the provider (a test) hands back instead: RESULT_OK with the signed-in user's
// fields as extras ("id", "first_name", "last_name", "email", "gender", "picture": a picture
// link), or EXTRA_ERROR for a failed sign-in. The read permissions asked for come in
// EXTRA_PERMISSIONS.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

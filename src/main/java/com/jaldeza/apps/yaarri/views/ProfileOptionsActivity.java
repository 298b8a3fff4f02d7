/*
 * Shows the sign-in choice screen and routes the user to Google sign-in, Facebook login, manual
 * profile creation, guest mode or the contact screen, all from one onClick switch. Google and
 * Facebook results come back through onActivityResult, which first hands every result to the
 * Facebook callback manager and then handles the Google request code itself. A successful login
 * writes email, name, photo link and a provider flag into the default shared preferences, then
 * opens CreateProfileActivity and finishes this screen. The Google client lives in a static field,
 * so the static signOut and isSignedWIthGoogle only work after configureSignIn has run in
 * onCreate. The "LoginType" preference is set to "Other" on create and to "Guest" on skip or on a
 * first back press.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.jaldeza.apps.yaarri.ContactUsActivity;
import com.jaldeza.apps.yaarri.CreateProfileActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.CircularImageView;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.SharedPrefManager;
import com.jaldeza.apps.yaarri.utils.TrackerData;

import java.util.Arrays;

import org.json.JSONObject;

/*
     Activity for profile creation using manual method, sharedPref, google, facebook etc.
*/
public class ProfileOptionsActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * recognise the Google sign-in return.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static so the static signOut and isSignedWIthGoogle can reach it; it holds the client built
     * by the most recent onCreate and is null until configureSignIn first runs.
     */
    private static GoogleApiClient mGoogleApiClient;
    TextView facingIssueTextView, skipProfileTextView;
    FrameLayout frameImageLayout;
    LinearLayout nameAgeLayout;
    CircularImageView imgProfile;
    LinearLayout createProfileButton;
    private TextView mSignInButton;
    private Uri photoUri;
    private String photo;
    private String idToken;
    private String name;
    private String email;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    TextView facebookButton;
    CallbackManager callbackManager;
    Context mContext;
    public SharedPrefManager sharedPrefManager;
    /**
     * Double-back-to-exit flag: true only during the 2000 ms after a first back press, when a
     * second press really leaves.
     */
    boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_options_activity);

        // The background drawable is set inside a try so an OutOfMemoryError while loading it
        // leaves the screen usable without the image instead of crashing.
        try {
            findViewById(R.id.scroll).setBackgroundResource(R.drawable.profile_option_bg);
        } catch (OutOfMemoryError it) {
            System.gc();
        }
        mContext = this;

        mSignInButton = (TextView) findViewById(R.id.google_login);

        // Marks the session as "Other" each time this screen is created; skip and back press later
        // overwrite it with "Guest".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LoginType", "Other").apply();

        imgProfile = (CircularImageView) findViewById(R.id.imgProfile);
        facingIssueTextView = (TextView) findViewById(R.id.facingIssue);
        nameAgeLayout = (LinearLayout) findViewById(R.id.nameAgeLayout);
        frameImageLayout = (FrameLayout) findViewById(R.id.profile_options_frame_image);
        createProfileButton = (LinearLayout) findViewById(R.id.CreateProfileButton);
        skipProfileTextView = (TextView) findViewById(R.id.profile_skip_id);


        facingIssueTextView.setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        nameAgeLayout.setOnClickListener(this);
        createProfileButton.setOnClickListener(this);
        skipProfileTextView.setOnClickListener(this);

        // The SDK is initialised before the callback manager is created, and the manager must
        // exist before onActivityResult forwards results to it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Must run before any Google button click, because signIn builds its intent from
        // mGoogleApiClient.
        configureSignIn();


        facebookButton = (TextView) findViewById(R.id.facebookButton);
        facebookButton.setVisibility(View.VISIBLE);
        facebookButton.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reads both provider flags with a default of "No" and writes them back, so after the
        // first start both keys exist, keeping "Yes" if a login already set it.
        try {
            String loginViaFacebook = PreferenceManager.getDefaultSharedPreferences(this).getString("loginViaFacebook", "No");
            String loginViaGoogle = PreferenceManager.getDefaultSharedPreferences(this).getString("loginViaGoogle", "No");

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("loginViaFacebook", loginViaFacebook).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("loginViaGoogle", loginViaGoogle).apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    public void configureSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onBackPressed() {
        // Second press within 2000 ms exits. Example: press at 0 s shows the toast; press at 1.5 s
        // exits; a press at 2.5 s instead shows the toast again, since the reset has run.
        if (this.exit) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT).show();
            this.exit = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ProfileOptionsActivity.this.exit = false;
                }
            }, 2000);
            // commit writes synchronously, so "Guest" is stored before the activity can be left on
            // the next press.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LoginType", "Guest").commit();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    private void signIn() {
        // Analytics and the upload-service event are wrapped so any failure there is only logged
        // and the sign-in intent below is still launched.
        try {
            TrackerData.setGAEvent(this, "ui_action", "button_press", "google_button", 1);
            /* event logging */
            Intent serviceIntent1 = new Intent(this, BigQueryUploadService.class);
            // The skip and Facebook paths send the same extra keys, differing only in the remarks
            // text.
            serviceIntent1.putExtra("clicked_monbile", MyUtils.getMobileNumber(mContext));
            serviceIntent1.putExtra("remarks", "Google Button Clicked");
            startService(serviceIntent1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwarded unconditionally so a Facebook login result reaches the callback registered in
        // onClick; the Google branch below only reacts to RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // A null or unsuccessful result, including the user backing out of the account picker,
            // only shows a toast and keeps this screen open.
            if (googleSignInResult != null && googleSignInResult.isSuccess()) {
                // Google Sign In was successful
                GoogleSignInAccount account = googleSignInResult.getSignInAccount();
                this.idToken = account.getIdToken();
                this.name = account.getDisplayName();
                email = account.getEmail();
                // When the account has no photo, photo keeps its previous value, null on a first
                // attempt, and that is what gets stored under "link".
                photoUri = account.getPhotoUrl();
                if (photoUri != null) {
                    photo = photoUri.toString();
                }
                sharedPrefManager = new SharedPrefManager(mContext);
                // Email is committed synchronously while the other keys use apply; all are written
                // before CreateProfileActivity is started.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("email", email).commit();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("name", name).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("link", photo).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("loginViaGoogle", "Yes").apply();
                String loginViaGoogle = PreferenceManager.getDefaultSharedPreferences(this).getString("loginViaGoogle", "");
                sharedPrefManager.saveIsLoggedIn(mContext, true);

                Intent intent2 = new Intent(this, CreateProfileActivity.class);
                // The new task with a cleared stack means back from the profile screen cannot
                // return here.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // clear the back stack
                startActivity(intent2);
                finish();
            } else {
                Toast.makeText(this, "Login Unsuccessful", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any exception, such as one from a client that was never built, is printed and swallowed, so
     * callers get no failure signal; the result callback only logs.
     */
    public static void signOut() {
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.i("logged out--", "Google logout");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by view id; only the views given this listener in onCreate can reach
        // it.
        switch (v.getId()) {
            case R.id.google_login:
                signIn();
                break;
            // Three views share the manual-profile path; unlike the Google path no task flags are
            // set, so finish alone removes this screen from the stack.
            case R.id.CreateProfileButton:
            case R.id.imgProfile:
            case R.id.nameAgeLayout:
                try {
                    TrackerData.setGAEvent(this, "ui_action", "button_press", "create_Profile_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                Intent createProfileIntent = new Intent(ProfileOptionsActivity.this, CreateProfileActivity.class);

                startActivity(createProfileIntent);
                finish();
                break;

            // This screen is not finished here, so leaving the contact screen returns to it.
            case R.id.facingIssue:
                Intent intent = new Intent(ProfileOptionsActivity.this, ContactUsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                try {
                    TrackerData.setGAEvent(this, "ui_action", "clicked", "facing issue", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            // The guest mark is committed before MainActivity starts; the event logging below
            // still runs after finish because finish does not end this method.
            case R.id.profile_skip_id:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LoginType", "Guest").commit();
                Intent intent2 = new Intent(ProfileOptionsActivity.this, MainActivity.class);
                startActivity(intent2);
                finish();

                try {
                    TrackerData.setGAEvent(this, "ui_action", "button_press", "Skip Button", 1);
                    /* event logging */
                    Intent serviceIntent2 = new Intent(this, BigQueryUploadService.class);
                    serviceIntent2.putExtra("clicked_monbile", MyUtils.getMobileNumber(mContext));
                    serviceIntent2.putExtra("remarks", "Skip Button Clicked");
                    startService(serviceIntent2);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;

            case R.id.facebookButton:
                try {
                    TrackerData.setGAEvent(this, "ui_action", "button_press", "facebook_button", 1);
                    /* event logging */
                    Intent serviceIntent3 = new Intent(this, BigQueryUploadService.class);
                    serviceIntent3.putExtra("clicked_monbile", MyUtils.getMobileNumber(mContext));
                    serviceIntent3.putExtra("remarks", "Facebook Button Clicked");
                    startService(serviceIntent3);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // Login is launched before the callback is registered, which still works because
                // the result only arrives later through onActivityResult and callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(ProfileOptionsActivity.this, Arrays.asList("email", "public_profile"));
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        setFacebookData(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both show the same cancelable dialog, and the user
                        // stays on this screen.
                        showDialogFB(ProfileOptionsActivity.this);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        showDialogFB(ProfileOptionsActivity.this);
                    }
                });
                break;
        }
    }


    /**
     * Returns true only when the client exists and is connected; a null client or a caught
     * NullPointerException gives false.
     */
    public static boolean isSignedWIthGoogle() {
        try {
            return mGoogleApiClient != null && mGoogleApiClient.isConnected();
        } catch (NullPointerException npt) {
            npt.printStackTrace();
        }
        return false;
    }


    /**
     * Builds a title-less, cancelable dialog from nonetwork_layout on a transparent window; its OK
     * text only dismisses it. Any failure while building it is printed and no dialog appears.
     */
    public void showDialogFB(Context context) {
        try {
            final Dialog mOverlayDialog = new Dialog(context);

            mOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mOverlayDialog.setCancelable(true);
            mOverlayDialog.setContentView(R.layout.nonetwork_layout);

            mOverlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            TextView ok = (TextView) mOverlayDialog.findViewById(R.id.txt_ok);


            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        try {
                            mOverlayDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });

            mOverlayDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an asynchronous Graph "me" request with the login's access token; the fields are
     * attached below before executeAsync, and the callback does the storing and navigation.
     */
    private void setFacebookData(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            Log.e("Response", response.toString());


                            // email, first_name and last_name are required: if any is missing,
                            // getString throws, the outer catch logs it to Crashlytics and the
                            // user stays here with no message. Gender is optional and falls back
                            // to an empty string.
                            String email = response.getJSONObject().getString("email");
                            String firstName = response.getJSONObject().getString("first_name");
                            String lastName = response.getJSONObject().getString("last_name");
                            String gender = "";
                            try {
                                gender = response.getJSONObject().getString("gender");

                            } catch (Exception e) {
                            }

                            // For example first name "Ana" and last name "Ruiz" give "Ana Ruiz".
                            String name = firstName + " " + lastName;
                            // If there is no current profile, getId throws a NullPointerException
                            // that the outer catch logs, and nothing is stored.
                            Profile profile = Profile.getCurrentProfile();
                            String facebookUserId = profile.getId();
                            // The link saved is the 200 by 200 picture URI, not the "link" field
                            // requested from the Graph API.
                            String link = profile.getProfilePictureUri(200, 200).toString();

                            Log.i("Link", link);
                            if (Profile.getCurrentProfile() != null) {
                                Log.i("Login", "ProfilePic" + Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                            }

                            // Every key is committed synchronously, so all five values are stored
                            // before CreateProfileActivity starts.
                            PreferenceManager.getDefaultSharedPreferences(ProfileOptionsActivity.this).edit().putString("email", email).commit();
                            PreferenceManager.getDefaultSharedPreferences(ProfileOptionsActivity.this).edit().putString("gender", gender).commit();
                            PreferenceManager.getDefaultSharedPreferences(ProfileOptionsActivity.this).edit().putString("name", name).commit();
                            PreferenceManager.getDefaultSharedPreferences(ProfileOptionsActivity.this).edit().putString("link", link).commit();
                            PreferenceManager.getDefaultSharedPreferences(ProfileOptionsActivity.this).edit().putString("loginViaFacebook", "Yes").commit();
                            // Unlike the Google path no task flags are set; only finish removes
                            // this screen.
                            Intent intent = new Intent(ProfileOptionsActivity.this, CreateProfileActivity.class);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // id and link are requested, but the callback reads only email, first_name, last_name and
        // gender from the response.
        parameters.putString("fields", "id,email,first_name,last_name,gender,link");
        request.setParameters(parameters);
        request.executeAsync();
    }
}

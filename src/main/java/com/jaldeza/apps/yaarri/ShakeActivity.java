/*
 * Turns a phone shake into a request for a matched profile. onCreate builds a ShakeDetector on the
 * sensor service; hearShake, called by the detector, plays a 3000 ms animation and runs
 * FetchProfile. FetchProfile builds the request body off the main thread and posts it to the
 * Profile endpoint with the tag "fetch_profile_plan_result". The reply comes back through
 * onResult, which copies the profile into the user field and opens ProfileViewActivity with the
 * raw profile JSON, finishing this screen. Detection starts in onCreate and onStart and stops in
 * onStop. onStart also reports the visit to BigQueryUploadService, and both home and back lead to
 * MainActivity.
 */
package com.jaldeza.apps.yaarri;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Interpolator;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.DotsProgressBar;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.ShakeDetector;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements ShakeDetector.Listener, VolleyResponse {
    private Animation in;
    Context context;
    private final int SHAKE_ANIMATION_LENGTH = 3000;
    private ProgressDialog dialog;
    private boolean isCountDownFinish;
    NetworkRequestClass request;
    SensorManager sensorManager;
    ShakeDetector sd;
    RelativeLayout back;
    RelativeLayout colorFrame;
    FrameLayout games_ImageView;
    FrameLayout notification_frame;
    ImageView searchBtn;
    private ImageView callHistory;
    private DotsProgressBar progressBar;
    ImageView imageView1, imageView2;
    private User user;
    TextView textlabel_name;
    public static String responseData = "";
    Toolbar mtoolbar;
    View view;
    private TextView title;
    /**
     * Source label sent to BigQueryUploadService in onStart; onCreate replaces it when the
     * starting intent carries an OPENED_VIA extra.
     */
    private String openedVia = "manual";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        // Loading the large background can exhaust memory; the OutOfMemoryError is caught and
        // ignored so the screen still opens without that background.
        try{
            findViewById(R.id.color_frame_profile).setBackgroundResource(R.drawable.shake_bg_new);

        }catch(OutOfMemoryError o){

        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sd = new ShakeDetector(this);
        // Listening starts here and again in onStart, and is stopped in onStop.
        sd.start(sensorManager);
        context = this;
        // This activity is the result listener, so every reply to a request made through it
        // arrives in onResult.
        request = new NetworkRequestClass(this, this);

        if (getIntent().hasExtra("OPENED_VIA")) {
            openedVia = getIntent().getStringExtra("OPENED_VIA");
        }
        imageView1 = (ImageView) findViewById(R.id.surpriseImageView);
        user = new User();
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        view = mtoolbar.getRootView();
        games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);
        // imageView2 is shown here, then fetched again and hidden further down, so it ends up
        // GONE.
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView2.setVisibility(View.VISIBLE);

        title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setBackgroundResource(R.drawable.logo_header);
        notification_frame = (FrameLayout) view.findViewById(R.id.notification_frame);
        searchBtn = (ImageView) view.findViewById(R.id.searchbtn);
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        notification_frame.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            try {
                // Home does not simply pop back: like onBackPressed, it starts MainActivity
                // explicitly and then finishes this screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hearShake() {
        // Called by ShakeDetector when it detects a shake. Each such call while online starts a
        // new FetchProfile task. When offline, it shows an alert whose OK button closes the
        // screen.
        if (MyUtils.isNetworkAvailable(this)) {
            // request is set in onCreate; if it were null, a shake would do nothing at all.
            if (request != null) {
                try {
                    in = AnimationUtils.loadAnimation(this, R.anim.shakeandmatch);
                    // The shake animation runs for SHAKE_ANIMATION_LENGTH, 3000 ms.
                    in.setDuration(SHAKE_ANIMATION_LENGTH);
                    imageView1.startAnimation(in);

                    FetchProfile fetchProfileTask = new FetchProfile();
                    fetchProfileTask.execute();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        } else {

            try {
                showAlert_dialogue("We've lost our connection. Please check your internet.", true, this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops sensor listening while the screen is hidden; onStart starts it again.
        sd.stop();

    }

    @Override
    public void onResult(String resultData, String msg) throws JSONException {
        // Only replies carrying the tag given in FetchProfile.onPostExecute are handled; any other
        // tag falls through with no effect.
        if (msg == "fetch_profile_plan_result") {
            JSONObject responseObj = null;
            try {
                responseObj = new JSONObject(resultData);
                // Any responseCode other than the string "0000" or "00" ends handling silently,
                // with no dialog, unlike SearchListActivity.
                if (!responseObj.get("responseCode").equals("0000") && !responseObj.get("responseCode").equals("00")) {
                    return;
                } else {
                    try {
                        // A reply without a profile object throws here; the inner catch logs it
                        // and no screen is opened.
                        JSONObject profileObject = responseObj.getJSONObject("profile");

                        user.setLoginViaFaceBook(profileObject.optString("loginViaFacebook"));
                        user.setLoginViaGoogle(profileObject.optString("loginViaGoogle"));
                        user.setName(profileObject.optString("userName"));
                        user.setUserId(profileObject.optString("userID"));
                        user.setAge(profileObject.optString("age"));
                        user.setMobileNumber(profileObject.optString("mobileNumber"));
                        user.setGender(profileObject.optString("gender"));
                        // city is first stored as the location, but the location key a few lines
                        // down overwrites it, and city is also stored separately through setCity.
                        user.setLocation(profileObject.optString("city"));
                        user.setImgUrl(profileObject.optString("imageURL"));
                        user.setVoiceUrl(profileObject.optString("voiceURL"));
                        user.setLoginStatus(profileObject.optString("loginStatus"));
                        user.setLoginStatusChat(profileObject.optString("loginStatusChat"));
                        user.setRoasterID(profileObject.optString("rosterId"));
                        user.setDob(profileObject.optString("dateOfBirth"));
                        user.setHereFor(profileObject.optString("hereFor"));
                        user.setInterest(profileObject.optString("interest"));
                        user.setPreference(profileObject.optString("preference"));
                        user.setLocation(profileObject.optString("location"));
                        user.setAbout(profileObject.optString("about"));
                        user.setCity(profileObject.optString("city"));
                        user.setUserRating(profileObject.optString("userRating"));
                        user.setLikeStatus(profileObject.optString("likeUnlike"));
                        user.setNumLikes(profileObject.optString("proLike"));
                        user.setWorkedu(profileObject.optString("workEdu"));
                        user.setDrinking(profileObject.optString("drinking"));
                        user.setSmoking(profileObject.optString("smoking"));
                        user.setRelationship(profileObject.optString("relationship"));
                        user.setHereforprofile(profileObject.optString("iamhere"));
                        user.setProfileType(profileObject.optString("profileType"));
                        user.setBlockStatus(profileObject.optString("blocked"));

                        try {
                            Intent i = new Intent(this, ProfileViewActivity.class);
                            // ProfileViewActivity receives the raw profile JSON and the caller
                            // name, not the filled user object. Finishing afterwards removes this
                            // screen, so back from the profile does not land here.
                            i.putExtra("data", profileObject.toString());
                            i.putExtra("activity", "ShakeActivity");
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds the request body on a background thread, then posts it from onPostExecute on the UI
     * thread. Its own request field starts null, and a new task is created per shake, so the first
     * branch in onPostExecute creates a fresh NetworkRequestClass bound to this activity.
     */
    public class FetchProfile extends AsyncTask<Void, Void, JSONObject> {
        NetworkRequestClass request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                Log.e("in the server call", "**************");
                // Builds the GetAMatch body from the stored user id; on any failure it logs to
                // Crashlytics and returns null, and that null is what onPostExecute then posts as
                // the body.
                String userid = MyUtils.getUserid(context);
                return MyUtils.newFetchMatchingProfile(ShakeActivity.this, userid, "GetAMatch");
            } catch (Exception e1) {
                Crashlytics.logException(e1);
            }
        return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (request == null) {
                request = new NetworkRequestClass(ShakeActivity.this, ShakeActivity.this);
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Profile", false, result, "fetch_profile_plan_result");
            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Profile", false, result, "fetch_profile_plan_result");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sd.start(sensorManager);
        try {
            // Every start reports a visit: the stored mobile number, the fixed remark SHAKE_SCREEN
            // and openedVia go as extras to BigQueryUploadService, and any failure is only logged.
            Intent intent = new Intent(this, BigQueryUploadService.class);
            intent.putExtra("clicked_monbile", MyUtils.getMobileNumber(context));
            intent.putExtra("remarks", "SHAKE_SCREEN");
            intent.putExtra("opened_Via", openedVia);


            this.startService(intent);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, MainActivity is started and this screen finished, so
        // back always leads there.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();

    }

    /**
     * The cancelable argument replaces the earlier setCancelable(false) and decides whether the
     * dialog can be dismissed without pressing OK. OK finishes the activity, so confirming the
     * no-network alert from hearShake, which passes true, closes the screen.
     */
    public void showAlert_dialogue(String message, boolean cancelable, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                finish();

            }
        });


        builder.setCancelable(cancelable);
        builder.show();

    }

    public class MyInterpolator extends Interpolator {

        public MyInterpolator(int i) {
            super(i);

        }

        public float getInterpolation(float input) {

            // Maps input 0..1 onto an ease-in-out curve: 0 gives cos(π)/2 + 0.5 = 0, 0.5 gives
            // cos(1.5π)/2 + 0.5 = 0.5, and 1 gives cos(2π)/2 + 0.5 = 1, changing slowly near both
            // ends.
            return (float) (Math.cos(Math.PI * (input + 1)) / 2.0) + 0.5F;

        }
    }
}

/*
 * Collects a 10-digit mobile number, sends it to the server on a background task, and on a success
 * code hands off to VerifyOTPActivity with the number, the country calling code and the OTP
 * settings. Submission starts from the keyboard's Done action or the morphing button. submitAction
 * checks the network and the input, disables the controls, saves the number, and then launches
 * SendMobileNumberAsyncTask. While the request runs, the button morphs into a circle with a
 * progress wheel, and it morphs back to a PROCEED bar on any failure. That toggle is driven by the
 * shared mMorphCounter1 field and by the width captured when the request starts. Leaving the
 * screen broadcasts a "finish_activity" intent.
 */
package com.jaldeza.apps.yaarri;

import SweetAlert.ProgressWheel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.jaldeza.apps.yaarri.service.LogoutService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.MorphingAnimation;
import com.jaldeza.apps.yaarri.views.MorphingButton;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements VolleyResponse so that NetworkRequestClass can report back through onResult; the
 * phone-number request itself goes through MyUtils.sendMobileNumber in the inner AsyncTask.
 */
public class EnterPhoneNumberActivity extends AppCompatActivity implements VolleyResponse {

    /**
     * Built with this activity as both its context and its VolleyResponse callback, so its replies
     * arrive in onResult.
     */
    NetworkRequestClass request;
    MorphingButton circularButton1;
    RelativeLayout layout, layoutfacebook, layoutor;
    private TextView needHelpTextView;
    private EditText phonenumberFld;
    /**
     * Toggle read by onMorphButton1Clicked. A value of 1 means the button is the PROCEED bar and
     * the next call morphs it to a circle; 0 means it is a circle and the next call restores the
     * bar.
     */
    private int mMorphCounter1 = 1;
    private int mMorphCounter2 = 1;
    private Context context;
    private String TAG = "EnterPhoneNumberActivity";
    private ProgressDialog dialog;
    CallbackManager callbackManager;
    ProgressWheel progressWheel;
    /**
     * Button width captured by SendMobileNumberAsyncTask and used by morphToSquare to size the
     * restored bar; it stays 0 until the first request starts.
     */
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout extends under a transparent status bar; older versions
        // keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(flags);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        context = this;
        // Created before any login flow so that onActivityResult has a manager to forward results
        // to.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_entermobilenumber);
        request = new NetworkRequestClass(this, this);
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar1);
        progressWheel.setBarColor(getResources().getColor(R.color.white));

        circularButton1 = (MorphingButton) findViewById(R.id.circularButton2);
        layout = (RelativeLayout) findViewById(R.id.layout);

        MyUtils.setGPSTracker(this);

        // The <u> tags only mark the words for Html.fromHtml. The clickable, underline and colour
        // spans below are placed by fixed character offsets into the rendered text, so changing
        // this sentence means recomputing the 48–50 and 57–59 ranges.
        String text = "By clicking on proceed button, I agree to Yaarri <u> T&C</u> and <u> EULA</u>. I am 18+.";
        final SpannableString spannableString = new SpannableString(Html.fromHtml(text));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(EnterPhoneNumberActivity.this, WebViewActivity.class);
                i.putExtra("PAGE_TITLE", "TERMS & CONDITIONS");
                i.putExtra("URL", MyUtils.T_AND_C_URL);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Suppresses the span's default underline; the explicit UnderlineSpan added below
                // draws it instead.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The EULA link shows its text in an alert, while the T&C link opens a web page.
                MyUtils.showErrorAlert(EnterPhoneNumberActivity.this, "End User License Agreement",
                        "We ask permission to access your personal information such as Email ID, Device ID, IMEI, Phone number, Read SMS (for OTP authentication and chat), call history/logs (for calls initiated by Yaarri) and the location information. This is important to allow us give you a seamless experience and efficient services.",
                        "OK");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // These offsets index the Html.fromHtml result, not the raw string with its tags.
        spannableString.setSpan(clickableSpan, 48, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan1, 57, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 48, 50, 0);
        spannableString.setSpan(new UnderlineSpan(), 57, 59, 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8e8e8e")), 48, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8e8e8e")), 57, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        phonenumberFld = (EditText) findViewById(R.id.phonenumber_fld);

        phonenumberFld.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Other actions return false so the EditText handles
                // them normally. toggleSoftInput flips the keyboard's current state rather than
                // forcing it closed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    submitAction();
                    return true;
                }
                return false;
            }
        });

        circularButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs inside submitAction. The analytics event is sent on every press,
                // valid or not, and tracker failures are only logged.
                submitAction();

                try {
                    TrackerData.setGAEvent(EnterPhoneNumberActivity.this, "ui_action", "button_press", "submit_button", 1L);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });

        // The fade-in lasts 1500 ms on Lollipop and later; on older versions the layout simply
        // appears.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            anim.setDuration(1500);
            layout.startAnimation(anim);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }


        // Failures while reading messages are logged to Crashlytics and do not stop the screen
        // setup.
        try {
            //Get SMS Details
            getSmsDetails(this);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Returns the sender address, body and date of the first row of the SMS inbox provider, in
     * that order, as a three-item list. An empty inbox, a null cursor or a denied read throws
     * inside the try; the exception is printed and an empty list is returned. The cursor is closed
     * in finally on both paths.
     */
    private ArrayList<String> getSmsDetails(Context ctx) {
        ArrayList<String> smsDetailsList = new ArrayList<>();
        Cursor smsInboxCursor = null;
        try {
            smsInboxCursor = ctx.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
            smsInboxCursor.moveToFirst();
            String indexAddress = smsInboxCursor.getString(smsInboxCursor
                    .getColumnIndex("address"));
            String indexBody = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("body"));
            String smsDate = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("date"));
            smsDetailsList.add(indexAddress);
            smsDetailsList.add(indexBody);
            smsDetailsList.add(smsDate);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (smsInboxCursor != null) {
                smsInboxCursor.close();
            }
        }
        return smsDetailsList;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(this, "Mobile number verification screen.");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Each call flips mMorphCounter1. Starting from 1, the first call morphs to the circle and
     * sets 0; the next call restores the PROCEED bar and sets 1. SendMobileNumberAsyncTask calls
     * it once when starting and once more on each failure path, which keeps the two states paired.
     */
    private void onMorphButton1Clicked(final MorphingButton btnMorph) {
        if (mMorphCounter1 == 0) {
            mMorphCounter1++;

            morphToSquare(btnMorph, integer(R.integer.mb_animation));
        } else if (mMorphCounter1 == 1) {
            mMorphCounter1 = 0;
            morphToSuccess(btnMorph);
        }
    }

    /**
     * Restores the rectangular PROCEED button at the captured width and the mb_height_56 height,
     * then hides the progress wheel and shows the button again.
     */
    private void morphToSquare(final MorphingButton btnMorph, int duration) {
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius(dimen(R.dimen.mb_corner_radius_2))
                .width(width)
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.yellowColor))
                .colorPressed(color(R.color.yellowColor))
                .text("PROCEED");
        btnMorph.morph(square);
        progressWheel.setVisibility(View.GONE);
        btnMorph.setVisibility(View.VISIBLE);
    }

    /**
     * Morphs to a circle whose corner radius, width and height all equal mb_height_56. Only when
     * the animation ends does the progress wheel replace the button, so the spinner does not
     * overlap the morph.
     */
    private void morphToSuccess(final MorphingButton btnMorph) {

        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(integer(R.integer.mb_animation))
                .animationListener(new MorphingAnimation.Listener() {
                    @Override
                    public void onAnimationEnd() {

                        progressWheel.setVisibility(View.VISIBLE);
                        btnMorph.setVisibility(View.GONE);
                    }
                })

                .cornerRadius(dimen(R.dimen.mb_height_56))
                .width(dimen(R.dimen.mb_height_56))
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.yellowColor))
                .colorPressed(color(R.color.yellowColor));
        btnMorph.morph(circle);

    }


    /**
     * Truncates the pixel dimension to an int; for example, 56.7 becomes 56.
     */
    public int dimen(@DimenRes int resId) {
        return (int) getResources().getDimension(resId);
    }

    public int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }


    public int integer(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }


    /**
     * Validation order is the network first, then the length of the trimmed text. For example,
     * "9876543210" passes, "" shows "Please enter mobile number." and "12345" shows "Please enter
     * valid mobile number." On success both controls stay disabled until onPostExecute re-enables
     * them.
     */
    private void submitAction() {
        Log.d("Test", "CLIKCED................................");

        if (MyUtils.isNetworkAvailable(this)) {
            if (phonenumberFld.getText().toString().trim().length() > 0 && phonenumberFld.getText().toString().trim().length() == 10) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() can be null when nothing has focus; the empty catch keeps
                    // that from stopping the submission.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }
                circularButton1.setEnabled(false);
                phonenumberFld.setEnabled(false);
                SharedPreferences preferences = this.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("MOBILE_NUMBER", phonenumberFld.getText().toString());
                // commit() writes synchronously, so MOBILE_NUMBER is stored before the request
                // starts.
                editor.commit();

                new SendMobileNumberAsyncTask().execute(phonenumberFld.getText().toString());
            } else {
                circularButton1.setEnabled(true);
                phonenumberFld.setEnabled(true);
                if (phonenumberFld.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "Please enter mobile number.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Please enter valid mobile number.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            circularButton1.setEnabled(true);
            phonenumberFld.setEnabled(true);
            MyUtils.showMsgDialog(this, getString(R.string.no_internet_message));
        }
    }


    /**
     * Each R.array.CountryCodes entry is split on a comma into a calling code and an ISO code. The
     * first entry whose ISO code equals the uppercased SIM country ISO supplies the result. For an
     * entry "91,IN" and a SIM ISO of "in", it returns "91". With no match it returns an empty
     * string, which makes onPostExecute build "+ " followed by the number.
     */
    public String GetCountryZipCode() {
        String CountryID = "";
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        CountryID = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] codeAndIso = countryCodes[i].split(",");
            if (codeAndIso[1].trim().equals(CountryID.trim())) {
                CountryZipCode = codeAndIso[0];
                break;
            }
        }
        return CountryZipCode;
    }


    /**
     * Checks a fixed list of directories for a file named binaryName. It returns true at the first
     * one that exists and false if none match.
     */
    public boolean findBinary(String binaryName) {

        boolean found = false;

        if (!found) {

            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/",
                    "/data/local/"};

            for (String where : places) {

                if (new File(where + binaryName).exists()) {

                    found = true;

                    break;

                }

            }

        }

        return found;

    }

    /**
     * Only makes the button clickable again; the result and request code are not read.
     */
    @Override
    public void onResult(String result, String requestCode) {
        circularButton1.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Every destruction, including the one that follows finish() in onPostExecute, broadcasts
        // the "finish_activity" action to whatever receivers are registered for it.
        super.onDestroy();
        try {
            Intent intent = new Intent("finish_activity");
            sendBroadcast(intent);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity. The broadcast here is sent in addition to
        // the one onDestroy sends.
        super.onBackPressed();
        try {
            Intent intent = new Intent("finish_activity");
            sendBroadcast(intent);
            finish();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Shows the nonetwork_layout dialog without a title and with a transparent window, so only the
     * layout's own shape is visible. Tapping txt_ok, or pressing back, dismisses it.
     */
    public void showDialogFB(Context ctx) {
        final Dialog mOverlayDialog;
        try {
            mOverlayDialog = new Dialog(ctx);
            mOverlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mOverlayDialog.setCancelable(true);
            mOverlayDialog.setContentView(R.layout.nonetwork_layout);
            mOverlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txt_ok = (TextView) mOverlayDialog.findViewById(R.id.txt_ok);
            txt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mOverlayDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            mOverlayDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's CallbackManager delivers login results only when activity results are
        // forwarded to it.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Requests the listed profile fields for the logged-in user. When the reply arrives, it hides
     * the Facebook and "or" layouts and stores the email, gender, full name and a 200x200 picture
     * URL. A missing field or a missing current Profile throws into the catch, which logs the
     * error before any of the four values is written.
     */
    private void setFacebookData(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            Log.e("Response", response.toString());
                            layoutfacebook.setVisibility(View.GONE);
                            layoutor.setVisibility(View.GONE);
                            String email = response.getJSONObject().getString("email");
                            String f_name = response.getJSONObject().getString("first_name");
                            String l_name = response.getJSONObject().getString("last_name");
                            String gender = response.getJSONObject().getString("gender");
                            String complete_name = f_name + " " + l_name;
                            Profile profile = Profile.getCurrentProfile();
                            profile.getId();
                            String imageurl = profile.getProfilePictureUri(200, 200).toString();
                            Log.i("Link", imageurl);
                            if (Profile.getCurrentProfile() != null) {
                                Log.i("Login", "ProfilePic" + Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                            }

                            // These values go to the default preferences file, which is separate
                            // from the Yaarri_Preferences file used elsewhere in this class.
                            PreferenceManager.getDefaultSharedPreferences(EnterPhoneNumberActivity.this).edit().putString("email", email).commit();
                            PreferenceManager.getDefaultSharedPreferences(EnterPhoneNumberActivity.this).edit().putString("gender", gender).commit();
                            PreferenceManager.getDefaultSharedPreferences(EnterPhoneNumberActivity.this).edit().putString("name", complete_name).commit();
                            PreferenceManager.getDefaultSharedPreferences(EnterPhoneNumberActivity.this).edit().putString("link", imageurl).commit();


                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,last_name,gender, user_birthday,user_about_me");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * onPreExecute shows the spinner, doInBackground starts LogoutService and sends the number,
     * and onPostExecute branches on the server's responseCode.
     */
    class SendMobileNumberAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onMorphButton1Clicked(circularButton1);
            // Captured right after the morph starts; morphToSquare later uses this value to size
            // the restored bar.
            width = circularButton1.getWidth();
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                try {
                    Intent intent = new Intent(EnterPhoneNumberActivity.this, LogoutService.class);
                    startService(intent);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
                // Any exception here, including one from sendMobileNumber, makes the result null.
                // onPostExecute then fails to parse it and takes its catch path.
                return MyUtils.sendMobileNumber(getApplicationContext(), params[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Both "0000" and "00" count as success.
                if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                    circularButton1.setEnabled(true);
                    // finish() only schedules the end of the activity; the preferences and the
                    // intent below still run before it is destroyed.
                    EnterPhoneNumberActivity.this.finish();

                    SharedPreferences preferences = EnterPhoneNumberActivity.this.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // REGISTER_STAGE 0 and the server's circleCode are saved before moving on to
                    // OTP verification.
                    editor.putInt("REGISTER_STAGE", 0);
                    editor.putString("CIRCLE_CODE", jsonObject.get("circleCode").toString());
                    editor.commit();
                    Intent intent = new Intent(EnterPhoneNumberActivity.this, VerifyOTPActivity.class);
                    // With a country code of "91" and the number 9876543210, this extra is "+91
                    // 9876543210".
                    intent.putExtra("COMPLETE_PHONE_NUMBER", "+" + GetCountryZipCode() + " " + phonenumberFld.getText());
                    intent.putExtra("PHONE_NUMBER", phonenumberFld.getText().toString());
                    intent.putExtra("TIME_STAMP", System.currentTimeMillis());
                    // A non-numeric otpTimeOut throws into the catch below.
                    intent.putExtra("OTP_TIMEOUT", Integer.parseInt(jsonObject.get("otpTimeOut").toString()));
                    intent.putExtra("INPUT_TYPE", jsonObject.get("autoInput").toString());
                    EnterPhoneNumberActivity.this.startActivity(intent);

                } else if (jsonObject.get("responseCode").equals("ROM00")) {

                    circularButton1.setEnabled(true);
                    phonenumberFld.setEnabled(true);
                    MyUtils.showMsgDialog(EnterPhoneNumberActivity.this, jsonObject.get("responseMessage").toString());
                    onMorphButton1Clicked(circularButton1);
                    width = circularButton1.getWidth();
                } else {
                    circularButton1.setEnabled(true);
                    phonenumberFld.setEnabled(true);
                    MyUtils.showMsgDialog(EnterPhoneNumberActivity.this, jsonObject.get("responseMessage").toString());
                    onMorphButton1Clicked(circularButton1);
                    width = circularButton1.getWidth();
                }
            } catch (Exception ex) {
                // Null or malformed responses, missing keys and parse failures all restore the
                // input state without showing a message.
                ex.printStackTrace();
                circularButton1.setEnabled(true);
                phonenumberFld.setEnabled(true);
                onMorphButton1Clicked(circularButton1);
                width = circularButton1.getWidth();
            }
        }
    }

}

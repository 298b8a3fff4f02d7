/*
 * Verifies a phone number with a one-time code. It starts the Play services SMS Retriever and
 * registers a receiver, and the receiver's gotSms callbacks send a code to the OTPValidation
 * endpoint. A countdown timer drives the arc progress view; when it ends, the screen either shows
 * a manual entry form (INPUT_TYPE "1") or returns to phone entry. Every request goes through the
 * shared NetworkRequestClass, whose results come back to onResult. onResult stores the
 * registration stage and user fields in preferences and opens the next screen according to the
 * server's responseCode, and on success it schedules a delayed messaging-token refresh.
 */
package com.jaldeza.apps.yaarri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldeza.apps.yaarri.firebase.MyFirebaseInstanceIDService;
import com.jaldeza.apps.yaarri.utils.CountDownTimer;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.ArcProgress;
import com.jaldeza.apps.yaarri.views.ProfileOptionsActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements VolleyResponse so network results arrive in onResult, and SmsUpdater so the SMS
 * receiver can hand messages back through the two gotSms overloads.
 */
public class VerifyOTPActivity extends Activity implements VolleyResponse, SmsUpdater {

    private String TAG = "VerifyOTPActivity";

    private TextView retruButton,submitbtn;
    private String phoneNumber;
    private int otpTimeOut;
    private ArcProgress arcProgress;
    private CountDownTimer mTimer;
    private EditText otpFLd;
    private String inputType;
    /**
     * Set from INPUT_TYPE in onCreate; it only matters when the timer finishes, where it decides
     * between showing the manual form and leaving the screen.
     */
    private boolean manualOTPFlag = true;
    private LinearLayout manualLay, seekbar_layl;
    private TextView message_text;
    private SmsReceiver mSmsReceiver;
    private String CLI = "YAARRI";
    /**
     * Starts true, so back presses are ignored during the countdown; it is cleared when the manual
     * form appears or after a response fails to parse.
     */
    private boolean disableBack = true;
    private SmsRetrieverClient smsRetrieverClient;
    /**
     * Assigned only in registerWithFireBase. The GCMUpdate branch of onResult uses it, and that
     * request is only sent from the runnable this handler posts.
     */
    Handler handler;


    /**
     * Shared by every send site; each site creates a new instance when the field is null, and
     * storeRegistrationId replaces it outright.
     */
    NetworkRequestClass request;
    Context mContext;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retriever is started before the receiver is registered; a matching SMS is then
        // delivered as an SMS_RETRIEVED_ACTION broadcast for a limited time. The two listeners
        // only log the outcome.
        smsRetrieverClient = SmsRetriever.getClient(this);
        Task<Void> task = smsRetrieverClient.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                Log.d("RetrieverResult" , "SmsRetrievalResult status: Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever, inspect Exception for more details
                Log.e(TAG, "SmsRetrievalResult start failed.", e);
            }
        });

        // On Lollipop and later the layout is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.verify_otp_activity);
        mContext = this;

        // Registration failures are only logged, so the screen still works through the timer and
        // manual entry without automatic SMS reading.
        try {
            mSmsReceiver = new SmsReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(mSmsReceiver, intentFilter);
        } catch (Exception e) {
            Log.i("TAG", e.getMessage());
        }

        request = new NetworkRequestClass(this,this);

        MyUtils.setGPSTracker(this);

        arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
        seekbar_layl = (LinearLayout) findViewById(R.id.seekbar_lay);
        message_text = (TextView) findViewById(R.id.message_text);
        // The launching intent must carry PHONE_NUMBER, OTP_TIMEOUT in seconds and INPUT_TYPE.
        // Missing extras or a missing INPUT_TYPE throw here and stop onCreate.
        phoneNumber = getIntent().getExtras().getString("PHONE_NUMBER");
        otpTimeOut = getIntent().getExtras().getInt("OTP_TIMEOUT");



        inputType = getIntent().getExtras().getString("INPUT_TYPE");
        manualOTPFlag = inputType.equals("1");

        retruButton = findViewById(R.id.retruButton);

        // Abandons verification: closes this screen and reopens phone entry as a new task so the
        // user can request another code.
        retruButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(VerifyOTPActivity.this, EnterPhoneNumberActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        otpFLd = findViewById(R.id.otp_fld);
        submitbtn = findViewById(R.id.submitbtn);

        // The screen starts with only the countdown visible; onFinish may swap in the manual form
        // later.
        manualLay = (LinearLayout) findViewById(R.id.manual_layout);
        manualLay.setVisibility(View.GONE);
        seekbar_layl.setVisibility(View.VISIBLE);

        // First submit handler, used until the timer ends. It checks connectivity, rejects a blank
        // field, and posts the trimmed code. The analytics event is sent even when there is no
        // network, but not when the field is blank, because that case returns early.
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtils.isNetworkAvailable(VerifyOTPActivity.this)) {

                    if (otpFLd.getText().toString().trim().length() == 0) {
                        Toast.makeText(VerifyOTPActivity.this, "Please enter OTP", Toast.LENGTH_LONG).show();
                        return;
                    }


                    String enteredOtp = otpFLd.getText().toString().trim();
                    if (request != null) {
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", true, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, enteredOtp), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }else{
                        request= new NetworkRequestClass(VerifyOTPActivity.this,VerifyOTPActivity.this);
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", true, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, enteredOtp), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }

                } else {
                    MyUtils.showMsgDialog(VerifyOTPActivity.this, VerifyOTPActivity.this.getString(R.string.no_internet_message));
                }
                try {
                    TrackerData.setGAEvent(VerifyOTPActivity.this, "ui_action", "button_press", "submit_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // The maximum is the timeout in seconds, and each one-second tick sets progress to the
        // whole seconds left. For OTP_TIMEOUT 90, the timer runs 90000 ms; a tick with 65000 ms
        // left sets progress 65 and the text "01:05".
        arcProgress.setMax(otpTimeOut);
        mTimer = new CountDownTimer(otpTimeOut * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                int progress = (int) (millisUntilFinished / 1000);
                arcProgress.setProgress(progress);
                arcProgress.setProgressText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            // Runs once the countdown reaches zero. What happens next depends only on
            // manualOTPFlag.
            public void onFinish() {
                arcProgress.setProgressText("00:00");
                if (manualOTPFlag) {
                    disableBack = false;
                    seekbar_layl.setVisibility(View.GONE);
                    manualLay.setVisibility(View.VISIBLE);
                    message_text.setText("");
                    message_text.setText("Please enter OTP");
                    // Replaces the first submit handler. This version skips the connectivity check
                    // and the analytics event but still rejects a blank field.
                    submitbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String enteredOtp = otpFLd.getText().toString().trim();
                            if (otpFLd.getText().toString().trim().length() == 0) {
                                Toast.makeText(VerifyOTPActivity.this, "Please enter OTP", Toast.LENGTH_LONG).show();
                                return;
                            }

                            Boolean isManual = true;

                            if (request != null) {
                                try {
                                    request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", isManual, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, enteredOtp), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }else{
                                request= new NetworkRequestClass(VerifyOTPActivity.this,VerifyOTPActivity.this);
                                try {
                                    request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", isManual, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, enteredOtp), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }

                        }
                    });

                } else {
                    // Without manual entry, an expired timer sends the user back to phone entry.
                    finish();
                    Intent intent = new Intent(VerifyOTPActivity.this, EnterPhoneNumberActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics failures are swallowed so they cannot break the screen.
        try {
            TrackerData.setGAScreenName(this, "Verify OTP screen.");
        } catch (Exception e) {
        }

    }


    /**
     * Posts one runnable after 60000 ms (one minute). Each call creates a new handler and
     * overwrites refreshRunnable. Every caller in onResult calls finish() right after, so the
     * runnable runs after the screen has been asked to close.
     */
    public void registerWithFireBase(){
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {

                try {

                    // Subscribes to the topic on every run, before the token is compared.
                    FirebaseMessaging.getInstance().subscribeToTopic("Yaarri");

                    SharedPreferences prefs = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);

                    // The default "old" means a first run with a real token always differs from
                    // the stored value and is sent to the server.
                    String oldToken = prefs.getString("FCM_ID","old");

                    // getToken can return null before a token exists; then nothing is stored or
                    // sent, but the services below still start.
                    String token = FirebaseInstanceId.getInstance().getToken();


                    if (token != null && oldToken != null) {
                        // The comparison ignores case. Only a changed token is posted through
                        // storeRegistrationId and saved as FCM_ID, so the next run skips the
                        // upload.
                        if(!oldToken.equalsIgnoreCase(token)){
                            storeRegistrationId(mContext, token);
                            handler.removeCallbacks(refreshRunnable);
                            SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                            editor.putString("FCM_ID", token);
                            editor.commit();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                // Both services start on every run, whether the token changed, stayed the same or
                // the block above threw.
                Intent refreshTokenResult = new Intent(VerifyOTPActivity.this, MyFirebaseInstanceIDService.FetchNewRefreshToken.class);
                startService(refreshTokenResult);
                Intent createTokenResult = new Intent(VerifyOTPActivity.this, MyFirebaseInstanceIDService.ContCreateTokenService.class);
                startService(createTokenResult);
            }
        };
        handler.postDelayed(refreshRunnable, 60000);
    }

    Runnable refreshRunnable;

    /**
     * Wraps the single id in a one-element array and posts it to GCMUpdate on a new request
     * object. The reply reaches onResult with RESPONSE_CODE_GCMUPDATE, which removes any pending
     * refresh callback. A null id sends nothing.
     */
    private void storeRegistrationId(Context context, String regId) {
        if (regId != null) {
            try {

                String[] regIds = new String[] {regId};

                request= new NetworkRequestClass(this,this);
                if (request != null) {
                    try {
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "GCMUpdate", false, MyUtils.newupdateGCM(this, regIds), MyUtils.RESPONSE_CODE_GCMUPDATE);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the first row returned by the SMS inbox content provider and returns its address, body
     * and date in that order. If the query fails or the cursor is empty, the exception is printed
     * and the list holds whatever was added before the failure, possibly nothing.
     */
    private ArrayList<String> getSmsDetails(Context context) {

        ArrayList<String> smsList = new ArrayList<String>();
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            smsList.add(cursor.getString(cursor.getColumnIndex("address")));
            smsList.add(cursor.getString(cursor.getColumnIndex("body")));
            smsList.add(cursor.getString(cursor.getColumnIndex("date")));
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return smsList;
    }

    /**
     * While disableBack is true the press does nothing. Otherwise the screen just closes, without
     * opening phone entry.
     */
    public void onBackPressed() {
        if (!disableBack) {
            finish();
        }
    }

    /**
     * Single callback for every request this screen makes; respCode tells the GCMUpdate and
     * OTPValidation replies apart.
     */
    @Override
    public void onResult(String result, String respCode) {
        // A token upload reply cancels any refresh still waiting on the handler.
        if(respCode.equalsIgnoreCase(MyUtils.RESPONSE_CODE_GCMUPDATE)){
            handler.removeCallbacks(refreshRunnable);
        }
        // Verification replies are parsed below; a null result does nothing, so the user stays on
        // the screen.
        if (respCode == MyUtils.RESPONSE_CODE_VERIFY_OTP) {

            Log.e(TAG, "--OTP server result is--" + result);

            if (result != null) {
                try {

                    // The login time is saved before parsing, so it is recorded even when the
                    // reply is an error or malformed.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("logintime",System.currentTimeMillis()).commit();

                    JSONObject jobj = new JSONObject(result);

                    // get returns the raw JSON value, so responseCode must be a JSON string: a
                    // numeric 0 is an Integer and matches none of these branches. "0000" and "00"
                    // mean verified at stage 1 and lead to profile options.
                    if (jobj.get("responseCode").equals("0000") ||
                            jobj.get("responseCode").equals("00")) {
                        // Here the refresh is scheduled before the fields are read. If a key below
                        // is missing, get throws into the catch block, but the refresh stays
                        // scheduled.
                        registerWithFireBase();
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 1);
                        editor.putString("USER_ID", jobj.get("userID").toString());
                        editor.putString("MOBILE_NUMBER", jobj.get("mobileNo").toString());
                        editor.putString("CIRCLE_CODE", jobj.get("circleCode").toString());
                        editor.commit();
                        finish();
                        startActivity(new Intent(VerifyOTPActivity.this, ProfileOptionsActivity.class));
                        return;

                    } else if (jobj.get("responseCode").equals("300")) {
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 2);
                        editor.putString("USER_ID", jobj.get("userID").toString());
                        editor.putString("CIRCLE_CODE", jobj.get("circleCode").toString());
                        editor.putString("MOBILE_NUMBER", jobj.get("mobileNo").toString());
                        editor.commit();
                        registerWithFireBase();
                        finish();
                        startActivity(new Intent(VerifyOTPActivity.this, SelectSubscriptionPlanActivity.class));
                        return;

                    } else if (jobj.get("responseCode").equals("299")) {
                        registerWithFireBase();
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 1);
                        editor.putString("CIRCLE_CODE", jobj.get("circleCode").toString());
                        editor.putString("MESSAGE1", jobj.get("message1").toString());
                        editor.commit();
                        finish();
                        startActivity(new Intent(this, ProfileOptionsActivity.class));
                        return;

                    } else if (jobj.get("responseCode").equals("298")) {
                        registerWithFireBase();
                        SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("REGISTER_STAGE", 3);
                        editor.putString("USER_ID", jobj.get("userID").toString());
                        editor.putString("CIRCLE_CODE", jobj.get("circleCode").toString());
                        editor.putString("MOBILE_NUMBER", jobj.get("mobileNo").toString());
                        editor.commit();
                        finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("MESSAGE1",jobj.get("message1").toString());
                        startActivity(intent);
                        return;

                    } else {
                        // Any other code shows the server's responseMessage in a dialog that
                        // cannot be dismissed by tapping outside. OK only clears the code field,
                        // so the user stays here to retry.
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Yaarri");
                        alertDialog.setMessage(jobj.get("responseMessage").toString());
                        try {
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                        } catch (Exception e) {
                            // falls through to the generic error dialog below
                            throw e;
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                otpFLd.setText("");
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {

                            }
                        });
                        alertDialog.show();
                        return;

                    }
                } catch (Exception e) {
                    disableBack = false;
                    try {
                        final AlertDialog alertDialog1 = new AlertDialog.Builder(this).create();
                        alertDialog1.setTitle("Yaarri");
                        alertDialog1.setMessage("Unable to process your request. Please try after some time");
                        alertDialog1.setCanceledOnTouchOutside(false);
                        alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                Intent intent = new Intent(VerifyOTPActivity.this, EnterPhoneNumberActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        alertDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {

                            }
                        });
                        alertDialog1.show();
                        e.printStackTrace();
                    } catch (Exception e1) {
                        Crashlytics.logException(e1);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from firing after the screen is gone and opening another
        // screen.
        mTimer.cancel();
        // The receiver may already have been unregistered in gotSms while the field still holds
        // it. A second unregister throws IllegalArgumentException, which is swallowed here.
        try {
            if (mSmsReceiver != null) {
                unregisterReceiver(mSmsReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * This overload ignores the message contents and submits whatever is currently in the code
     * field, untrimmed. The receiver is unregistered first so no later broadcast is handled.
     */
    @Override
    public void gotSms(final SmsMessage[] message) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mSmsReceiver != null) {
                    unregisterReceiver(mSmsReceiver);
                }
                if(request!=null){
                    try {
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", true, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, otpFLd.getText().toString()), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }else{
                    request= new NetworkRequestClass(VerifyOTPActivity.this,VerifyOTPActivity.this);
                    try {
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", true, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, otpFLd.getText().toString()), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                }


            }
        });
    }

    /**
     * Extracts the code from a retriever message and submits it. An exception before the
     * unregister call leaves the receiver registered and sends nothing.
     */
    @Override
    public void gotSms(final String message) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // drop the 11-character app hash at the end, then take the text between the last ':' and '.'
                    String smsBody = message.substring(0,message.length()-11);

                    Log.d("substring_11char", smsBody);
                    int colonIndex = smsBody.lastIndexOf(":");
                    int dotIndex = smsBody.lastIndexOf(".");
                    String otp = smsBody.substring((colonIndex + 1), dotIndex).trim();

                    Log.d(TAG, " on result OTP IS " + otp);
                    // Unregistering after a successful parse means later broadcasts are ignored
                    // for the rest of this screen's life.
                    if (mSmsReceiver != null) {
                        unregisterReceiver(mSmsReceiver);
                    }
                    if(request==null){
                        request= new NetworkRequestClass(VerifyOTPActivity.this,VerifyOTPActivity.this);
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", true, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, otp), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }else{
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "OTPValidation", true, MyUtils.newValidateOTP(VerifyOTPActivity.this, phoneNumber, otp), MyUtils.RESPONSE_CODE_VERIFY_OTP);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }
}

/*
 * Shows a terms screen. On launch it checks a stored "accepted_terms" flag, and when the flag is
 * set it starts phone number entry at once. Otherwise it fades in the terms text and two buttons
 * 300 ms after setup. Agreeing stores the flag, opens the usage terms screen and closes this one;
 * rejecting asks for confirmation and, on "No", sends a "finish_activity" broadcast and finishes
 * with RESULT_OK. That broadcast is also sent on destroy and on back, and a RESULT_OK from a
 * screen started here is passed on before closing.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.EnterPhoneNumberActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.UsageTermsConditionActivity;
import com.jaldeza.apps.yaarri.WebViewActivity;
import com.jaldeza.apps.yaarri.utils.MyUtils;

public class TermsActivity extends AppCompatActivity {
    Button agreeButton, rejectButton;
    private Animation animationFadeIn;
    private TextView textView1;
    private TextView tandcTextView;
    private ImageView freeLogoImageView;
    /**
     * Styled label text for the terms link, kept in a field after being built in onCreate.
     */
    private CharSequence sequence;

    /**
     * Builds the shared-element enter transition: a ChangeBounds that animates a shared view's
     * position and size over 500 ms.
     */
    private Transition enterTransition() {

        ChangeBounds bounds = new ChangeBounds();
        try {
            bounds.setDuration(500);
        } catch (Exception ignored) {

        }
        return bounds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flag hides the status bar before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shared-element transitions need API 21; this branch only runs from API 22 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {


            // Animations
            try {
                getWindow().setSharedElementEnterTransition(enterTransition());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // finish only schedules teardown and does not leave onCreate, so the layout and listeners
        // below are still set up after the next screen is started.
        if (pref.getBoolean("accepted_terms", false)) {
            try {
                Intent i = new Intent(TermsActivity.this, EnterPhoneNumberActivity.class);
                startActivity(i);
                finish();
            } catch (Exception ignored) {

            }
        }
        setContentView(R.layout.terms_screen);
        freeLogoImageView = (ImageView) findViewById(R.id.imageView1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Shared-element transitions pair views by name, so the logo can only animate in
                // from a view named "move_logo" in the launching screen.
                freeLogoImageView.setTransitionName("move_logo");
            } catch (Exception e) {
                Crashlytics.logException(e);

            }

        }
        final TextView textView = (TextView) findViewById(R.id.termsText);
        textView1 = (TextView) findViewById(R.id.termsTextView1);
        agreeButton = (Button) findViewById(R.id.agreeButton);
        rejectButton = (Button) findViewById(R.id.rejectButton);

        tandcTextView = (TextView) findViewById(R.id.tandCtextViewId);

        try {
            String url = MyUtils.T_AND_C_URL;
            // Builds an underlined white "Terms and Conditions" label from HTML; the anchor has no
            // href, so the click listener below opens the page, not a link.
            sequence = Html.fromHtml("<a>" + "<" + "u" + " >" + "<" + "font color='#ffffff'>" + "Terms and Conditions"
                    + "<" + "/font>" + "<" + "/u>" + "<" + "/a>");
            tandcTextView.setText(sequence);
            tandcTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Intent i = new Intent(TermsActivity.this,
                                WebViewActivity.class);
                        // The page title and address travel as the "PAGE_TITLE" and "URL" extras.
                        i.putExtra("PAGE_TITLE", "TERMS & CONDITIONS");
                        i.putExtra("URL", MyUtils.T_AND_C_URL);
                        startActivity(i);
                    } catch (Exception ex) {
                        try {
                            // getMessage can return null, and the inner catch absorbs any failure
                            // while logging it.
                            Log.i("YAARRI", ex.getMessage());
                        } catch (Exception ignored) {

                        }
                    }

                }

            });
        } catch (Exception ignored) {

        }
        // Reveals the terms text and both buttons after 300 ms. animationFadeIn is assigned a few
        // lines below, which runs before this delayed runnable, so the fade has an animation to
        // play.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    textView.setVisibility(View.VISIBLE);
                    textView1.setVisibility(View.VISIBLE);
                    agreeButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);
                    textView1.startAnimation(animationFadeIn);
                    textView.startAnimation(animationFadeIn);
                    agreeButton.startAnimation(animationFadeIn);
                    rejectButton.startAnimation(animationFadeIn);
                } catch (Exception ignored) {

                }

            }
        }, 300);

        animationFadeIn = AnimationUtils.loadAnimation(TermsActivity.this,
                R.anim.fade_in_eula);

        // The short heading is set in code, while the body comes from the tAndC resource.
        textView1.setText("EULA");
        // The resource string is parsed as HTML, and LinkMovementMethod makes the links inside it
        // tappable.
        textView.setText(Html.fromHtml(getString(R.string.tAndC)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Creating an instance of the SharedPreferences.Editor
                    // writing
                    final SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("accepted_terms", true);
                    // commit writes synchronously, so the flag is saved before this screen
                    // finishes, and the next launch takes the early jump to phone entry.
                    editor.commit();
                    Intent i = new Intent(TermsActivity.this, UsageTermsConditionActivity.class);
                    // The usage terms screen comes next, then phone number entry.
                    i.putExtra("Previous", true);
                    // Started with request code 2; onActivityResult ignores the code and only
                    // checks resultCode.
                    startActivityForResult(i, 2);
                    // Slide animations replace the default activity switch animation.
                    overridePendingTransition(R.anim.lefttorightanim,
                            R.anim.righttoleftanim);
                    finish();

                } catch (Exception ignored) {

                }
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" means keep reviewing the terms, so the positive branch only lets
                        // the dialog close; "No" gives up and leaves.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked
                                try {
                                    // The "finish_activity" action goes out as a plain broadcast
                                    // to whatever receivers are registered for it.
                                    Intent intent = new Intent("finish_activity");
                                    sendBroadcast(intent);
                                } catch (Exception e) {
                                    try {
                                        Crashlytics.logException(e);
                                    } catch (Exception ignored) {
                                        // If logging the failure also throws, the handler returns
                                        // without setting a result or finishing.
                                        return;
                                    }
                                }

                                try {
                                    // Finishes with RESULT_OK, the same code the back key sets.
                                    setResult(RESULT_OK);
                                    finish();
                                } catch (Exception ignored) {

                                }
                                break;
                        }
                    }
                };
                AlertDialog.Builder mDialog = new AlertDialog.Builder(
                        TermsActivity.this);
                mDialog.setMessage(
                        "You need to Accept the terms in order to use "
                                + getResources().getString(R.string.app_name)
                                + " app. Do you want to continue?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, is handed back to this screen's caller and
        // this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs on every destruction, including after agreeing and after the early jump for a
            // user who already accepted.
            Intent intent = new Intent("finish_activity");
            sendBroadcast(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity by default, and onDestroy then sends the same
        // broadcast again, so a back press sends it twice.
        super.onBackPressed();
        try {
            Intent intent = new Intent("finish_activity");
            sendBroadcast(intent);
            finish();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // RESULT_OK is set when the back key goes down, before the back handling finishes the
        // activity, so the caller receives that code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}

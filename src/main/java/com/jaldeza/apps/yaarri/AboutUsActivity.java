/*
 * Builds a static about screen: onCreate inflates the layout, sets the toolbar with an up arrow,
 * hides the shared header's extra controls and shows a fixed title, then wires three link-styled
 * text views and fills in the app version. The feedback link opens ContactUsActivity, while the
 * terms and privacy links hand a URL to whichever app handles ACTION_VIEW. onStart reports the
 * screen name to analytics, and the home arrow finishes the activity. Each setup block sits in its
 * own try, so a failure in one leaves the others working.
 */
package com.jaldeza.apps.yaarri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.TrackerData;

public class AboutUsActivity extends AppCompatActivity {
    /**
     * Header views from the shared toolbar layout; on this screen all of them except the title are
     * hidden.
     */
    FrameLayout games_ImageView;
    private ImageView imageView2;
    private TextView notificationCount, title;
    private ImageView searchBtn, notificationBtn;
    /**
     * Set to this activity in onCreate before any listener is attached, so the click handlers can
     * use it to build intents.
     */
    Context context;
    Toolbar mtoolbar;
    /**
     * Scratch holder for the formatted link text; the terms block writes it and the privacy block
     * overwrites it, so after onCreate it only holds the last label.
     */
    private CharSequence sequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        context = this;

        //setup toolbar
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true); //show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back button

        games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);

        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("ABOUT US");
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);


        // If the view lookup or formatting throws, the exception is swallowed and the feedback
        // text keeps its layout default with no listener.
        try {
            //set click on send feedback textview
            TextView sendFeedbackTextView = (TextView) findViewById(R.id.sendFeedbackTextView);
            // The anchor has an empty href, so the text only looks like a link; navigation comes
            // from the click listener below, not from link handling.
            sendFeedbackTextView.setText(Html.fromHtml("<a href=''><u><font  color='#fba902'>Send Feedback<font></u></a>"));
            sendFeedbackTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent1 = new Intent(context, ContactUsActivity.class);
                        // Adds FLAG_ACTIVITY_NEW_TASK to the launch; context is this activity
                        // itself, which can start activities without that flag.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } catch (Exception e) {
                        Log.i("YAARRI", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            // The URL is copied into a local once, when onCreate runs, and the listener captures
            // that copy; the privacy link instead reads its constant at click time.
            String TandM=MyUtils.T_AND_C_URL;
            //set click on terms & conditions
            TextView openSourceTextView = (TextView) findViewById(R.id.openSourceTextView);
            sequence = Html.fromHtml("<a href=''><u ><font  color='#fba902'>Terms & Conditions<font></u></a>");
            openSourceTextView.setText(sequence);

            openSourceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(TandM));
                        // startActivity throws ActivityNotFoundException when no app can view the
                        // URI, and Uri.parse does not check the string; the catch only logs, and
                        // the inner try keeps a logging failure from escaping the click handler.
                        startActivity(intent);
                    } catch (Exception e1) {
                        try {
                            Log.i("YAARRI", e1.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            //set click on privacy policy
            TextView privacyTextView = (TextView) findViewById(R.id.privacyTextView);
            sequence = Html.fromHtml("<a href=''><u ><font  color='#fba902'>Privacy Policy<font></u></a>");
            privacyTextView.setText(sequence);

            privacyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MyUtils.PRIVACY_POLICY_URL));
                        startActivity(intent);
                    } catch (Exception e1) {
                        try {
                            Log.i("YAARRI", e1.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            //set version number on textview
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView versionTextView = (TextView) findViewById(R.id.version);
            versionTextView.setText("Version " + version + "\n\u00a9 2017 " + getString(R.string.app_name));
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Runs on every start, including returns from the feedback screen or a browser, so the
            // screen name can be reported several times per instance; analytics errors go to
            // Crashlytics instead of crashing.
            TrackerData.setGAScreenName(this, "About us screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            try {
                finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}

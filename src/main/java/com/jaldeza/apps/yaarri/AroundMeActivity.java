/*
 * Hosts the nearby-users list: onCreate opens a DBAdapter for notification counts, sets up the
 * toolbar and a hidden search and notification header, reads the OPENED_VIA and SHOW_MESSAGE
 * extras, and adds an AroundMeFragment with a flag argument. The database stays open from onCreate
 * until onDestroy, and showNotificationBubble reads it on create, on every resume and when the
 * base class calls updateNotificationBubble. onStart logs the screen and starts
 * BigQueryUploadService with the user's mobile number and how the screen was opened. The up arrow
 * and the back key both start MainActivity and finish this activity.
 */
package com.jaldeza.apps.yaarri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.PopoverView;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.AroundMeFragment;

public class AroundMeActivity extends BaseActivity implements PopoverView.PopoverViewDelegate {
    private DBAdapter dbAdapter;
    private RelativeLayout rootLayout;
    ImageView imageView2;
    private TextView notificationCount, title;
    Toolbar mtoolbar;
    private ImageView searchBtn, notificationBtn, menuBtn;
    private String message, mobileNumber;
    /**
     * Defaults to manual, but onCreate replaces it with the OPENED_VIA extra, which getStringExtra
     * returns as null when the launching intent lacks it; onStart forwards the value unchanged.
     */
    String openedVia = "manual";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_me);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        //setup toolbar
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true); //show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back button

        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        // Opened here and closed in onDestroy; showNotificationBubble on the next line queries it
        // and writes to the badge, so this call and the badge lookup above must both come first.
        dbAdapter = new DBAdapter(this);
        dbAdapter.openDatabase();
        showNotificationBubble();
        super.setSelectedItem(3);
        openedVia=getIntent().getStringExtra("OPENED_VIA");
        message = getIntent().getStringExtra("SHOW_MESSAGE");
        // An absent or empty message shows no dialog; any other text is shown on each onCreate, so
        // it appears again if the activity is recreated with the same intent.
        if (message != null && !message.isEmpty()) {
            MyUtils.showMsgDialog(this, message);
        }
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("NEARBY FRIENDS");
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);
        // The search screen opens before the analytics event is sent, so an analytics failure,
        // logged to Crashlytics, never blocks navigation.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AroundMeActivity.this, SearchListActivity.class);
                startActivity(intent);
                try {
                    TrackerData.setGAEvent(AroundMeActivity.this, "ui_action", "button_press", "search_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        // Same order as search: open the notification list first, then record the press.
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AroundMeActivity.this, GCMNotificationsListActivity.class);
                startActivity(intent);
                try {
                    TrackerData.setGAEvent(AroundMeActivity.this, "ui_action", "button_press", "notification_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });


        // The fragment receives the string "1" under the key flag as its only argument and is
        // added to fragmentParentViewGroup; commit schedules the transaction rather than running
        // it at once.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        AroundMeFragment fragobj = new AroundMeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("flag", "1");
        fragobj.setArguments(bundle);

        fragmentTransaction.add(R.id.fragmentParentViewGroup, fragobj).commit();

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(this, "Nearby friends screen.");
            // Runs each time the screen becomes visible, so one upload request is started per
            // start, e.g. leaving for the search screen and coming back starts a second one.
            Intent intent = new Intent(
                    this,
                    BigQueryUploadService.class
            );
            // The extra keys are plain strings, so the service side must use exactly the same
            // spelling to read these values.
            intent.putExtra("clicked_monbile", MyUtils.getMobileNumber(getApplicationContext()));
            intent.putExtra("remarks", "NEARBY_SCREEN");
            intent.putExtra("opened_Via", openedVia);
            startService(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up starts MainActivity and finishes this one, and the superclass result is still
            // returned.
            try {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The four popover callbacks are required by PopoverView.PopoverViewDelegate and do nothing
     * here.
     */
    @Override
    public void popoverViewDidDismiss(PopoverView popoverView) {

    }

    @Override
    public void popoverViewDidShow(PopoverView popoverView) {

    }

    @Override
    public void popoverViewWillDismiss(PopoverView popoverView) {

    }

    @Override
    public void popoverViewWillShow(PopoverView popoverView) {

    }

    /**
     * Called through the BaseActivity contract; it re-reads the count from the open database.
     */
    @Override
    public void updateNotificationBubble() {
        showNotificationBubble();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in onCreate; after this, showNotificationBubble must not run.
        dbAdapter.closeDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotificationBubble();
    }

    /**
     * Queries the count twice when it is positive, once for the test and once for the text, e.g. a
     * count of 4 sets the text "4"; in both branches the badge ends up GONE, as in onCreate.
     */
    public void showNotificationBubble() {
        if (dbAdapter.getNotificationsCount() > 0) {
            notificationCount.setVisibility(View.GONE);
            notificationCount.setText("" + dbAdapter.getNotificationsCount());
        } else notificationCount.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs its default handling first, then MainActivity is started, so
        // back lands there.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows the settings screen inside the app's BaseActivity frame. onCreate titles the toolbar
 * "SETTINGS", hides the header icons, opens a DBAdapter and adds a SettingsFragment to
 * fragmentParentViewGroup. The open dbAdapter is shared with showNotificationBubble, which reads
 * the stored notification count; it runs from onCreate, onResume and updateNotificationBubble. The
 * toolbar home item behaves like the back key, and the four popover delegate callbacks do nothing.
 */
package com.jaldeza.apps.yaarri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.utils.PopoverView;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.SettingsFragment;

public class SettingsActivity extends BaseActivity implements PopoverView.PopoverViewDelegate {
    Toolbar mtoolbar;
    private TextView title;
    private ImageView notificationBtn, searchBtn, menuBtn;
    private FrameLayout games_ImageView;
    private TextView notificationCount;
    private DBAdapter dbAdapter;
    private RelativeLayout rootLayout;

    ImageView imageView2;

    View view;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_settings);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // Header widgets are looked up from the window's root view rather than from the toolbar
        // alone, so ids placed anywhere in the layout resolve.
        view = mtoolbar.getRootView();
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        notificationCount = (TextView) view.findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("SETTINGS");
        games_ImageView = (FrameLayout) view.findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);
        notificationBtn = (ImageView) view.findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        searchBtn = (ImageView) view.findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        // The count view is fetched and hidden again; it must be non-null before
        // showNotificationBubble runs below, because that method writes to it.
        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        // The database has to be open before showNotificationBubble queries the count two lines
        // down.
        dbAdapter = new DBAdapter(this);
        dbAdapter.openDatabase();
        showNotificationBubble();
        super.setSelectedItem(5);

        // Both listeners are attached even though their buttons were hidden above. Each opens its
        // screen first and only then logs a tracker event, so a tracker error, which is sent to
        // Crashlytics, cannot stop the navigation.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(SettingsActivity.this, SearchListActivity.class);
                startActivity(searchIntent);
                try {
                    TrackerData.setGAEvent(SettingsActivity.this, "ui_action", "button_press", "search_button", 1L);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notifyIntent = new Intent(SettingsActivity.this, GCMNotificationsListActivity.class);
                startActivity(notifyIntent);
                try {
                    TrackerData.setGAEvent(SettingsActivity.this, "ui_action", "button_press", "notification_button", 1L);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        SettingsFragment settingsFragment = new SettingsFragment();
        // Added last, after the toolbar and database are set up; the container comes from
        // activity_settings.
        fm.beginTransaction().add(R.id.fragmentParentViewGroup, settingsFragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(this, "Settings profile screen.");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void updateNotificationBubble() {
        showNotificationBubble();
    }

    @Override
    protected void onResume() {
        // Rerun on every resume so that a count changed while another screen was in front is
        // picked up.
        super.onResume();
        showNotificationBubble();
    }

    /**
     * updates the notification count; the bubble stays hidden on this screen
     */
    public void showNotificationBubble() {
        // The count is queried twice when positive, once for the test and once for the text; with
        // 3 stored notifications the view's text becomes "3" while its visibility is left at GONE.
        if (dbAdapter.getNotificationsCount() > 0) {
            notificationCount.setVisibility(View.GONE);
            notificationCount.setText("" + dbAdapter.getNotificationsCount());
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void popoverViewWillShow(PopoverView view) {

    }

    @Override
    public void popoverViewDidShow(PopoverView view) {

    }

    @Override
    public void popoverViewWillDismiss(PopoverView view) {

    }

    @Override
    public void popoverViewDidDismiss(PopoverView view) {

    }

    /**
     * Public wrapper around BaseActivity.toggle.
     */
    public void toggleMenu() {
        super.toggle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Routing home through onBackPressed gives the same result as the system back key; the
        // item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return super.onOptionsItemSelected(item);
    }


}

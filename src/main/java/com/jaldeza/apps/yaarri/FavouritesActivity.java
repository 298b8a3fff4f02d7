/*
 * Shows the favourites list by hosting FavoritiesFragment under a toolbar titled FAVOURITES, with
 * up navigation and with the search, notification and imageView2 icons hidden. A DBAdapter opened
 * in onCreate supplies the notification count. That count is refreshed on creation, on every
 * resume and whenever updateNotificationBubble is called. The PopoverView delegate callbacks do
 * nothing.
 */
package com.jaldeza.apps.yaarri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.utils.PopoverView;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.FavoritiesFragment;

public class FavouritesActivity extends BaseActivity implements PopoverView.PopoverViewDelegate {

    Toolbar mtoolbar;
    private ImageView menuBtn, searchBtn, imageView2, notificationBtn;
    private TextView notificationCount;
    private TextView title;
    private DBAdapter dbAdapter;
    private RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourities);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        // The database is opened before showNotificationBubble, which queries it right away.
        dbAdapter = new DBAdapter(this);
        dbAdapter.openDatabase();
        showNotificationBubble();

        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("FAVOURITES");

        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);

        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);

        super.setSelectedItem(1);

        // The search and notification icons are looked up again and given listeners that open
        // SearchListActivity and GCMNotificationsListActivity; their visibility is left as set
        // above.
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavouritesActivity.this, SearchListActivity.class);
                startActivity(intent);
            }
        });

        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FavouritesActivity.this, GCMNotificationsListActivity.class);
                startActivity(i);
            }
        });
        Fragment friendsListSearchFragment = new FavoritiesFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added, not replaced, into fragmentParentViewGroup; a recreated screen
        // keeps the fragment restored from its saved state.
        if (savedInstanceState == null)
            fragmentManager.beginTransaction().add(R.id.fragmentParentViewGroup, friendsListSearchFragment).commit();

    }

    public void toggleMenu() {
        super.toggle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow finishes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            try {
                finish();
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateNotificationBubble() {
        showNotificationBubble();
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

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(this, "Favourite friends screen.");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the count reflects notifications that arrived
        // while it was in the background.
        showNotificationBubble();
    }

    /**
     * Queries getNotificationsCount and, when the count is positive, writes it as text (for
     * example, 3 becomes "3"); the count is queried a second time to build that text.
     */
    public void showNotificationBubble() {
        if (dbAdapter.getNotificationsCount() > 0) {
            notificationCount.setVisibility(View.GONE);
            notificationCount.setText("" + dbAdapter.getNotificationsCount());
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }
}

package com.jaldeza.apps.yaarri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.jaldeza.apps.yaarri.views.SideMenuFragment;

/**
 * Screen with the side menu. setContentView puts the screen's layout in a DrawerLayout next to a
 * SideMenuFragment; setSelectedItem marks the menu row of the screen (0 Home ... 7 Logout).
 */
public class BaseActivity extends AppCompatActivity {

    private static Context mContext;
    private int selectedIndex = -1;
    private DrawerLayout drawerLayout;
    private SideMenuFragment sideMenuFragment;

    /**
     * MyProfileFragment sends "PROFILEUPDATE" after it stores the fetched profile, so the menu
     * header shows the new USER_DATA.
     */
    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sideMenuFragment != null && sideMenuFragment.getActivity() != null) {
                sideMenuFragment.updateProfileData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(profileUpdateReceiver,
                new IntentFilter("PROFILEUPDATE"));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        sideMenuFragment = new SideMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.side_menu_frame, sideMenuFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileUpdateReceiver);
    }

    public static Context getContext() {
        return mContext;
    }

    public void setSelectedItem(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Opens the side menu when it is closed and closes it when it is open.
     */
    public void toggle() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Screens with a notification count in their toolbar override this.
     */
    public void updateNotificationBubble() {
    }
}

/*
 * Inflates the settings layout and sends taps on its three rows, which all share this fragment as
 * their click listener, to the activity each row opens.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.AboutUsActivity;
import com.jaldeza.apps.yaarri.BLockedListActivity;
import com.jaldeza.apps.yaarri.NotificationsActivity;
import com.jaldeza.apps.yaarri.R;

/**
 * Settings content shown by SettingsActivity: one row each for push notification settings, blocked
 * users and about us, the screens that have no other starter.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows are TextViews, and they are registered again each time the view is recreated.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        ((TextView) view.findViewById(R.id.pushNotificationSettings)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.blockedUsers)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.aboutUs)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so a click from any other view falls through and does nothing.
        // Each case starts a separate activity from the hosting one, which leaves settings
        // underneath it on the back stack.
        switch (v.getId()) {
            case R.id.pushNotificationSettings:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;
            case R.id.blockedUsers:
                startActivity(new Intent(getActivity(), BLockedListActivity.class));
                break;
            case R.id.aboutUs:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
        }
    }
}

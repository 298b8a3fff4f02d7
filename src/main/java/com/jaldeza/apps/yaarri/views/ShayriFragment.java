/*
 * Displays the text passed to newInstance along with the current date and time. It reports the
 * screen name to analytics each time it starts.
 */
package com.jaldeza.apps.yaarri.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.TrackerData;

/**
 * Shows the day's shayari with a date/time line, in the layout of the dating tips.
 */
public class ShayriFragment extends Fragment {

    private String shayari;

    /**
     * The framework uses this empty public constructor to recreate the fragment, after which the
     * text comes back from its arguments.
     */
    public ShayriFragment() {
    }

    public static ShayriFragment newInstance(String shayari) {
        Bundle bundle = new Bundle();
        // The text is stored in the arguments rather than in a field, so it survives that
        // recreation.
        bundle.putString("shayari", shayari);
        ShayriFragment fragment = new ShayriFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.datingtips_fragment, container, false);
        if (getArguments() != null) {
            shayari = getArguments().getString("shayari");
        }
        ((TextView) rootView.findViewById(R.id.datingdateTime)).setText(MyUtils.GetDateTime());
        ((TextView) rootView.findViewById(R.id.datingDesc)).setText(shayari);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every onStart, so coming back to the screen reports it again. Any failure is
            // only logged.
            TrackerData.setGAScreenName(getActivity(), "Shayari screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}

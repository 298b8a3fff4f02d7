/*
 * Shows one dating tip: the text passed to newInstance, the current date and time from MyUtils,
 * and a fixed image. The text travels in the fragment arguments, so it is still there when the
 * fragment is recreated, and onCreateView reads it back before filling the views. onStart reports
 * the screen name through TrackerData. setUserVisibleHint records when the fragment first becomes
 * visible.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionMenu;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.model.CallHistoryItem;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;

import java.util.List;

public class DatingTipsFragment extends Fragment implements View.OnClickListener {

    private TextView datingDesc;
    private TextView datingDatetime;
    private FrameLayout placeholderLinearLayout;
    private ListView callHistoryList;
    private NetworkRequestClass request;
    private List<CallHistoryItem> callList;
    private ProgressDialog dialog;
    private AutoCompleteTextView inputSearch;
    private TextView notificationCount;
    private Toolbar mtoolbar;
    private ImageView callHistory;
    private TextView fragTitle;
    private ImageView logoImage;
    private String datingTips;
    FrameLayout frameLayouts, notification_frame;
    Context mContext;
    private Context context;
    FrameLayout frameLayout;

    DrawerLayout drawer_layout;
    public DatingTipsFragment() {
    }

    /**
     * Stores the tip under the key "datingTips", which readBundle reads back. A fragment made with
     * the empty constructor has no arguments, and its text stays null.
     */
    public static DatingTipsFragment newInstance(String datingTips) {
        Bundle bundle = new Bundle();
        bundle.putString("datingTips", datingTips);
        DatingTipsFragment fragment = new DatingTipsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments, datingTips stays null and the description view ends up empty.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            datingTips = bundle.getString("datingTips");
        }
    }

    boolean hasBeenVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    public static FloatingActionMenu menu1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.datingtips_fragment, container, false);
        // Application context, kept apart from mContext, the host context saved in onAttach.
        context = getActivity().getApplicationContext();

        datingDatetime = (TextView) rootView.findViewById(R.id.datingdateTime);
        datingDesc = (TextView) rootView.findViewById(R.id.datingDesc);
        // Setting the drawable can throw OutOfMemoryError. The code then asks for a garbage
        // collection and tries once more; if that also fails, the image is left unset and the rest
        // of the view is still returned.
        try {
            final ImageView datingImageView = (ImageView) rootView.findViewById(R.id.horoscopeImage);
            datingImageView.setImageResource(R.drawable.dating_tip);
        } catch (OutOfMemoryError e) {
            System.gc();

            try {

                final ImageView datingImageView = (ImageView) rootView.findViewById(R.id.horoscopeImage);
                datingImageView.setImageResource(R.drawable.dating_tip);
            } catch (OutOfMemoryError ex) {
                System.gc();
            }
        }


        // Must run before the text is set below, since it fills datingTips.
        readBundle(getArguments());

        Log.e("dating", "=====" + datingTips);
        datingDatetime.setText(MyUtils.GetDateTime());
        datingDesc.setText(datingTips);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Analytics errors are logged to Crashlytics rather than breaking the screen.
            TrackerData.setGAScreenName(getActivity(), "Dating Tips screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // we check that the fragment is becoming visible
        if (isVisibleToUser && !fragmentVisible) {
            fragmentVisible = true;

        }
    }
}

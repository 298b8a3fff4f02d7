/*
 * Shows one lifestyle text under the current date and time, next to a fixed lifestyle image.
 * newInstance stores the text under the "lifeStyle" argument key, and onCreateView reads it back,
 * fills the two text views and loads the image. If decoding the image runs out of memory, it
 * requests a garbage collection and tries once more. onStart reports the screen name to analytics,
 * and setUserVisibleHint only remembers that the page has been seen.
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
import com.jaldeza.apps.yaarri.interfaces.SerchBackInterface;
import com.jaldeza.apps.yaarri.model.CallHistoryItem;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;

import java.util.HashMap;
import java.util.List;

public class LifeStyleFragment extends Fragment implements View.OnClickListener {
    boolean hasBeenVisible = false;
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    SerchBackInterface searchback;
    private NetworkRequestClass request;
    private TextView lifeStyleDatetime,lifeStyleDesc;
    private ImageView callHistory,logoImage,horoscopeImage;
    private AutoCompleteTextView inputSearch;
    private Toolbar mtoolbar;
    private TextView notificationCount, fragTitle;
    DrawerLayout drawer_layout;
    Context mContext;
    FrameLayout notification_frame, frameLayout, frameLayouts;
    private String lifeStyle;


    /*Place holder view*/
    private FrameLayout placeholderLinearLayout;
    public static FloatingActionMenu menu1;


    /*
    * Call History*/
    private ListView callHistoryList;
    HashMap<String, List<CallHistoryItem>> callHistoryMap;
    private List<CallHistoryItem> callList;
    private ProgressDialog dialog;

    private Context context;
    public LifeStyleFragment() {
        // Required empty public constructor
    }
    /**
     * The key "lifeStyle" must match the one in readBundle; a null text is stored as is and shows
     * as empty text.
     */
    public static LifeStyleFragment newInstance(String lifeStyle) {

        /*
        Creating a bundle object to pass currently received values to fragment
         */
        Bundle args = new Bundle();
        args.putString("lifeStyle", lifeStyle);
        /*
       creating fragment object
        */
        LifeStyleFragment fragment = new LifeStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * read the bundle
     *
     * @param bundle
     */
    private void readBundle(Bundle bundle) {

        // With no arguments, lifeStyle stays null.
        if (bundle != null) {
            lifeStyle = bundle.getString("lifeStyle");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.datingtips_fragment, container, false);

        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached; the application context is kept instead of the activity.
        context = getActivity().getApplicationContext();
        // Arguments are read before the text views are filled, so setText below sees the value
        // given to newInstance.
        readBundle(this.getArguments());

        Log.e("life style", "---" + lifeStyle);

        lifeStyleDatetime = (TextView)rootView.findViewById(R.id.datingdateTime);
        lifeStyleDesc = (TextView)rootView.findViewById(R.id.datingDesc);
        horoscopeImage = (ImageView) rootView.findViewById(R.id.horoscopeImage);

        readBundle(this.getArguments());
        Log.e("dating","====="+lifeStyle);

        // The stamp comes from MyUtils.GetDateTime, taken once when the view is created.
        lifeStyleDatetime.setText(MyUtils.GetDateTime());
        lifeStyleDesc.setText(lifeStyle);
        // On OutOfMemoryError a garbage collection is requested and the same drawable is loaded
        // once more; a second failure is caught, the image stays empty and the view is still
        // returned.
        try {
            horoscopeImage.setImageResource(R.drawable.lifestyle_f_yaarri);
        } catch(OutOfMemoryError e) {

            System.gc();
            try {
                horoscopeImage.setImageResource(R.drawable.lifestyle_f_yaarri);
            } catch (OutOfMemoryError e1) {
                System.gc();

            }

        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reports the screen name to analytics each time the fragment starts; a failure is
            // only logged.
            TrackerData.setGAScreenName(getActivity(), "Life style screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Records only that the page has been shown once; fragmentVisible is never set back to false.
     */
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !fragmentVisible) {

            fragmentVisible = true;
        }
    }
}

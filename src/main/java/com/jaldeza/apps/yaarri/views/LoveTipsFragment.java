/*
 * Shows one love-tips text under the current date and time beside a fixed image. newInstance
 * stores the text in the fragment's arguments under "loveTips", and onCreateView loads the image,
 * reads the text back and fills the two text views. If loading the image runs out of memory, it
 * requests a garbage collection and retries once. onCreateView also takes over the activity's
 * static back_layout, so a tap there notifies the host through SerchBackInterface, pops the
 * fragment back stack and hides the soft keyboard. onAttach must have stored the context and the
 * cast host before that tap.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionMenu;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.interfaces.SerchBackInterface;
import com.jaldeza.apps.yaarri.model.CallHistoryItem;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;

import java.util.HashMap;
import java.util.List;

public class LoveTipsFragment extends Fragment implements View.OnClickListener {
    boolean hasBeenVisible = false;
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    SerchBackInterface searchback;
    private NetworkRequestClass request;
    private TextView loveDatetime,textViewYaarri,loveDesc;
    private ImageView callHistory,logoImage;
    private AutoCompleteTextView inputSearch;
    private TextView allCallsTv;
    private TextView dialedCallsTv;
    private TextView receivedCallsTv;
    private TextView missedCallsTv;
    private Toolbar mtoolbar;
    private TextView notificationCount, fragTitle;
    DrawerLayout drawer_layout;
    Context mContext;
    FrameLayout notification_frame, frameLayout, frameLayouts;
    private String loveTips;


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
    public LoveTipsFragment() {
        // Required empty public constructor
    }
    /**
     * The key "loveTips" must match the one in readBundle; a null text is stored as is and shows
     * as empty text.
     */
    public static LoveTipsFragment newInstance(String loveTips) {

        /*
        Creating a bundle object to pass currently received values to fragment
         */
        Bundle args = new Bundle();
        args.putString("loveTips", loveTips);
        /*
       creating fragment object
        */
        LoveTipsFragment fragment = new LoveTipsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * read the bundle
     *
     * @param bundle
     */
    private void readBundle(Bundle bundle) {

        // With no arguments, loveTips stays null.
        if (bundle != null) {
            loveTips = bundle.getString("loveTips");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement SerchBackInterface.
        searchback = (SerchBackInterface) context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lovetips_fragment, container, false);
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        context = getActivity().getApplicationContext();
        // On OutOfMemoryError a garbage collection is requested and the view is looked up and
        // loaded once more; a second failure is caught and the image is left empty, while the rest
        // of the view is still filled.
        try {
            ImageView imgButton = (ImageView) view.findViewById(R.id.img_love_tips);
        imgButton.setImageResource(R.drawable.love_tips_yaarri);
        } catch(OutOfMemoryError e) {
        System.gc();
        try {
            ImageView imgButton = (ImageView) view.findViewById(R.id.img_love_tips);
            imgButton.setImageResource(R.drawable.love_tips_yaarri);
        } catch (OutOfMemoryError e1) {
            System.gc();
        }
        }

        // Arguments are read before the text views are filled, so setText below sees the value
        // given to newInstance.
        readBundle(this.getArguments());
        Log.e("love tips are",""+loveTips);
        loveDatetime = (TextView)view.findViewById(R.id.loveTipsdateTime);
        loveDesc = (TextView)view.findViewById(R.id.loveTipsDesc);

        // The stamp comes from MyUtils.GetDateTime, taken once when the view is created.
        loveDatetime.setText(MyUtils.GetDateTime());
        loveDesc.setText(loveTips);

        // back_layout is a static view on MainActivity; setting its listener here replaces any
        // listener set by another fragment, so the most recently created view decides what the
        // back tap does.
        MainActivity.back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Any failure while notifying the activity or popping the back stack is swallowed,
                // so the keyboard step below still runs.
                try {

                    searchback.backPressedCalled();

                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    activity.getSupportFragmentManager().popBackStackImmediate();


                } catch (Exception e) {

                }
                try {
                    // getCurrentFocus can return null when no view has focus; the resulting
                    // exception is logged to Crashlytics and not rethrown.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((AppCompatActivity) mContext).getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        return view;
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
            TrackerData.setGAScreenName(getActivity(), "Love Tips screen.");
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

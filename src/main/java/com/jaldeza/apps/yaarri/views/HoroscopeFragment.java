/*
 * Shows a horoscope page: a sign name with its text and a number with its own text, each under the
 * current date and time. newInstance packs the four strings into the argument bundle, and
 * onCreateView reads them back through readBundle and writes them into six text views.
 * onCreateView also rebinds the activity's static back_layout, so a tap there notifies the host
 * activity, pops the fragment back stack and hides the soft keyboard. onAttach must run before
 * that tap, because the listener uses the context and the SerchBackInterface stored there.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.interfaces.SerchBackInterface;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;

public class HoroscopeFragment extends Fragment implements View.OnClickListener {
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    SerchBackInterface searchback;
    private NetworkRequestClass request;
    private TextView astroDateTime,numroDesc,sunShineDesc,sunShineName,numroName,numroDateTime;
    private ImageView callHistory,logoImage;
    private AutoCompleteTextView inputSearch;
    private Toolbar mtoolbar;String astro ="",neumro ="",sign = "",numNumber= "";
    private TextView notificationCount, fragTitle;
    DrawerLayout drawer_layout;
    Context mContext;
    FrameLayout notification_frame, frameLayout, frameLayouts, games_ImageView;

    /**
     * The four keys put here must match those read in readBundle; a null value passed in is read
     * back as null and replaces the empty-string default of the matching field.
     */
    public static HoroscopeFragment newInstance(String astro,String neumro,String sign,String numNumber) {
        /*
        Creating a bundle object to pass currently received values to fragment
         */
        Bundle args = new Bundle();
        args.putString("astro", astro);
        args.putString("neumro", neumro);
        args.putString("sign",sign);
        args.putString("numNumber",numNumber);
       /*
       creating fragment object
        */
        HoroscopeFragment fragment = new HoroscopeFragment();

        //set Fragmentclass Arguments
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * read the bundle
     *
     * @param bundle
     */
    private void readBundle(Bundle bundle) {
        // With no arguments set, the four fields keep their empty-string defaults and the text
        // views show empty text.
        if (bundle != null) {
            astro = bundle.getString("astro");
            neumro = bundle.getString("neumro");
            sign = bundle.getString("sign");
            numNumber = bundle.getString("numNumber");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.horoscope_fragment, container, false);


        // Arguments are read before the views are filled, so the setText calls below see the
        // values given to newInstance.
        readBundle(this.getArguments());
        astroDateTime = (TextView)rootView.findViewById(R.id.astrodateTime);
        sunShineName = (TextView)rootView.findViewById(R.id.sunShineName);
        sunShineDesc = (TextView)rootView.findViewById(R.id.astroDescp);
        numroDateTime = (TextView)rootView.findViewById(R.id.numrodateTime);
        numroName = (TextView)rootView.findViewById(R.id.numroName);
        numroDesc = (TextView)rootView.findViewById(R.id.numroDescp);
        // Both sections show the same stamp from MyUtils.GetDateTime, taken once when the view is
        // created.
        astroDateTime.setText(MyUtils.GetDateTime());
        numroDateTime.setText(MyUtils.GetDateTime());
        sunShineName.setText(sign);
        sunShineDesc.setText(astro);
        // Example: numNumber "7" shows as "Number 7"; a null numNumber shows "Number null",
        // because string concatenation turns null into that text.
        numroName.setText("Number "+numNumber);
        numroDesc.setText(neumro);

        // back_layout is a static view on MainActivity; setting its listener here replaces any
        // listener another fragment set, so the most recently created view decides what the back
        // tap does.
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
            TrackerData.setGAScreenName(getActivity(), "Horoscope Fragment.");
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

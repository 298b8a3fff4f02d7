/*
 * Supplies the pages of a tabbed horoscope screen from a single JSON reply. The constructor parses
 * every text field once. getItem then gives each page its own text when the pager requests it, and
 * the horoscope page also receives the numerology text, sign and number. The page count comes from
 * the caller, not from the five cases in getItem.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.views.DatingTipsFragment;
import com.jaldeza.apps.yaarri.views.HoroscopeFragment;
import com.jaldeza.apps.yaarri.views.LifeStyleFragment;
import com.jaldeza.apps.yaarri.views.LoveTipsFragment;
import com.jaldeza.apps.yaarri.views.ShayriFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeScreenAdapter extends FragmentPagerAdapter {

    int mNumOfTabs;
    String horoscope = "", numerology = "", lovetips = "", datingTips = "", lifestyle = "", shayari = "",sign="",numNumber="";


    public HoroscopeScreenAdapter(FragmentManager fm, int NumOfTabs, String response) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        try {
            // Keys are read in order, and a missing key or unparsable text throws. Parsing stops
            // at the failing key: that field and every later one keep their empty default, while
            // earlier fields keep their parsed values.
            JSONObject jo = new JSONObject(response);

            horoscope = jo.getString("astro");
            lovetips = jo.getString("lovetips");
            datingTips = jo.getString("datingtips");
            lifestyle = jo.getString("lifestyle");
            numerology = jo.getString("numerlogy");
            shayari = jo.getString("shayari");
            sign = jo.getString("sign");
            numNumber = jo.getString("num_Number");

        } catch (JSONException e) {
            // The error is reported to Crashlytics and the adapter is still built, so the tabs
            // open with empty text instead of failing.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.e(" adapter Position is", position + "");


        // Positions 0 to 4 each map to one page; any other position returns null.
        switch (position) {
            case 0:

                return  HoroscopeFragment.newInstance(horoscope,numerology,sign,numNumber);
            case 1:
                return LoveTipsFragment.newInstance(lovetips);
            case 2:
                return DatingTipsFragment.newInstance(datingTips);
            case 3:
                return LifeStyleFragment.newInstance(lifestyle);

            case 4:
                return ShayriFragment.newInstance(shayari);



        }
        return null;
    }


    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

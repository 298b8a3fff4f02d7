/*
 * Serves ViewPager pages straight from a fragment list supplied by the caller, so page count and
 * order follow that list.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
    public int pos = 0;

    private List<Fragment> myFragments;
    private Context context;

    public MyFragmentPageAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        myFragments = fragments;
        this.context = context;

    }


    @Override
    public Fragment getItem(int position) {
        // Records the last position the pager asked to create. This can be a neighbouring page it
        // preloads rather than the page on screen.
        pos = position;
        return myFragments.get(position);
    }

    @Override
    public int getCount() {
        return myFragments.size();
    }
}

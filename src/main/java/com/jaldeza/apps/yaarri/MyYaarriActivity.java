package com.jaldeza.apps.yaarri;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jaldeza.apps.yaarri.adapter.MyFragmentPageAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.CallHistoryFragment;
import com.jaldeza.apps.yaarri.views.MyAccountFragment;
import com.jaldeza.apps.yaarri.views.MyHistoryFragment;
import com.jaldeza.apps.yaarri.views.MyProfileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My Yaarri: my profile, my account, my history and call history in one pager. The side-menu
 * header and a saved profile open it; FRAGMENT_NAME "callHistoryFragment" opens the call history.
 */
public class MyYaarriActivity extends BaseActivity {

    private static final String[] TAB_TITLES = {"My Profile", "My Account", "My History", "Call History"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yaarri);

        Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.imageView2).setVisibility(View.GONE);
        findViewById(R.id.searchbtn).setVisibility(View.GONE);
        findViewById(R.id.call_history).setVisibility(View.GONE);
        findViewById(R.id.notification_frame).setVisibility(View.GONE);

        List<Fragment> pages = new ArrayList<>();
        pages.add(MyProfileFragment.newInstance());
        pages.add(MyAccountFragment.newInstance());
        pages.add(MyHistoryFragment.newInstance());
        pages.add(new CallHistoryFragment());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All pages are made at once, so each one is attached before it is first shown.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(new MyFragmentPageAdapter(this, getSupportFragmentManager(), pages));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabLayout.getTabAt(i).setText(TAB_TITLES[i]);
        }

        if ("callHistoryFragment".equals(getIntent().getStringExtra("FRAGMENT_NAME"))) {
            viewPager.setCurrentItem(3);
        }
        String message = getIntent().getStringExtra("SHOW_MESSAGE");
        if (message != null && !message.isEmpty()) {
            MyUtils.showMsgDialog(this, message);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

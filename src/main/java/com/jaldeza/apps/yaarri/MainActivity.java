package com.jaldeza.apps.yaarri;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionMenu;
import com.jaldeza.apps.yaarri.adapter.HoroscopeScreenAdapter;
import com.jaldeza.apps.yaarri.adapter.OffersAdapter;
import com.jaldeza.apps.yaarri.interfaces.SerchBackInterface;
import com.jaldeza.apps.yaarri.model.BannersModal;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.HomeFragment;
import com.jaldeza.apps.yaarri.views.SearchListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen. One pager holds the home grid and, once the HomeScreen reply has come, the tips tabs
 * of HoroscopeScreenAdapter; the offers banners of the same reply sit above it. The toolbar's
 * search button opens SearchListFragment, which drives the static search views below.
 */
public class MainActivity extends BaseActivity implements SerchBackInterface {

    public static FloatingActionMenu menu1;
    public static RelativeLayout back_layout;
    public static AutoCompleteTextView inputSearch;
    public static ImageView searchBtn;
    public static LinearLayout viewPagerLayout;
    public static LinearLayout search_layout;

    private static final String[] TAB_TITLES = {"Home", "Horoscope", "Love Tips", "Dating Tips", "Lifestyle", "Shayari"};

    private TextView title;
    private ImageView imageView2;
    private ViewPager viewPager, offersPager;
    private MainPagerAdapter pagerAdapter;
    private HoroscopeScreenAdapter tipsAdapter;
    private SearchListFragment searchListFragment;
    private boolean versionPromptShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logout and an invalid session (RVOTP) start this screen with "finish" to close the app.
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSelectedItem(0);

        Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        title = (TextView) findViewById(R.id.title);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        findViewById(R.id.notificationbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GCMNotificationsListActivity.class));
            }
        });
        findViewById(R.id.call_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MyYaarriActivity.class);
                intent.putExtra("FRAGMENT_NAME", "callHistoryFragment");
                startActivity(intent);
            }
        });

        menu1 = (FloatingActionMenu) findViewById(R.id.menu1);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        inputSearch = (AutoCompleteTextView) findViewById(R.id.inputSearch);
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        viewPagerLayout = (LinearLayout) findViewById(R.id.viewPagerLayout);
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        searchBtn.setOnClickListener(openSearch);

        offersPager = (ViewPager) findViewById(R.id.offersPager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        handleIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            String openedVia = getIntent().hasExtra("OPENED_VIA") ? getIntent().getStringExtra("OPENED_VIA") : "manual";
            Intent intent = new Intent(this, BigQueryUploadService.class);
            intent.putExtra("clicked_monbile", MyUtils.getMobileNumber(this));
            intent.putExtra("remarks", "HOME_SCREEN");
            intent.putExtra("opened_Via", openedVia);
            startService(intent);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * MESSAGE1 and SHOW_MESSAGE are shown in a dialog. FRAGMENT_NAME "callHistoryFragment" opens
     * the call history page of My Yaarri, which shows the message instead. The chat list's start
     * button sends pos "1" and sets the default preference changeTab, which selects that tab.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("finish", false)) {
            finish();
            return;
        }
        String message = intent.getStringExtra("MESSAGE1");
        if (message != null && !message.isEmpty()) {
            MyUtils.showMsgDialog(this, message);
        }
        if ("callHistoryFragment".equals(intent.getStringExtra("FRAGMENT_NAME"))) {
            Intent history = new Intent(this, MyYaarriActivity.class);
            history.putExtra("FRAGMENT_NAME", "callHistoryFragment");
            history.putExtra("SHOW_MESSAGE", intent.getStringExtra("SHOW_MESSAGE"));
            startActivity(history);
        } else {
            message = intent.getStringExtra("SHOW_MESSAGE");
            if (message != null && !message.isEmpty()) {
                MyUtils.showMsgDialog(this, message);
            }
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (intent.getStringExtra("pos") != null && pref.getBoolean("changeTab", false)) {
            pref.edit().putBoolean("changeTab", false).commit();
            viewPager.setCurrentItem(Integer.parseInt(intent.getStringExtra("pos")));
        }
    }

    private View.OnClickListener openSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search_layout.setVisibility(View.VISIBLE);
            back_layout.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            viewPagerLayout.setVisibility(View.GONE);
            searchListFragment = new SearchListFragment();
            searchListFragment.setSearchListFragment(MainActivity.this);
            getSupportFragmentManager().beginTransaction().add(R.id.search_container, searchListFragment)
                    .addToBackStack(null).commit();
        }
    };

    /**
     * Closes the search bar: the toolbar and the pager come back, and the search button opens a
     * new search again.
     */
    @Override
    public void backPressedCalled() {
        search_layout.setVisibility(View.GONE);
        back_layout.setVisibility(View.GONE);
        inputSearch.setText("");
        title.setVisibility(View.VISIBLE);
        imageView2.setVisibility(View.VISIBLE);
        viewPagerLayout.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(openSearch);
    }

    @Override
    public void onBackPressed() {
        if (search_layout.isShown()) {
            backPressedCalled();
        }
        super.onBackPressed();
    }

    /**
     * HomeFragment opens profiles through this activity, so their results come here first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * HomeFragment hands over each successful HomeScreen reply: its tips fill the tips tabs once,
     * and its bannerList fills the offers banners.
     */
    public void setHomeScreenData(JSONObject response) {
        if (tipsAdapter == null) {
            tipsAdapter = new HoroscopeScreenAdapter(getSupportFragmentManager(), 5, response.toString());
            pagerAdapter.notifyDataSetChanged();
        }
        JSONArray banners = response.optJSONArray("bannerList");
        if (banners != null && banners.length() > 0) {
            ArrayList<BannersModal> list = new ArrayList<>();
            for (int i = 0; i < banners.length(); i++) {
                BannersModal banner = new BannersModal();
                banner.setBanner(banners.optJSONObject(i).optString("banner"));
                banner.setBannerUrl(banners.optJSONObject(i).optString("bannerUrl"));
                list.add(banner);
            }
            offersPager.setAdapter(new OffersAdapter(this, list));
            offersPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * latest is the newest version and minimum the oldest version still allowed, from the
     * HomeScreen field appVersion "latest|minimum". Below minimum the update is required; below
     * latest it is offered once.
     */
    public void checkAppVersion(String latest, String minimum) {
        try {
            String installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            final boolean force = compareVersions(installed, minimum) < 0;
            if (versionPromptShown || (!force && compareVersions(installed, latest) >= 0)) {
                return;
            }
            versionPromptShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(force ? "Version " + latest + " of Yaarri is required. Please update to continue."
                    : "A new version " + latest + " of Yaarri is available.");
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Crashlytics.logException(e);
                    }
                    if (force) {
                        finish();
                    }
                }
            });
            if (!force) {
                builder.setNegativeButton("Later", null);
            }
            builder.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Compares dotted version names part by part as numbers: "1.10" is above "1.9".
     */
    private static int compareVersions(String x, String y) {
        String[] p = x.split("\\."), q = y.split("\\.");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int a = i < p.length && p[i].matches("\\d+") ? Integer.parseInt(p[i]) : 0;
            int b = i < q.length && q[i].matches("\\d+") ? Integer.parseInt(q[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Page 0 is the home grid; pages 1 to 5 are the tips tabs, once tipsAdapter exists.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new HomeFragment();
            }
            return tipsAdapter.getItem(position - 1);
        }

        @Override
        public int getCount() {
            return tipsAdapter == null ? 1 : 1 + tipsAdapter.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }
}

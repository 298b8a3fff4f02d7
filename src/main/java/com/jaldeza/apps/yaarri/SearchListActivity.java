/*
 * Hosts the friend search list on a screen with its own toolbar. onCreate enables the up arrow,
 * hides the notification count, notification and search icons, and adds a SearchListFragment into
 * fragmentParentViewGroup. The activity is also the VolleyResponse handed to its
 * NetworkRequestClass, so request replies arrive in onResult. There the reply is shown to the user
 * only when it does not carry a success code. Choosing the toolbar home item closes the screen.
 */
package com.jaldeza.apps.yaarri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.SearchListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the search list fragment
 */
public class SearchListActivity extends AppCompatActivity implements VolleyResponse {
    Toolbar mtoolbar;
    private ImageView searchBtn, notificationBtn, menuBtn;
    private TextView notificationCount;
    /**
     * Built in onCreate with this activity as both context and result listener; if construction
     * throws, the exception goes to Crashlytics and the field stays null.
     */
    NetworkRequestClass request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            request = new NetworkRequestClass(this, this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);
        SearchListFragment friendlistFragment = new SearchListFragment();
        // The fragment container comes from activity_search, so setContentView must run before
        // this transaction.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentParentViewGroup, friendlistFragment).commit();

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(this, "Search for friends screen.");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow enabled in onCreate; finish closes the screen, and the
        // item still reaches the superclass handler below.
        if (item.getItemId() == android.R.id.home) {
            try {
                finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void callPokeUser(String userId) {
        // With no network the user only gets a dialog and no request is attempted.
        if (MyUtils.isNetworkAvailable(this))
            callPokeUserTask(userId);
        else
            MyUtils.showMsgDialog(this, "We've lost our connection. Please check your internet.");
    }

    @Override
    public void onResult(String resultData, String msg) {
        try {
            JSONObject responseObj = new JSONObject(resultData);
            // Only a responseCode that equals the string "0000" or "00" counts as success; any
            // other value, e.g. "0101", shows the server's responseMessage in a dialog. A missing
            // key throws JSONException, which is printed and otherwise ignored.
            if (!responseObj.get("responseCode").equals("0000") && !responseObj.get("responseCode").equals("00")) {
                MyUtils.showMsgDialog(SearchListActivity.this, responseObj.get("responseMessage").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callPokeUserTask(String userId) {
    }
}

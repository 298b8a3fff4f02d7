/*
 * Hosts StarProfileFragment and provides the services it calls back into. These include a
 * notification count badge read from DBAdapter, search and notification list buttons, poking a
 * user over the network, and saving favourites without duplicates. The database is opened in
 * onCreate before the badge is first drawn and is used afterwards by the badge and saveToFav.
 * Activity results are passed on to every attached fragment.
 */
package com.jaldeza.apps.yaarri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.async.PokeUserAsyncTask;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.PopoverView;
import com.jaldeza.apps.yaarri.views.StarProfileFragment;

import java.util.List;

public class StarProfilesActivity extends BaseActivity implements PopoverView.PopoverViewDelegate {
    private RelativeLayout rootLayout;
    private ImageView searchBtn, notificationBtn, menuBtn;
    private DBAdapter dbAdapter;
    private TextView notificationCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_profiles);

        rootLayout=(RelativeLayout)findViewById(R.id.rootLayout);

        notificationCount=(TextView)findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);

        dbAdapter = new DBAdapter(this);
        // Must be opened before showNotificationBubble, which queries it on the next lines.
        dbAdapter.openDatabase();

        showNotificationBubble();

        super.setSelectedItem(2);

        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StarProfilesActivity.this, SearchListActivity.class);
                startActivity(intent);
            }
        });

        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StarProfilesActivity.this, GCMNotificationsListActivity.class);
                startActivity(intent);
            }
        });



        // The fragment fills fragmentParentViewGroup and is added on each onCreate.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentParentViewGroup, new StarProfileFragment()).commit();
    }

    @Override
    public void updateNotificationBubble() {
        showNotificationBubble();
    }

    /**
     * Starts the poke task only when a network is available; otherwise it shows a connection
     * message.
     */
    public void callPokeUser(String mobileNumber)
    {
        if (MyUtils.isNetworkAvailable(StarProfilesActivity.this)) {
            PokeUserAsyncTask pokeUserAsyncTask = new PokeUserAsyncTask(StarProfilesActivity.this, mobileNumber);
            pokeUserAsyncTask.execute();
        } else {
            MyUtils.showMsgDialog(StarProfilesActivity.this, "We've lost our connection. Please check your internet.");
        }

    }

    public void showNotificationBubble() {
        // A count of 0 hides the badge; otherwise the number is shown as text, for example 4 shows
        // "4".
        if (dbAdapter.getNotificationsCount() > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(dbAdapter.getNotificationsCount() + "");
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void popoverViewWillShow(PopoverView view) {

    }

    @Override
    public void popoverViewDidShow(PopoverView view) {

    }

    @Override
    public void popoverViewWillDismiss(PopoverView view) {

    }

    @Override
    public void popoverViewDidDismiss(PopoverView view) {

    }

    /**
     * Refreshes the count when returning, for example from the notifications list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showNotificationBubble();
    }

    public void toggleMenu() {
        super.toggle();
    }


    public void saveToFav(String mobileNumber, User user) {

        // Keyed by mobile number, so saving the same profile twice stores it only once.
        if (!dbAdapter.getRecordExists(mobileNumber)) {
            dbAdapter.saveFav(user);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach this activity are passed on to every attached fragment, so
        // StarProfileFragment also receives them.
        List<Fragment> fragments =  getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

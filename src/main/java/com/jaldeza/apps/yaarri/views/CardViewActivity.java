/*
 * Hosts the profile card pager: it builds one SwipeFragment from the lists kept statically in
 * HomeFragment and opens it at the index passed as the "pos" extra. The fragment talks back
 * through SwipeFragmentInterface. This activity forwards activity results to the fragment and
 * closes itself when the fragment calls removeFragment. Toolbar setup hides the notification,
 * search and games icons and shows the logo as the title background.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.BaseActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SwipeFragment;
import com.jaldeza.apps.yaarri.interfaces.SwipeFragmentInterface;

public class CardViewActivity extends BaseActivity implements SwipeFragmentInterface {

    Context mContext;
    View view;
    FrameLayout notification_frame;
    ImageView imageView2, searchBtn;
    private TextView title;
    RelativeLayout back;
    Toolbar mtoolbar;
    private ImageView callHistory;
    FrameLayout games_ImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the cards are built below from HomeFragment's lists,
        // which a restored card fragment would not have.
        super.onCreate(null);
        setContentView(R.layout.activity_card_view);

        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The toolbar icons below are looked up from the root view that holds the toolbar.
        view = mtoolbar.getRootView();

        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView2.setVisibility(View.VISIBLE);
        title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setBackgroundResource(R.drawable.logo_header);
        games_ImageView = (FrameLayout) view.findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);

        back = (RelativeLayout) findViewById(R.id.back_layout);
        back.setVisibility(View.VISIBLE);

        callHistory = (ImageView) view.findViewById(R.id.call_history);
        notification_frame = (FrameLayout) view.findViewById(R.id.notification_frame);
        searchBtn = (ImageView) view.findViewById(R.id.searchbtn);
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);

        imageView2.setVisibility(View.GONE);
        notification_frame.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);

        mContext = CardViewActivity.this;

        // Index of the card to open first; 0 when the caller sent no "pos" extra.
        int pos = getIntent().getIntExtra("pos", 0);

        // The fragment reads the shared static featureArr and dataList from HomeFragment, so they
        // must already be filled when this screen opens. The activity itself is passed as the
        // SwipeFragmentInterface callback.
        Fragment tempFragment = new SwipeFragment(HomeFragment.featureArr, HomeFragment.dataList, CardViewActivity.this);
        Bundle mBundle = new Bundle();
        mBundle.putInt("pos", pos);

        tempFragment.setArguments(mBundle);
        FragmentTransaction tx = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
        // Cards fade in when added and slide up on exit.
        tx.setCustomAnimations(android.R.anim.fade_in,

                R.anim.slide_out_up

        );

        tx.add(R.id.cardsLayouts, tempFragment);
        // Because the add goes on the back stack, the first Back press pops the fragment, and
        // onBackPressed then finishes the activity as well.
        tx.addToBackStack(null);
        tx.commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            try {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The cards open ProfileViewActivity through this activity, so its result (a blocked profile)
     * is handed on to the card pager here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwipeFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void removeFragment() {
        // The swipe fragment calls this after a profile was blocked, and the whole screen closes.
        finish();
    }


    @Override
    public void onBackPressed() {
        // super pops the card fragment off the back stack, or finishes if the stack is empty;
        // finish then closes the activity, so one Back press leaves this screen.
        super.onBackPressed();
        finish();
    }
}

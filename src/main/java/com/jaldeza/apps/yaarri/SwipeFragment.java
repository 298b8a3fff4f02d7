/*
 * Shows featured profiles as horizontally swiped cards, one SwipeFragItem per profile, under a
 * swipe-hint overlay that appears until the user dismisses it. onAttach stores the host activity
 * in mContext, which initViews then needs for preferences, the fragment manager and the adapter.
 * onCreateView calls initViews, which builds the card fragments from featureArr and jumps to the
 * "pos" argument. While paging, the card whose index is stored under "previous" in preferences is
 * refreshed. A request-1 result can remove a profile and ask swipeInterface to drop the fragment.
 */
package com.jaldeza.apps.yaarri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.adapter.MyFragmentPageAdapter;
import com.jaldeza.apps.yaarri.fragments.SwipeFragItem;
import com.jaldeza.apps.yaarri.interfaces.SwipeFragmentInterface;
import com.jaldeza.apps.yaarri.model.FeaturedProfile;
import com.jaldeza.apps.yaarri.utils.TrackerData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SwipeFragment extends Fragment {

	Context mContext;
	ViewPager pager;
	LinearLayout swipeLayout;
	ImageView swipeImage;
	
	SharedPreferences pref;
	
	int previous = -1 ;
	int current = -1 ;

	/**
	 * Holds the caller's list itself, so removals made in onActivityResult also change that list.
	 */
	private List<FeaturedProfile> featureArr ;
	private ArrayList<JSONObject> dataList ;
	MyFragmentPageAdapter mPageAdapter ;
	SwipeFragmentInterface swipeInterface ;
	
	public SwipeFragment(){
		
	}
	
	public SwipeFragment(List<FeaturedProfile> userObj , ArrayList<JSONObject> dataList , SwipeFragmentInterface swipeInterface){
		// The new list is replaced on the next line, so featureArr ends up as the caller's
		// reference, or null if null was passed.
		featureArr = new ArrayList<FeaturedProfile>();
		featureArr = userObj ;
		this.swipeInterface = swipeInterface;
		this.dataList = dataList;
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.swipe_frag_layout, container, false);
		
		initViews(view);
		
		// The root view must be focusable and focused to receive key events, including Back.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Acts only on key release; the press falls through to return false, so Back
                    // triggers once.
                    if(event.getAction()==KeyEvent.ACTION_UP){
                    	getActivity().finish();
                    	final Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
                    	return true;
                    }
                }
                return false;
            }
        } );
		return view;
	}

	@Override
	public void onPause() {
		super.onPause(); 
	}
	
	private List<Fragment> buildFragments(){
		// One player, on the music stream, is handed to every card, so all cards share it.
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		List<Fragment> fList = new ArrayList<Fragment>();
		// With no profiles, this fragment is popped from the back stack and an empty list is
		// returned, so the pager still gets an adapter.
		if(featureArr == null){
			((AppCompatActivity)mContext).getSupportFragmentManager().popBackStack();
		}else{
		for(int i = 0 ; i < featureArr.size() ; i++){
			SwipeFragItem mItem = new SwipeFragItem() ;
			mItem.setSwipeFragItem(featureArr.get(i) , dataList ,mediaPlayer);
			Bundle mBundle = new Bundle();
			// Each card learns its own index, e.g. the third profile gets pos 2.
			mBundle.putInt("pos", i);
			mItem.setArguments(mBundle);
			fList.add(mItem);
		}
		}
		return fList ;
	}

	
	@Override
	public void onStart() {
		super.onStart();	
		try{
			TrackerData.setGAScreenName(getActivity(), "Swipe hint screen.");
		}catch(Exception e){
			        Crashlytics.logException(e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// Stops the app-wide player only while it plays, and reset returns it to idle. Any
			// exception is ignored.
			if(MediaPlayerYaarri.getInstance().isPlaying()){
				MediaPlayerYaarri.getInstance().stop();
				MediaPlayerYaarri.getInstance().reset();
			}
		}catch(Exception e){
			
		}
	}


	public void initViews(View view){
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		FrameLayout mLayout = (FrameLayout)view.findViewById(R.id.framelayoutswipe);
		// An empty listener makes the frame clickable, so taps on it do not reach views beneath.
		mLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		swipeLayout = (LinearLayout)view.findViewById(R.id.swipe_screen);
		
		swipeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				swipeLayout.setVisibility(View.GONE);
				// commit writes synchronously, so the hint stays hidden even if the screen closes
				// right away.
				pref.edit().putBoolean("key", false).commit();
			}
		});
		
		swipeImage = (ImageView)view.findViewById(R.id.swipe_image);
		
		// "key" stays true until the user has dismissed the swipe hint once
		if(pref.getBoolean("key", true)){
			swipeLayout.setVisibility(View.VISIBLE);
			// Slides the hint image from -100 to +100 px along x and back, 1000 ms each way. Ten
			// thousand repeats keep it moving for hours, and fillAfter holds the last position.
			TranslateAnimation mAnimation = new TranslateAnimation(-100, 100, 0, 0);
			
			mAnimation.setDuration(1000);
			mAnimation.setRepeatCount(10000);
			mAnimation.setRepeatMode(Animation.REVERSE);
			mAnimation.setFillAfter(true);
			
			swipeImage.startAnimation(mAnimation);
			
		}else{
			swipeLayout.setVisibility(View.GONE);
		}
		
		
		pager = (ViewPager)view.findViewById(R.id.pager);
		// Keeps up to two pages on each side of the current one alive, so nearby cards stay built.
		pager.setOffscreenPageLimit(2);
		
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				// Runs on every scroll callback, not once per page change, so previous and current
				// are overwritten many times during one swipe.
				previous = current ;
				current = arg0;
				
				if(arg0 != 0){
					try{
					// The index comes from the shared preference "previous", defaulting to 0. A
					// bad index or a non-SwipeFragItem throws and is only logged.
					SwipeFragItem prevItem = (SwipeFragItem)mPageAdapter.getItem(pref.getInt("previous", 0));
					prevItem.refresh();
					}catch(Exception e){
									Crashlytics.logException(e);
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		
		// 40 dp becomes pixels, e.g. 80 px at density 2.0. Used as a negative margin, it makes
		// neighbouring cards overlap by that amount so their edges peek in.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		
		pager.setPageMargin(-pageMargin);

		List<Fragment> fragmentList = buildFragments();
		mPageAdapter = new MyFragmentPageAdapter(mContext, ((FragmentActivity) mContext)
				.getSupportFragmentManager(), fragmentList);
		pager.setAdapter(mPageAdapter);
		try{
		// With no arguments, getArguments returns null and the NPE is logged, leaving current at
		// -1 and the pager on page 0.
		pager.setCurrentItem(getArguments().getInt("pos"));
		current = getArguments().getInt("pos");
		}catch(Exception e){
						Crashlytics.logException(e);
		}
	}
	
	public int convertDip2Pixels(int dip) {
		// Truncates toward zero, e.g. 25 dp at density 1.5 is 37.5 and becomes 37 px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, this.mContext.getResources()
						.getDisplayMetrics());
	} 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Toast.makeText(getActivity().getApplicationContext(),"on activity called called", Toast.LENGTH_LONG).show();
			// Only request 1 with RESULT_OK and non-null data is handled.
			if(requestCode == 1) {
				if(resultCode == Activity.RESULT_OK){
					if(data != null){
						// A "FEATURED" result removes the profile at "INDEX" and closes the cards,
						// so the home grid reloads. A missing "FROM" throws and only prints the trace.
						if(!data.getExtras().getString("FROM").equalsIgnoreCase("FEATURED")){
						}else{
							int index = data.getExtras().getInt("INDEX");
							// remove(int) shifts later profiles down one place, and an
							// out-of-range index throws into the catch below.
							featureArr.remove(index);
							swipeInterface.removeFragment();
						}
	
						if(data.getExtras().getString("FROM").equalsIgnoreCase("STAR")){
							
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored before onCreateView runs, which is why initViews can cast it to FragmentActivity.
		mContext = activity ;
	}
}

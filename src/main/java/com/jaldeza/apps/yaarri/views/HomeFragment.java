/*
 * Shows a home screen made of a horizontal strip of star profiles and a two-column grid of
 * featured profiles, loaded page by page from a server. onCreateView builds the views and calls
 * fetchHomeData, which advances current_page and starts a Fetch task; Fetch builds the request
 * body off the UI thread and posts it through NetworkRequestClass, whose reply comes back to
 * onResult. onResult parses the JSON, replaces the star list, adds featured profiles to featureArr
 * and dataList in step, saves likes and favourites through DBAdapter, and turns other response
 * codes into navigation or dialogs. Swipe-to-refresh, resume, visibility changes and the grid's
 * scroll listener all start further fetches, with loadingMore and current_page as the shared state
 * between them. The three lists are public static fields, so code outside this fragment can also
 * reach them.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.devsmart.android.ui.HorizontalListView;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.SplashActivity;
import com.jaldeza.apps.yaarri.adapter.GridSpacingItemDecoration;
import com.jaldeza.apps.yaarri.adapter.HomeDataAdapter;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.interfaces.SwipeFragmentInterface;
import com.jaldeza.apps.yaarri.model.FeaturedProfile;
import com.jaldeza.apps.yaarri.model.StarProfile;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.Connectivity;
import com.jaldeza.apps.yaarri.utils.HorizontalStarListAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own grid item click listener, the receiver of network replies through
 * onResult, and the pull-to-refresh listener.
 */
public class HomeFragment extends Fragment implements HomeDataAdapter.OnItemClickListener, SwipeFragmentInterface, VolleyResponse, SwipeRefreshLayout.OnRefreshListener{
	private RecyclerView gridview;
	/**
	 * current_page is the page number sent with each request; fetchHomeData increments it before a
	 * request starts, so the first request asks for page 1, and lastpageindex is set to the same
	 * value after each increment.
	 */
	int current_page = 0, lastpageindex = 1;
	/**
	 * Raw JSON for each featured profile, kept in the same order as featureArr so that an index
	 * into one list points at the same profile in the other.
	 */
	public static ArrayList<JSONObject> dataList;
	private ProgressBar progressBarCenter;
	private DBAdapter dbAdapter;
	public FrameLayout fragmentFrame;
	private HorizontalStarListAdapter hAdapter;
	private HorizontalListView listview;

	private HomeDataAdapter fAdapter;

	private ImageView hintImageView;

	// Gridview managers
	private GridLayoutManager mLayoutManager;
	/**
	 * starArr is cleared and refilled on every successful reply, while featureArr grows page by
	 * page and backs the grid adapter.
	 */
	public static List<StarProfile> starArr;
	public static List<FeaturedProfile> featureArr;
	Context mContext;

	// flag for loading data from server
	Boolean loadingMore = true;

	/**
	 * Index of the last featured profile removed in onActivityResult, or -1 if none has been
	 * removed; onItemClick reads it.
	 */
	int removedIndex = -1;

	/**
	 * Set true when a reply's featured list is empty, and reset to false before the first fetch in
	 * onCreateView.
	 */
	Boolean stopLoadingData = false;
	/**
	 * Registered in onStart and unregistered in onDestroy; on each broadcast it shows the
	 * activity's menu1 and empties fragmentFrame.
	 */
	private BroadcastReceiver receivers;
	LinearLayout empty_layout;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView textViewYaarri;
	LinearLayout retryLinearLayout;
	NetworkRequestClass request;
	/**
	 * Read from shared preferences just before each Fetch and passed to the request builder.
	 */
	private String skipOption;

	private String TAG = "HomeFragment";

	@Override
	public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		starArr = new ArrayList<>();
		featureArr = new ArrayList<>();

		try {
			// mContext was set in onAttach, which runs before onCreateView; the database opened
			// here is closed in onDestroy.
			dbAdapter = new DBAdapter(mContext);
			dbAdapter.openDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		try {
			// If inflating the placeholder runs out of memory, the code runs a collection and
			// retries once; a second failure is ignored and the placeholder stays empty.
			View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, (ViewGroup) view.findViewById(R.id.placeholderLinearLayout), false);

			LinearLayout ln = (LinearLayout) view.findViewById(R.id.placeholderLinearLayout);
			ln.addView(view1);
		}catch (OutOfMemoryError e){
			System.gc();
			try {
				View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, (ViewGroup) view.findViewById(R.id.placeholderLinearLayout), false);
				LinearLayout ln = (LinearLayout) view.findViewById(R.id.placeholderLinearLayout);
				ln.addView(view1);
			}catch (OutOfMemoryError ee){
				System.gc();
			}

		}

		empty_layout = (LinearLayout) view.findViewById(R.id.placeholderLinearLayout);
		retryLinearLayout = (LinearLayout) view.findViewById(R.id.retryLinearLayout);
		retryLinearLayout.setVisibility(View.VISIBLE);
		// A tap on the retry area reloads from page one only when a network is available, and
		// otherwise shows a connection dialog.
		retryLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyUtils.isNetworkAvailable(getActivity())){
					refreshData();
				}else {
					MyUtils.showMsgDialog(getActivity(), "Please check your internet connection");
				}
			}
		});
		textViewYaarri = (TextView)view.findViewById(R.id.textViewYaarri);
		try{
			// fetchHomeData creates the request object again if construction here failed and left
			// it null.
			request = new NetworkRequestClass(this, mContext);
		}catch (Exception ex){

		}

		fragmentFrame = (FrameLayout) view.findViewById(R.id.frame_edit);
		dataList = new ArrayList<JSONObject>();

		progressBarCenter = (ProgressBar) view.findViewById(R.id.progressBarCenter);
		progressBarCenter.setVisibility(View.GONE);
		progressBarCenter.setIndeterminate(true);

		listview = (HorizontalListView) view.findViewById(R.id.starprofilelist);
		listview.setVisibility(View.GONE);

		try{
			receivers = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						((MainActivity) mContext).menu1.setVisibility(View.VISIBLE);
						fragmentFrame.removeAllViews();
					} catch (Exception ex) {

					}
				}
			};
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_home);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.pinkColor), getResources().getColor(R.color.text_tab_selected));
		mSwipeRefreshLayout.setOnRefreshListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The star's position and user ID go to the profile screen, which is started
				// through the activity with request code 1, the code that onActivityResult checks.
				Intent in = new Intent(getActivity(), ProfileViewActivity.class);
				in.putExtra("FROM", "STAR");
				in.putExtra("INDEX", position);
				in.putExtra("PROFILE_ID", starArr.get(position).getUserID());
				getActivity().startActivityForResult(in, 1);
			}
		});

		gridview = (RecyclerView) view.findViewById(R.id.featuredprofileview);

		// Two columns; span sizes below let some item types take a full row.
		mLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridview.setHasFixedSize(true);

		gridview.setLayoutManager(mLayoutManager);

		try {
			// 3 dp becomes 9 px on a 480 dpi screen; if the conversion throws, a fixed 5 px
			// spacing is used instead.
			int mSpacing = (int) convertDpToPixel(3);
			gridview.addItemDecoration(new GridSpacingItemDecoration(2, mSpacing, true));
		} catch (Exception e) {
			gridview.addItemDecoration(new GridSpacingItemDecoration(2, 5, true));
		}

		gridview.setItemAnimator(new SlideInUpAnimator());
		gridview.addOnScrollListener(mRecyclerViewOnScrollListener);


		// Item view type 1 takes one column, type 2 spans the full row
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// fAdapter is assigned further down, but the lookup only runs once layout starts,
				// after the adapter is set.
				switch (fAdapter.getItemViewType(position)) {
				case 2:
					return 2;
				case 1:
					return 1;
				default:
					return -1;
				}
			}
		});


		// The adapter is given featureArr, and onResult hands it the same list again after each
		// page is parsed.
		fAdapter = new HomeDataAdapter(mContext,getActivity());
		fAdapter.setData(featureArr);
		gridview.setAdapter(fAdapter);
		fAdapter.setOnItemClickListener(this);

		textViewYaarri.setText("There is no friend online. Please try again!");
		featureArr.clear();
		dataList.clear();
		// Because current_page was just set to 0, the inner check always takes the else branch,
		// which shows the centre spinner instead of a list footer.
		current_page = 0;
		if(current_page == 0) {
			stopLoadingData = false;
			if (MyUtils.isNetworkAvailable(getActivity())) {
				try {
					if (current_page >= 1) {
						// Add footer view here when the list is shown
						fAdapter.addLoading();
					} else {
						progressBarCenter.setVisibility(View.VISIBLE);
					}
					// fetchHomeData moves the page counter from 0 to 1 and starts the first
					// request.
					fetchHomeData();
				} catch (Exception e) {
				}
			}
		}

		return view;
	}

	/**
	 * Scales by densityDpi / 160, so 3 dp at 320 dpi is 3 × 2 = 6.0 px; mContext must already be
	 * attached.
	 */
	public float convertDpToPixel(float dp){
		Resources resources = mContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Registers the local receiver for one fixed action and records the analytics screen name;
	 * each step has its own try, so a failure in one does not skip the other.
	 */
	@Override
	public void onStart(){
		super.onStart();
		try{
			LocalBroadcastManager.getInstance(mContext).registerReceiver(receivers,
					new IntentFilter("com.controlj.copame.backend.COPAService.REQUEST"));
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}

		try {
			TrackerData.setGAScreenName(mContext, "Home Screen.");
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (dbAdapter != null) {
				dbAdapter.closeDatabase();
			}
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}
		try {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receivers);
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}
	}

	/**
	 * False until the first onResume, so the first resume does not refresh data that onCreateView
	 * already requested; every later resume does refresh.
	 */
	private boolean isNotFirstTimeVisible = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void removeFragment() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			try {
				if(data.getExtras().getString("FROM").equalsIgnoreCase("FEATURED")) {
					featureArr.remove(data.getExtras().getInt("INDEX"));
					dataList.remove(data.getExtras().getInt("INDEX"));
					removedIndex = data.getExtras().getInt("INDEX");
					fAdapter.notifyDataSetChanged();
					((AppCompatActivity)mContext).getSupportFragmentManager().popBackStack();
				}
				if(data.getExtras().getString("FROM").equalsIgnoreCase("STAR")) {
					starArr.remove(data.getExtras().getInt("INDEX"));
					dataList.remove(data.getExtras().getInt("INDEX"));
					hAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The dialog cannot be dismissed by touching outside it; its button finishes the current
	 * activity and starts MainActivity with the "finish" extra and FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void showMsgDialogExitActivity(String msg, String strBtnTxt) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();

		alertDialog.setMessage(msg);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, strBtnTxt,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						getActivity().finish();
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("finish", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(intent);
					}
				});

		alertDialog.show();
	}

	public void removeViews() {
		fragmentFrame.removeAllViews();
	}


	/**
	 * Every branch moves the page counter from n to n + 1 and sets lastpageindex to the new value.
	 * If reading the cached splash reply throws, the counter is stepped back by one instead.
	 * Because the request is started as Fetch(false), its reply is tagged "home_result_load_more"
	 * and is appended rather than replacing the lists.
	 */
	private void fetchHomeData() {
		loadingMore = true;
		try {
			if (SplashActivity.responseData.equalsIgnoreCase("catch")
					|| SplashActivity.responseData.equalsIgnoreCase("")) {
				if (current_page == 0) {
					current_page++;
					lastpageindex = current_page;
				} else {
					current_page++;
					lastpageindex = current_page;
				}
			} else {
				current_page++;
				lastpageindex = current_page;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				current_page--;
			} catch (Exception e1) {
				return;
			}

		}

		try {
			if(request == null){
				request = new NetworkRequestClass(this, mContext);
			}

			skipOption = getActivity().getSharedPreferences("Yaarri_Preferences",Context.MODE_PRIVATE).getString("skipOption", null);

			new Fetch(false).execute();

		}catch (Exception e){

		}

	}

	@Override
	public void onRefresh() {
		getFragmentManager().findFragmentByTag("my_fragment");
		onRefresh(true);
	}

	/**
	 * val false marks an automatic refresh from a resume or a visibility change, and it is skipped
	 * while a swipe refresh is running. Nothing happens unless the fragment is visible. Otherwise
	 * the page is set to 1 and Fetch(true) runs, so its "home_result" reply replaces the list
	 * rather than adding to it.
	 */
	private void onRefresh(boolean val) {
		if (!val){
			if(mSwipeRefreshLayout != null) {
				if (mSwipeRefreshLayout.isRefreshing()) {
					return;
				}
			}
		}
		if(isVisible()) {
			mSwipeRefreshLayout.setRefreshing(val);

			skipOption = getActivity().getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).getString("skipOption", null);

			current_page = 1;

			new Fetch(true).execute();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// The root view takes focus so that its key listener receives the back key; on key up the
		// listener shows menu1, calls the activity's onBackPressed and consumes the event.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						((MainActivity) mContext).menu1.setVisibility(View.VISIBLE);
						((MainActivity) mContext).onBackPressed();
					} catch (Exception ex) {

					}
					return true;
				}
				return false;
			}
		});

		// The first resume only sets the flag; any later resume refreshes automatically, unless a
		// swipe refresh is already running.
		if(mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing() && isNotFirstTimeVisible) {
			onRefresh(false);
		}else{
			isNotFirstTimeVisible = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onRefresh(false);
		}
	}

	/**
	 * Resets to page 0, clears both lists, pushes the empty list to the grid, hides the
	 * placeholder and shows the centre spinner before fetching; the null checks allow a call
	 * before the view is built. fetchHomeData then requests page 1.
	 */
	public void refreshData() {
		current_page = 0;
		if(featureArr != null) {
			featureArr.clear();
		}
		if(dataList != null){
			dataList.clear();
		}
		if(fAdapter != null) {
			if(featureArr != null) {
				fAdapter.setData(featureArr);
				fAdapter.notifyDataSetChanged();
			}
		}

		if(empty_layout != null) {
			empty_layout.setVisibility(View.GONE);
		}

		if(progressBarCenter != null){
			progressBarCenter.setVisibility(View.VISIBLE);
		}
		fetchHomeData();
	}

	@Override
	public void onResult(String result, String requestCode) {
		try {
			mSwipeRefreshLayout.setRefreshing(false);
			progressBarCenter.setVisibility(View.GONE);
			fAdapter.removeLoading();
		}catch (Exception ex){

		}
		if(result == null || !result.contains("NETWORK_UNAVAILABLE")) {
			if (result != null) {
				if (requestCode.equalsIgnoreCase("home_result") || requestCode.equalsIgnoreCase("home_result_load_more")) {
					// Only a refresh reply ("home_result") replaces the existing grid contents; a
					// load-more reply is appended.
					boolean isFirstPage = requestCode.equalsIgnoreCase("home_result");

					empty_layout.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);

					try {
						// The like table is wiped only when current_page is still 0 when the reply
						// arrives.
						if (current_page == 0) {
							dbAdapter.deleteAllRecordsFromLikeTable();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						JSONObject jSONObject = new JSONObject(result);

						// "0000" and "00" both mean success; "300" sends the user to plan
						// selection, "RVOTP" clears all preferences and exits, and every other
						// code just shows the server's message.
						if (jSONObject.get("responseCode").equals("0000")
								|| jSONObject.get("responseCode").equals("00")) {


							JSONArray jsonarray = jSONObject.getJSONArray("starProfileList");
							// Each reply carries the whole star list, so it replaces the one shown.
							starArr.clear();



							try {
								if(isFirstPage) {
									// Both lists are cleared only when both already hold entries,
									// so the refresh page that follows starts the grid over.
									if (featureArr.size() > 0 && dataList.size() > 0) {
										featureArr.clear();
										dataList.clear();
									}

									mSwipeRefreshLayout.setRefreshing(false);
								}
							}catch (Exception ex){
								Crashlytics.logException(ex);
							}

							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject jsonobject = jsonarray.getJSONObject(i);
								StarProfile u = new StarProfile();
								u.setProfilePic(jsonobject.get("profilePic").toString());
								u.setUserID(jsonobject.get("userID").toString());
								starArr.add(u);
							}

							// A new star adapter is made for every reply and only attached when
							// stars came back; the strip itself is set to GONE here on every
							// reply.
							hAdapter = new HorizontalStarListAdapter(getActivity());
							listview.setVisibility(View.GONE);
							if (jsonarray.length() > 0) {
								listview.setAdapter(hAdapter);
								hAdapter.setData(starArr);
								hAdapter.notifyDataSetChanged();
							}

							JSONArray jsonarray1 = jSONObject
									.getJSONArray("featuredProfileList");

							// An empty featured list marks the end of the pages.
							if (jsonarray1.length() == 0) {
								stopLoadingData = true;
							}


							for (int i = 0; i < jsonarray1.length(); i++) {
								JSONObject jsonobject = jsonarray1.getJSONObject(i);
								FeaturedProfile f = new FeaturedProfile();

								User dtls = new User();

								// get throws for any missing key, which ends the parse in the
								// outer catch and keeps the profiles added so far; "blocked" uses
								// optBoolean, so a missing value becomes "false".
								f.setUserID(jsonobject.get("userID").toString());
								f.setUserName(jsonobject.get("userName").toString());
								f.setAge(jsonobject.get("age").toString());
								f.setCity(jsonobject.get("city").toString());
								f.setProfilePic(jsonobject.get("profilePic").toString());
								f.setVoiceUrl(jsonobject.get("voiceURL").toString());
								f.setPhoneNumber(jsonobject.get("mobileNumer").toString());
								f.setGender(jsonobject.get("gender").toString());
								f.setLoginStatus(jsonobject.get("loginStatus").toString());
								f.setAbout(jsonobject.get("about").toString());
								f.setLoginStatusChat(jsonobject.get("loginStatusChat")
										.toString());
								f.setRosterId(jsonobject.get("rosterId").toString());
								f.setWorkedu(jsonobject.get("workEdu").toString());
								f.setDrinking(jsonobject.get("drinking").toString());
								f.setSmoking(jsonobject.get("smoking").toString());
								f.setRelationship(jsonobject.get("relationship").toString());
								f.setHereforprofile(jsonobject.get("iamhere").toString());
								f.setBlockStatus(jsonobject.optBoolean("blocked")+"");
								f.setNumLikes(jsonobject.get("proLike").toString());
								f.setLikeStatus(jsonobject.get("likeUnlike").toString());
								f.setFavourite(jsonobject.get("favourte").toString());
								f.setLoginViaFacebook(jsonobject.get("loginViaFacebook").toString());
								f.setLoginViaGoogle(jsonobject.get("loginViaGoogle").toString());
								f.setProfileType(jsonobject.get("profileType").toString());

								// Both lists get the entry at the same index, which keeps
								// featureArr and dataList aligned.
								featureArr.add(f);
								dataList.add(jsonobject);

								// Each profile's like state is saved. Profiles marked FAVOURITE,
								// compared without case, are also stored as favourites. A missing
								// field in the nested blocks skips that favourite but not the rest
								// of the loop.
								try {
									dbAdapter.saveLike(f);
									if(jsonobject.get("favourte").toString().equalsIgnoreCase("FAVOURITE")){
										dtls.setImgUrl(jsonobject.get("profilePic").toString());
										dtls.setName(jsonobject.get("userName").toString());
										dtls.setGender(jsonobject.get("gender").toString());
										dtls.setUserId(jsonobject.get("userID").toString());
										dtls.setLocation(jsonobject.get("location").toString());
										dtls.setAge(jsonobject.get("age").toString());
										dtls.setAbout(jsonobject.get("about").toString());
										dtls.setIsFavourite(jsonobject.get("favourte").toString());
										dtls.setMobileNumber(jsonobject.get("mobileNumer").toString());
										dtls.setVoiceUrl(jsonobject.get("voiceURL").toString());
										dtls.setLoginStatus(jsonobject.get("loginStatus").toString());
										dtls.setLoginStatusChat(jsonobject.get("loginStatusChat").toString());
										dtls.setDate(jsonobject.get("date").toString());
										try {
											dtls.setCity(jsonobject.get("city").toString());
											dtls.setDob(jsonobject.get("dateOfBirth").toString());
											dtls.setInterest(jsonobject.get("interest")
													.toString());
											dtls.setHereFor(jsonobject.get("hereFor").toString());
											dtls.setUserRating(jsonobject.get("userRating")
													.toString());
											dtls.setPreference(jsonobject.get("preference")
													.toString());
											// This overwrites the profilePic URL set above with
											// imageURL; if imageURL is missing, the exception
											// skips saveToFav for this profile.
											dtls.setImgUrl(jsonobject.get("imageURL").toString());
											try {
												dtls.setRoasterID(jsonobject.get("rosterId")
														.toString());
												dtls.setWorkedu(jsonobject.get("workEdu").toString());
												dtls.setDrinking(jsonobject.get("drinking").toString());
												dtls.setSmoking(jsonobject.get("smoking").toString());
												dtls.setRelationship(jsonobject.get("relationship").toString());
												dtls.setHereforprofile(jsonobject.get("iamhere").toString());
												dtls.setNumLikes(jsonobject.get("proLike").toString());
												dtls.setLikeStatus(jsonobject.get("likeUnlike").toString());
												dtls.setLoginViaFaceBook(jsonobject.get("loginViaFacebook").toString());
												dtls.setLoginViaGoogle(jsonobject.get("loginViaGoogle").toString());
												dtls.setProfileType(jsonobject.get("profileType").toString());
												saveToFav(jsonobject.get("userID").toString(), dtls);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}


							fAdapter.setData(featureArr);
							fAdapter.notifyDataSetChanged();

							// The limit of -1 keeps trailing empty fields, so "a|b" gives ["a",
							// "b"] and "a|" gives ["a", ""]; a value with no bar gives one
							// element, and reading st[1] then throws into the catch below.
							String[] st = jSONObject.get("appVersion").toString()
									.split("\\|", -1);

							loadingMore = false;

							((MainActivity) getActivity()).setHomeScreenData(jSONObject);
							((MainActivity) getActivity()).checkAppVersion(st[0],
									st[1]);

						} else if (jSONObject.get("responseCode").equals("300")) {

							// commit writes synchronously, so the register stage is stored before
							// the activity finishes.
							SharedPreferences.Editor e = getActivity().getSharedPreferences(
									"Yaarri_Preferences", Context.MODE_PRIVATE)
									.edit();
							e.putInt("REGISTER_STAGE", 1);
							e.commit();

							getActivity().finish();

							Intent in = new Intent(getActivity(),
									SelectSubscriptionPlanActivity.class);

							startActivity(in);
						} else if (jSONObject.get("responseCode").equals("ROM00")) {

							MyUtils.showMsgDialog(getActivity(), jSONObject.get(
									"responseMessage").toString());

						} else if (jSONObject.get("responseCode").equals("RVOTP")) {
							SharedPreferences.Editor e = getActivity().getSharedPreferences(
									"Yaarri_Preferences", Context.MODE_PRIVATE)
									.edit();
							// Removes every stored preference, not just the session, before
							// showing the exit dialog.
							e.clear();
							e.commit();

							showMsgDialogExitActivity(jSONObject.get("responseMessage")
									.toString(), "OK");
						} else {
							MyUtils.showMsgDialog(getActivity(), jSONObject.get(
									"responseMessage").toString());
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
					// The cached splash reply is emptied after every reply that carries a home
					// request code, whatever the response code was.
					SplashActivity.responseData = "";
				} else {
					gridview.setVisibility(View.GONE);
					empty_layout.setVisibility(View.VISIBLE);
					Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
				}
			} else {
				gridview.setVisibility(View.GONE);
				empty_layout.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
			}
		}else{
			gridview.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
			Toast.makeText(mContext, "No network available!", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The favourite is inserted only if no record with that user id exists, so a repeat never
	 * adds a duplicate.
	 */
	public void saveToFav(String userId, User f) {
		if (!dbAdapter.getRecordExists(userId)) {
			dbAdapter.saveFav(f);
		}
	}

	@Override
	public void onItemClick(int itemId, View v) {
		try{
			// When the lists differ in length, removedIndex is removed from dataList to bring
			// it back in line with featureArr before the card screen opens.
			if(featureArr.size() ==dataList.size()){

			}else{
				if(removedIndex == -1){

				}else{
					dataList.remove(removedIndex);
				}
			}
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}

		Intent in = new Intent(getActivity(), CardViewActivity.class);
		in.putExtra("pos", itemId);

		startActivity(in);
	}


	/**
	 * Fetches and shows one page entirely inside an AsyncTask. It uses the cached splash reply as
	 * page 1 when one is present and the page is 0, and otherwise downloads the next page
	 * directly. The reply is parsed like onResult's success path, but stars are appended without
	 * clearing and no likes or favourites are stored.
	 */
	class HomeScreenFetchAsyncData extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A page already loaded gets a footer spinner; the first page gets the centre spinner.
			if (current_page >= 1) {
				// Add footer view here when the list is shown
				fAdapter.addLoading();
			} else {
				progressBarCenter.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String responseData = "";
			try {
				if (!SplashActivity.responseData.equalsIgnoreCase("catch")
						&& !SplashActivity.responseData.equalsIgnoreCase("")) {
					// With a cached splash reply present, page 0 becomes page 1 without a network
					// call, and later pages are downloaded.
					if (current_page == 0) {
						current_page++;
						lastpageindex = current_page;
						responseData = SplashActivity.responseData;
					} else {
						current_page++;
						lastpageindex = current_page;
						responseData = MyUtils.fetchHomeScreenData(
								getActivity(), current_page);
						Log.d(TAG, responseData);
					}

				} else {
					current_page++;
					lastpageindex = current_page;

					responseData = MyUtils.fetchHomeScreenData(getActivity(),
							current_page);
					Log.d(TAG, responseData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure steps the counter back to the page it started from and returns null.
				current_page--;
				responseData = null;
			}


			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressBarCenter.setVisibility(View.GONE);
			fAdapter.removeLoading();

			try {
				JSONObject jSONObject = new JSONObject(result);
				if (jSONObject.get("responseCode").equals("0000")
						|| jSONObject.get("responseCode").equals("00")) {

					JSONArray jsonarray = jSONObject
							.getJSONArray("starProfileList");
					// Unlike onResult, starArr is not cleared first, so the star entries from each
					// page are added to the earlier ones.
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						StarProfile u = new StarProfile();
						u.setProfilePic(jsonobject.get("profilePic").toString());
						u.setUserID(jsonobject.get("userID").toString());
						starArr.add(u);
					}

					hAdapter = new HorizontalStarListAdapter(getActivity());
					listview.setVisibility(View.GONE);
					if (jsonarray.length() > 0) {
						listview.setAdapter(hAdapter);
						hAdapter.setData(starArr);
						hAdapter.notifyDataSetChanged();
					}

					JSONArray jsonarray1 = jSONObject
							.getJSONArray("featuredProfileList");

					if (jsonarray1.length() == 0) {
						stopLoadingData = true;
					}


					for (int i = 0; i < jsonarray1.length(); i++) {
						JSONObject jsonobject = jsonarray1.getJSONObject(i);
						FeaturedProfile f = new FeaturedProfile();
						f.setUserID(jsonobject.get("userID").toString());
						f.setUserName(jsonobject.get("userName").toString());
						f.setAge(jsonobject.get("age").toString());
						f.setCity(jsonobject.get("city").toString());
						f.setProfilePic(jsonobject.get("profilePic").toString());
						f.setVoiceUrl(jsonobject.get("voiceURL").toString());
						f.setPhoneNumber(jsonobject.get("mobileNumer")
								.toString());
						f.setGender(jsonobject.get("gender").toString());
						f.setLoginStatus(jsonobject.get("loginStatus")
								.toString());
						f.setAbout(jsonobject.get("about").toString());
						f.setLoginStatusChat(jsonobject.get("loginStatusChat")
								.toString());
						f.setRosterId(jsonobject.get("rosterId").toString());
						f.setWorkedu(jsonobject.get("workEdu").toString());
						f.setDrinking(jsonobject.get("drinking").toString());
						f.setSmoking(jsonobject.get("smoking").toString());
						f.setRelationship(jsonobject.get("relationship")
								.toString());
						f.setHereforprofile(jsonobject.get("iamhere").toString());
						f.setNumLikes(jsonobject.get("proLike").toString());
						f.setLikeStatus(jsonobject.get("likeUnlike").toString());
						featureArr.add(f);
						dataList.add(jsonobject);

					}


					fAdapter.setData(featureArr);
					fAdapter.notifyDataSetChanged();

					String[] st = jSONObject.get("appVersion").toString()
							.split("\\|", -1);

					loadingMore = false;

					((MainActivity) getActivity()).checkAppVersion(st[0],
							st[1]);

				} else if (jSONObject.get("responseCode").equals("300")) {

					SharedPreferences.Editor e = getActivity().getSharedPreferences(
							"Yaarri_Preferences", Context.MODE_PRIVATE).edit();
					e.putInt("REGISTER_STAGE", 1);
					e.commit();

					getActivity().finish();

					Intent in = new Intent(getActivity(),
							SelectSubscriptionPlanActivity.class);

					startActivity(in);
				} else if (jSONObject.get("responseCode").equals("ROM00")) {

					MyUtils.showMsgDialog(getActivity(), jSONObject.get(
							"responseMessage").toString());

				} else if (jSONObject.get("responseCode").equals("RVOTP")) {
					SharedPreferences.Editor e = getActivity().getSharedPreferences(
							"Yaarri_Preferences", Context.MODE_PRIVATE).edit();
					e.clear();
					e.commit();

					showMsgDialogExitActivity(jSONObject
							.get("responseMessage").toString(), "OK");
				} else {
					MyUtils.showMsgDialog(getActivity(), jSONObject.get(
							"responseMessage").toString());
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			// The cached splash reply is emptied even when parsing failed, so later pages go to
			// the network.
			SplashActivity.responseData = "";
		}
	}

	/**
	 * Detaches the paging listener so that scrolling no longer starts requests.
	 */
	private void removeListeners() {
		gridview.removeOnScrollListener(mRecyclerViewOnScrollListener);
	}

	/**
	 * Requests the next page when no load is running, the user scrolls down (dy > 0) and the last
	 * item is on screen. For example, 4 visible children starting at position 16 out of 20 items
	 * gives 16 + 4 = 20 >= 20. A first position of -1, which means no items are laid out, never
	 * triggers a load.
	 */
	private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			int visibleItemCount = mLayoutManager.getChildCount();
			int totalItemCount = mLayoutManager.getItemCount();
			int firstVisibleItemPosition = mLayoutManager
					.findFirstVisibleItemPosition();

			if (!loadingMore&& (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&	firstVisibleItemPosition >= 0){
				if(dy > 0){
					// Add footer view here when the list is shown
					fAdapter.addLoading();
					fetchHomeData();
				}
			}
		}
	};

	/**
	 * Builds the request body off the UI thread from current_page and skipOption, then posts it on
	 * the UI thread. If building the body throws, null is returned and still passed to the post.
	 */
	public class Fetch extends AsyncTask<Void, Void, JSONObject> {

		private boolean isRefresh;

		Fetch(boolean isRefresh){
			this.isRefresh = isRefresh;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				return MyUtils.newFetchHomeScreenData(mContext, current_page,skipOption);
			}catch (Exception e){
				Crashlytics.logException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// The slow-connection toast only warns the user; the request is sent either way.
				if (!Connectivity.isConnectedFast(mContext)) {
					Toast.makeText(mContext, "Your internet connection is slow, please wait\u2026", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e){
				Crashlytics.logException(e);
			}
			// The tag sets what onResult does with the reply: "home_result" may clear the lists
			// first, while "home_result_load_more" adds to them.
			request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "HomeScreen", false, result, isRefresh ? "home_result" : "home_result_load_more");
		}
	}

}

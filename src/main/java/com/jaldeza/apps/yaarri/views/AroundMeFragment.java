/*
 * Shows a vertical list of nearby member profiles fetched from the server, plus the signed-in
 * user's own picture read from the stored user data. A fetch starts from onCreateView when the
 * arguments carry flag "1", from setUserVisibleHint the first time the fragment is seen before a
 * load succeeds, or from a swipe refresh. FetchAroundMe builds the request body in the background
 * and posts it, and the reply comes back through onResult. On the first load a 7-second timer
 * races the reply: whichever ends first raises flagLoading, and the other one parses resultData
 * into dataList, which the adapter shares. The list therefore appears only once both are done, so
 * the loader stays up for at least seven seconds. intentCall opens a chat with a member.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.adapter.NearByAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.calrilix.androidclient.chat.ChatWindow;

/********************************************************
 *  Contains Code to fetch profile information from server and to 
 *  display it in a list
 ********************************************************/

public class AroundMeFragment extends Fragment implements VolleyResponse,
		SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView aroundmegrid;
	/*
	 * ArrayList of JSONObject to stores JSONObject(profile) which contains
	 * information of a member
	 */
	ArrayList<JSONObject> dataList;
	/*
	 * Contains Adapter class reference to load userprofile and extract and
	 * display information present there
	 */
	NearByAdapter adapter;
	/*
	 * Contains request object to processes the request
	 */
	NetworkRequestClass request;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private CircleImageView profileImg;
	private AVLoadingIndicatorView avi;
	Context mContext;
	LinearLayout empty_layout;
	private TextView textViewYaarri;
	TextView nearby_text;

	/**
	 * Handshake between mTimer and onResult: the first of the two to finish sets it to true, and
	 * the second one renders the list. Nothing in this class sets it back to false, so after the
	 * first load a later reply, such as a refresh, renders as soon as it arrives.
	 */
	boolean flagLoading = false;
	/**
	 * Last raw reply, stored by onResult so the timer's onFinish can parse it if the timer ends
	 * second; it starts as an empty string.
	 */
	String resultData = "";
	CountDownTimer mTimer;
	/**
	 * Set only after a successful reply has been parsed; until then, each time the fragment
	 * becomes visible it starts a new timer and fetch.
	 */
	private Boolean isLoaded = false;

	/**
	 * Check if the fragment is visible, if visible and not loaded yet start
	 * the timer and fetch information
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isLoaded) {
			// mTimer and the views exist only after onCreateView; if the hint arrives earlier, the
			// call throws and the exception is swallowed, so the first fetch then comes from the
			// argument flag or a refresh.
			try {
				mTimer.start();
				aroundMeTask();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aroundme, container,
				false);
		profileImg = (CircleImageView) rootView.findViewById(R.id.imgProfile);
		aroundmegrid = (RecyclerView) rootView.findViewById(R.id.aroundmegrid);
		// Created a new array list
		dataList = new ArrayList<JSONObject>();
		aroundmegrid.setHasFixedSize(true);
		// Set a layouttype
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		aroundmegrid.setLayoutManager(mLayoutManager);
		// To show no data available text in case no data is available
		empty_layout = (LinearLayout) rootView
				.findViewById(R.id.placeholderLinearLayout);
		textViewYaarri = (TextView) rootView.findViewById(R.id.textViewYaarri);
		// set an adapter to load list data
		adapter = new NearByAdapter(getActivity(), dataList, this,
				getActivity());
		aroundmegrid.setAdapter(adapter);
		try {
			// If construction fails here, aroundMeTask tries again before each fetch.
			request = new NetworkRequestClass(this, mContext);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		// To show an animation while the data is fetched from server
		avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
		nearby_text = (TextView) rootView.findViewById(R.id.nearby_text);

		/*
		 * 7 second countdown timer; when both the timer and the server
		 * response are done, the fetched data is shown
		 */
		mTimer = new CountDownTimer(7000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			// If the reply has already arrived (flagLoading true), this parses resultData exactly
			// as onResult does; otherwise it only raises flagLoading so that onResult renders when
			// the reply comes.
			@Override
			public void onFinish() {
				if (flagLoading) {
					aroundmegrid.setVisibility(View.VISIBLE);
					avi.hide();
					nearby_text.setVisibility(View.GONE);
					if (!resultData.contains("NETWORK_UNAVAILABLE")) {
						if (resultData != null) {
							try {
								JSONObject results = new JSONObject(resultData);
								// Either "0000" or "00" counts as success; any other code shows
								// the server's responseMessage in a dialog.
								if (results.get("responseCode")
										.equals("0000")
										|| results
												.get("responseCode")
												.equals("00")) {
									// Clearing before refilling keeps a reload from duplicating
									// rows. Only each element's nested "profile" object is kept;
									// for example,
									// {"responseCode":"00","aroundMeProfileList":[{"profile":{…}},{"profile":{…}}]}
									// yields two rows and hides the empty layout.
									dataList.clear();
									isLoaded = true;
									JSONArray data = results
											.getJSONArray("aroundMeProfileList");
									for (int i = 0; i < data.length(); i++) {

										JSONObject dataObj = data
												.getJSONObject(i);

										JSONObject profileData = dataObj
												.getJSONObject("profile");
										dataList.add(dataObj
												.getJSONObject("profile"));
									}

									// checks if data is available in list and
									// changes visibility
									if (dataList.size() > 0) {
										adapter.notifyDataSetChanged();
										empty_layout.setVisibility(View.GONE);
									} else {
										empty_layout
												.setVisibility(View.VISIBLE);

										textViewYaarri
												.setText("No active profiles, try later!");
									}

								} else {

									MyUtils.showMsgDialog(getActivity(),
											results.get("responseMessage")
													.toString());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(mContext, "Something went wrong",
									Toast.LENGTH_SHORT).show();
						}
					} else {

						Toast.makeText(mContext, "No network available!",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					flagLoading = true;
				}
				mTimer.cancel();
			}
		};
		// USER_DATA holds the signed-in user's JSON; when it is absent, the male placeholder is
		// shown.
		SharedPreferences pref = mContext.getSharedPreferences(
				"Yaarri_Preferences", Context.MODE_PRIVATE);
		String userData = pref.getString("USER_DATA", null);
		// Male drawable by default, switched to the other drawable when the stored gender is "F".
		int placeholder = R.drawable.cartoon_male;

		if (userData != null) {
			try {

				JSONObject json = new JSONObject(userData);
				JSONObject obj = json.getJSONObject("profile");
				if (obj.getString("gender").equals("F"))
					placeholder = R.drawable.cartoon;

				// An empty profilePic skips the image loader and shows the placeholder directly.
				if (obj.getString("profilePic").length() > 0) {

					try {

						// The placeholder covers an empty URI, a failure and the loading phase,
						// and disk plus memory caching avoids downloading the own picture again on
						// later views.
						final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(placeholder)
								.showImageOnFail(placeholder)
								.showImageOnLoading(placeholder)
								.cacheOnDisk(true).cacheInMemory(true)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();

						// Copied into a final local because the anonymous listener below can only
						// read effectively final variables.
						final int defaultImg = placeholder;
						ImageLoader.getInstance().loadImage(
								obj.getString("profilePic"),
								defaultOptions, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										profileImg
												.setImageResource(defaultImg);

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										profileImg
												.setImageResource(defaultImg);

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// Only a live bitmap is shown; otherwise the placeholder
										// set in onLoadingStarted stays.
										if (loadedImage != null
												&& !loadedImage
														.isRecycled()) {
											profileImg
													.setImageBitmap(loadedImage);
										}

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
										profileImg
												.setImageResource(defaultImg);

									}
								});
					} catch (Exception e) {
					}

				} else {

					profileImg.setImageResource(placeholder);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {

				if (profileImg != null) {
					profileImg.setImageResource(R.drawable.cartoon_male);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout_nearby);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.pinkColor), getResources().getColor(
				R.color.text_tab_selected));
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// The loader is shown only when online, and the fetch runs here only when the arguments
		// carry flag "1"; otherwise it waits for setUserVisibleHint or a refresh. A missing "flag"
		// key makes equals throw, which is caught and skips the fetch.
		if (MyUtils.isNetworkAvailable(getActivity())) {
			try {

				avi.show();
				try {
					if (getArguments() != null
							&& getArguments().getString("flag").equals("1")) {
						aroundMeTask();
						try {
							mTimer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception da) {

			}
		} else {
			MyUtils.showMsgDialog(getActivity(),
					"We've lost our connection. Please check your internet.");
		}

		return rootView;
	}

	static class ViewHolder {
		private TextView userName;
		private ImageView profileImg;
		FrameLayout frame_image;
	}

	/*
	 * activate chat container to make a conversation between two members
	 */
	public void intentCall(String username, String name) {

		try {
			Intent intent = new Intent(mContext, YaarriChatContainer.class);
			// The username gets the chat domain to form the chat address, used both as the
			// data and as the username extra.
			intent.setData(Uri
					.parse(username + "@chat.example"));
			intent.putExtra("name", name);
			intent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME,
					username + "@chat.example");
			mContext.startActivity(intent);
		} catch (Exception e) {
		}

	}

	/*
	 * OnStart method to report the analytics screen name for this fragment
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			TrackerData.setGAScreenName(getActivity(),
					"Nearby friends Screen.");
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the fragment's lifetime; onCreateView, the timer callbacks, the chat intent and
		// the network classes all use it as their context.
		mContext = activity;
	}

	/*
	 * function to activate profileviewactivity passing intent information and
	 * user information
	 */
	private void gotoProfile(View v, String profileId, String image, String name) {

		// From Lollipop on, the row's frame_image view is shared with the next screen under the
		// transition name "move_pp", and the host activity starts it for result with request code
		// 1, so the result goes to the activity rather than to this fragment. Older versions start
		// the screen plainly with the same extras.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent it = new Intent(getActivity(), ProfileViewActivity.class);
			it.putExtra("PROFILE_ID", profileId);
			it.putExtra("name", name);
			it.putExtra("image", image);
			Pair<View, String> p1 = Pair
					.create(v.findViewById(R.id.frame_image),
							"move_pp");
			ActivityOptionsCompat options = ActivityOptionsCompat
					.makeSceneTransitionAnimation(((FragmentActivity) mContext),
							p1);
			((AppCompatActivity) mContext).startActivityForResult(it, 1,
					options.toBundle());

		} else {
			Intent it = new Intent(getActivity(), ProfileViewActivity.class);
			it.putExtra("PROFILE_ID", profileId);
			it.putExtra("name", name);
			it.putExtra("image", image);

			getActivity().startActivity(it);

		}
	}

	/*
	 * Function to load an image using picasso library with a circular transform
	 */
	private void loadProfilePic(String url, ImageView imageView) {

		// The activity tag lets Picasso pause or cancel all requests made for this activity
		// together; an empty URL skips the network and shows the default picture.
		if (url.length() > 0) {
			Picasso.with(getActivity()).load(url).tag(getActivity())
					.transform(new CircleTransform())
					.placeholder(R.drawable.user_big).error(R.drawable.user_big)
					.into(imageView);
		} else
			imageView.setImageResource(R.drawable.user_big);
	}

	/**
	 * Crops a bitmap to its centred square and paints it as a circle for Picasso.
	 */
	public class CircleTransform implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			// Centre crop, for example: a 200×100 source gives size 100, x = 50 and y = 0, so the
			// middle 100×100 square is kept.
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap can return the source itself when nothing is cropped; Picasso expects a
			// transformation to recycle the source only when it returns a different bitmap.
			if (squaredBitmap != source) {
				source.recycle();
			}

			Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			BitmapShader shader = new BitmapShader(squaredBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);

			// With size 100 the circle is centred at (50, 50) with radius 50, touching all four
			// edges; the corners of the new bitmap are left unpainted.
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);

			squaredBitmap.recycle();
			return bitmap;
		}

		@Override
		public String key() {
			// Picasso uses this key as part of its cache keys, so it must change if the
			// transformation's output ever changes.
			return "circle";
		}
	}

	/*
	 * Function onRefresh activated when user swipes the screen to refresh the
	 * list
	 */
	@Override
	public void onRefresh() {

		try {
			// The spinner is switched off again in onResult when any reply arrives.
			mSwipeRefreshLayout.setRefreshing(true);
			aroundMeTask();
		} catch (Exception da) {
		}

	}

	/*
	 * fetch information by passing member details to server
	 */
	private void aroundMeTask() {
		try {
			if (request == null)
				request = new NetworkRequestClass(this, mContext);

			// When offline, the empty state is shown and the loader hidden right away, because no
			// reply will come to end them.
			if (MyUtils.isNetworkAvailable(mContext)) {
				new FetchAroundMe().execute();
			} else {
				aroundmegrid.setVisibility(View.GONE);
				empty_layout.setVisibility(View.VISIBLE);
				textViewYaarri.setText("No active profiles, try later!");

				avi.hide();
				MyUtils.showMsgDialog(mContext,
						"We've lost our connection. Please check your internet.");
			}

		} catch (Exception da) {
		}

	}

	/*
	 * AsyncTask to fetch information to make post request
	 */
	public class FetchAroundMe extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Builds the request body off the main thread; a failure returns null, and onPostExecute
		 * still posts that null body.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				return MyUtils.newFetchAroundMe(mContext);
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject mainObj) {
			// Runs on the main thread. The "around_me_result" tag passed below is what onResult
			// matches to treat the reply as this list.
			super.onPostExecute(mainObj);
			/*
			 * parameters are url that contains server address
			 */

			request.makeJsonPostRequest("https://" + MyUtils.BASE_URL
					+ "ArroundMe", false, mainObj, "around_me_result");

		}

	}

	/*
	 * activated on receiveing response from server as string
	 */
	@Override
	public void onResult(String result, String requestCode) {
		try {

			// Stored before any branching so the timer's onFinish can parse it when this call only
			// raises flagLoading.
			resultData = result;
			Log.e("around me result", "++++++++" + resultData);
			// if the loader is available or not, stop the loader
			try {
				// The refresh spinner stops for every reply, whatever its request code.
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			if (requestCode.equalsIgnoreCase("around_me_result")) {
				// Same handshake as the timer: if the timer has already finished, render now;
				// otherwise only mark the reply as arrived.
				if (flagLoading) {
					aroundmegrid.setVisibility(View.VISIBLE);
					nearby_text.setVisibility(View.GONE);
					avi.hide();
					if (!result.contains("NETWORK_UNAVAILABLE")) {
						if (result != null) {
							if (requestCode.equalsIgnoreCase("around_me_result")) {
								try {
									JSONObject results = new JSONObject(
											result);
									// Same success codes and parsing as in the timer's onFinish,
									// so the two paths must be changed together.
									if (results.get("responseCode")
											.equals("0000")
											|| results
													.get("responseCode")
													.equals("00")) {
										dataList.clear();
										isLoaded = true;
										JSONArray data = results
												.getJSONArray("aroundMeProfileList");
										for (int i = 0; i < data.length(); i++) {

											JSONObject dataObj = data
													.getJSONObject(i);

											JSONObject profileData = dataObj
													.getJSONObject("profile");
											dataList.add(dataObj
													.getJSONObject("profile"));
										}

										// checks if data is available in list
										// and changes visibility
										if (dataList.size() > 0) {
											adapter.notifyDataSetChanged();
											empty_layout
													.setVisibility(View.GONE);
										} else {
											empty_layout
													.setVisibility(View.VISIBLE);

											textViewYaarri
													.setText("No active profiles, try later!");
										}

									} else {

										MyUtils.showMsgDialog(getActivity(),
												results.get("responseMessage")
														.toString());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(mContext, "Something went wrong",
									Toast.LENGTH_SHORT).show();
						}
					} else {

						Toast.makeText(mContext, "No network available!",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					flagLoading = true;
				}
			} else {
				// Any other request code takes the failure path: the list is hidden, the empty
				// text is shown, and a connection dialog appears when the text contains
				// NoConnectionError.
				aroundmegrid.setVisibility(View.GONE);
				avi.hide();
				nearby_text.setVisibility(View.GONE);
				textViewYaarri.setText("No active profiles, try later!");
				empty_layout.setVisibility(View.VISIBLE);
				if (result.contains("NoConnectionError")) {
					MyUtils.showMsgDialog(
							mContext,
							"We've lost our connection. Please check your internet.");

				}

			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

}

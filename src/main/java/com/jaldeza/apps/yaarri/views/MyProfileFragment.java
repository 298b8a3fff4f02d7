/*
 * Shows the signed-in user's own profile and plays their recorded voice clip. onCreateView binds
 * the views, then posts a profile fetch through NetworkRequestClass with this fragment as the
 * VolleyResponse callback. onResult parses the reply, caches it, fills the text, tag and image
 * views, records whether the stored preference changed, and sets playUrl. The play row drives a
 * shared MediaPlayer through playAudio, onPrepared, completion or pauseVoice, and onError. onPause
 * releases the player. The three button rows (play, stop, loading) are switched so that one of
 * them is visible at a time.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.EditProfileActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.squareup.picasso.Transformation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own player-prepared, player-error and network-response listener, so this instance is
 * handed to both the MediaPlayer and NetworkRequestClass.
 */
public class MyProfileFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, VolleyResponse{

	/**
	 * Becomes true the first time setUserVisibleHint reports the fragment visible, and stays true
	 * afterwards.
	 */
	boolean hasBeenVisible = false;
	private String TAG = "MyProfileFragment";
	private User u = new User();
	private LinearLayout playbtncontainer,stopbtncontainer,loadingcontainer;
	private TextView aboutTxt,preferenceFld,workedutxt;
	LinearLayout ll_workdedu,about_layout;
	private EditText nameFld,hereForFld, locationFld;
	private ImageView playBtn;
	private TextView profileName,profileDesc,notificationcount;
	FrameLayout editBtn;
	private CircleImageView profileImg;
	private Spinner hereforSpinner, genderSpinner,preferenceSpinner;
	private ArrayAdapter<CharSequence> hereforspinneradapter,genderspinneradapter,preferencespinneradapter;
	private RelativeLayout rootLayout;
	/**
	 * Created lazily in playAudio and set back to null in onPause and when the media server dies,
	 * so a null value means the next play builds a fresh player.
	 */
	private MediaPlayer mp ;
	private boolean isPlayingAudio = false;
	/**
	 * Stays empty until a successful profile reply supplies voiceURL; the play click checks its
	 * length before trying to play.
	 */
	private String playUrl = "";

	private ProgressDialog dialog;

	private ImageView searchbtn,notificationbtn;

	private String userID, userPhoneNumber;

	NetworkRequestClass request;
	/**
	 * Assigned in onAttach, which runs before onCreateView, where it is used for preferences, the
	 * request and the layout inflater.
	 */
	private Context mContext;
	SharedPreferences pref;
	TextView relationship;
	private ScrollView contianer;
	private TagFlowLayout mFlowLayout;
	LayoutInflater mInflater;
	/**
	 * Holds the capitalised interest tags that the flow layout adapter renders.
	 */
	ArrayList<String> mValss;
	LinearLayout intrest_lay;
	

	public static MyProfileFragment newInstance() {

		MyProfileFragment fragment = new MyProfileFragment();
		return fragment;
	}

	public MyProfileFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host activity as the context for preferences, toasts, the audio service and
		// network calls made later.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);				
		// Views are bound before the fetch is sent, because onResult writes into them when the
		// reply arrives.
		setViews(rootView);
		setListeners();

		userID = MyUtils.getUserid(getActivity());
		
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// onResult receives replies from this request, each tagged with the response code passed
		// to makeJsonPostRequest.
		request = new NetworkRequestClass(this, mContext);
		
		intrest_lay=(LinearLayout) rootView.findViewById(R.id.intrest_lay);
		editBtn=(FrameLayout) rootView.findViewById(R.id.editbtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte=new Intent(getActivity(), EditProfileActivity.class);
				getActivity().startActivity(inte);	
				try{
					TrackerData.setGAEvent(mContext, "ui_action", "button_press", "edit_button",
							(long) 1);
				}catch(Exception ex){
					Crashlytics.logException(ex);
				}
			}
		});

		// Without a network the fetch is skipped and only a message dialog appears, so the scroll
		// container stays hidden.
		if(MyUtils.isNetworkAvailable(getActivity())){
			if(request!= null){
				try{
					// POSTs the body from MyUtils.newFetchProfile for userID;
					// RESPONSE_CODE_FETCH_PROFILE is the tag onResult matches on.
					request.makeJsonPostRequest("https://"+MyUtils.BASE_URL+"Profile", 
							true, MyUtils.newFetchProfile(mContext,userID), 
							MyUtils.RESPONSE_CODE_FETCH_PROFILE);
				}catch(Exception e){
					Crashlytics.logException(e);
				}
			}else{
				request = new NetworkRequestClass(this, mContext);
				try{
					request.makeJsonPostRequest("https://"+MyUtils.BASE_URL+"Profile", 
							true, MyUtils.newFetchProfile(mContext,userID), MyUtils.RESPONSE_CODE_FETCH_PROFILE);
				}catch(Exception ex){
					Crashlytics.logException(ex);
				}

			}
		}else{
			MyUtils.showMsgDialog(getActivity(), getString(R.string.no_internet_message));
		}


		return rootView;		
	}

	@Override
	public void onStart() {
		super.onStart();
		try{
			TrackerData.setGAScreenName(getActivity(), "User profile screen.");
		}catch(Exception ex){
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	

	}

	private void setViews(View rootView){
		contianer=(ScrollView) rootView.findViewById(R.id.scrollView1);
		// Hidden until onResult gets a success code, so a failed or missing reply never shows
		// empty fields.
		contianer.setVisibility(View.GONE);
		mValss = new ArrayList<String>();
		mFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout);
        mInflater = LayoutInflater.from(mContext);
        mFlowLayout.setEnabled(false);
		profileImg = (CircleImageView) rootView.findViewById(R.id.imgProfile);
		aboutTxt = (TextView) rootView.findViewById(R.id.abouttxt);
		preferenceFld = (TextView) rootView.findViewById(R.id.preferenceFld);
		ll_workdedu=(LinearLayout) rootView.findViewById(R.id.ll_workdedu);
		about_layout=(LinearLayout) rootView.findViewById(R.id.about_layout);
		workedutxt = (TextView) rootView.findViewById(R.id.workedutxt);
		relationship = (TextView) rootView.findViewById(R.id.relationship);
		genderSpinner = (Spinner) rootView.findViewById(R.id.genderSpinner);
		preferenceSpinner= (Spinner) rootView.findViewById(R.id.preferenceSpinner);
		profileName = (TextView) rootView.findViewById(R.id.profileName);	
		profileDesc=(TextView) rootView.findViewById(R.id.profileDesc);

		playbtncontainer=(LinearLayout) rootView.findViewById(R.id.playbtncontainer);
		stopbtncontainer=(LinearLayout) rootView.findViewById(R.id.stopbtncontainer);
		stopbtncontainer.setVisibility(View.GONE);
		loadingcontainer=(LinearLayout) rootView.findViewById(R.id.loadingcontainer);
		loadingcontainer.setVisibility(View.GONE);
		playbtncontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty playUrl means no voiceURL has arrived yet or the server sent an empty
				// one, so a dialog is shown instead of playing.
				if(playUrl.length() >0 ){
					AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Music stream volume below 5 only triggers a warning toast; playback still
					// goes ahead.
					if(currentVolume < 5){
						Toast t = Toast.makeText(mContext, "Please increase volume level to listen recording", Toast.LENGTH_LONG);
						t.show();
					}
					// Play and stop are both hidden while the clip loads; onPrepared later shows
					// stop and hides loading.
					playbtncontainer.setVisibility(View.GONE);
					stopbtncontainer.setVisibility(View.GONE);
					loadingcontainer.setVisibility(View.VISIBLE);
					playAudio(playUrl);
				}else{
					MyUtils.showMsgDialog(getActivity(), "You have not recorded your voice yet or Your voice has been sent for moderation.");
				}
				try{
					TrackerData.setGAEvent(mContext, "ui_action", "button_press", "play_button",
							(long) 1);
				}catch(Exception ex){
					Crashlytics.logException(ex);
				}
			}
		});
		stopbtncontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopbtncontainer.setVisibility(View.GONE);
				playbtncontainer.setVisibility(View.VISIBLE);
				// Pauses rather than stops the player and resets the rows, so play is visible
				// afterwards.
				pauseVoice();
				try{
					TrackerData.setGAEvent(mContext, "ui_action", "button_press", "stop_button",
							(long) 1);
				}catch(Exception ex){
					Crashlytics.logException(ex);
				}
			}
		});
	}

	@Override
	public void onResult(String result, String responseCode) {
		Log.d(TAG, result);

		// Only replies to the profile fetch with a non-null body are handled; anything else is
		// ignored.
		if(responseCode == MyUtils.RESPONSE_CODE_FETCH_PROFILE && result !=  null){
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Success means responseCode "0000" or "00"; any other code shows responseMessage
				// in a dialog and leaves the views hidden.
				if(jsonObj.get("responseCode").equals("0000") || jsonObj.get("responseCode").equals("00")){
					contianer.setVisibility(View.VISIBLE);
					// On success, a local broadcast with action PROFILEUPDATE tells in-app
					// receivers that the profile was refreshed.
					Intent intent = new Intent("PROFILEUPDATE");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					SharedPreferences userPref = getActivity().getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = userPref.edit();
					// The whole reply is cached as text under USER_DATA in Yaarri_Preferences,
					// replacing the previous copy.
					ed.putString("USER_DATA",jsonObj.toString());
					ed.commit();
					JSONObject profile = jsonObj.getJSONObject("profile");
					try{
						// A value must be longer than one character to show. For example, "a"
						// hides the row, while "music lover" is shown as "Music lover" with only
						// its first letter capitalised.
						if(profile.optString("about")!=null && profile.optString("about").length()>1 && !profile.optString("about").equalsIgnoreCase("")){
						about_layout.setVisibility(View.VISIBLE);
						aboutTxt.setText(profile.optString("about").substring(0, 1).toUpperCase() + profile.optString("about").substring(1));
					}else{
						about_layout.setVisibility(View.GONE);
					}
					if(profile.optString("workEdu")!=null && profile.optString("workEdu").length()>1 && !profile.optString("workEdu").equalsIgnoreCase("")){
						ll_workdedu.setVisibility(View.VISIBLE);
						workedutxt.setText(profile.optString("workEdu").substring(0, 1).toUpperCase() + profile.optString("workEdu").substring(1));
					}else{
						ll_workdedu.setVisibility(View.GONE);
					}
					// A missing or one-character relationship falls back to the text "Single".
					if(profile.optString("relationship")!=null && profile.optString("relationship").length()>1 && !profile.optString("relationship").equalsIgnoreCase("")){
						relationship.setText(profile.optString("relationship").substring(0, 1).toUpperCase() + profile.optString("relationship").substring(1));
					}else{
						relationship.setText("Single");
					}
					
					}catch(Exception ex){
					}
					try{
					// Interests need more than two characters overall. They are split on commas
					// without trimming, and pieces of one character or fewer are dropped. For
					// example, "music,art,x" gives the tags "Music" and "Art", and " art" keeps
					// its leading space. If the key is missing, getString throws and the empty
					// catch below leaves the interests row visible but empty.
					if(profile.getString("interest").length()>2){
						try{
						String[] Interest=profile.getString("interest").split(",");
						for(int i=0;i<Interest.length;i++){
							if(Interest[i].length()>1){
							mValss.add(Interest[i].substring(0, 1).toUpperCase() + Interest[i].substring(1));
						}
						}
						}catch(Exception ex){
							Crashlytics.logException(ex);
						}
						 // The adapter reads mValss, so the tags must be collected before it is
						 // set.
						 mFlowLayout.setAdapter(new TagAdapter<String>(mValss)
				            {
				                @Override
				                public View getView(FlowLayout parent, int position, String s)
				                {
				                    TextView tv = (TextView) mInflater.inflate(R.layout.text_interests,
				                            mFlowLayout, false);
				                    tv.setText(s);
				                    return tv;
				                } 
				                @Override
				                public boolean setSelected(int position, String items)
				                {
				                	return true;
				                }
				            });
				            
					}else{
						intrest_lay.setVisibility(View.GONE);
					}

				}catch(Exception ex){
					
				}



					// From here on, getString throws on any missing key. The outer catch then
					// skips every later step, so for example playUrl and the image stay unset if
					// userName is absent.
					profileName.setText(profile.getString("userName").substring(0, 1).toUpperCase()+profile.getString("userName").substring(1));
					preferenceFld.setText(profile.getString("preference"));
					// updateFlag records whether the preference changed. With nothing stored, the
					// server value is saved and the flag is false. A value that differs ignoring
					// case is saved and the flag is true. For example, stored "Women" against
					// server "women" counts as equal, so the flag is false and the stored text is
					// kept.
					if(pref.getString("preference", "").equals("")){
						pref.edit().putString("preference",profile.getString("preference")).commit();
						pref.edit().putBoolean("updateFlag",false).commit();
					}else{
						if(!pref.getString("preference", "").equalsIgnoreCase(profile.getString("preference"))){
							pref.edit().putString("preference",profile.getString("preference")).commit();
							pref.edit().putBoolean("updateFlag",true).commit();
						}else{
							pref.edit().putBoolean("updateFlag",false).commit();
						}
					}

					userPhoneNumber = profile.getString("mobileNumber");					
					playUrl = profile.getString("voiceURL");
					String gender="Male";
					// Female ("F" exactly) uses cartoon and every other gender code uses
					// cartoon_male; this drawable is the placeholder for every image path below.
					int imaGender=R.drawable.cartoon;
					if(profile.getString("gender").equals("F")){
						gender="Female";
						imaGender=R.drawable.cartoon;
					}else{
						imaGender=R.drawable.cartoon_male;
					}

					// This local pref shadows the field, so IMAGE_TYPE is read from
					// Yaarri_Preferences rather than the default preferences.
					if(profile.getString("profilePic").length()>0){
						SharedPreferences pref = getActivity().getSharedPreferences(
								"Yaarri_Preferences", Context.MODE_PRIVATE);

					if(pref.contains("IMAGE_TYPE")){
						// IMAGE_TYPE "Default" shows the gender placeholder without downloading.
						// Any other value, or no value at all, loads profilePic with Universal
						// Image Loader.
						if(pref.getString("IMAGE_TYPE","").equalsIgnoreCase("Default")){

							profileImg.setImageResource(imaGender);

						}else{	
							try{

								// The placeholder covers loading, an empty URI and failure.
								// Results are cached in memory and on disk, and RGB_565 uses 2
								// bytes per pixel instead of the 4 bytes of ARGB_8888.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
						        .showImageForEmptyUri(imaGender)
						        .showImageOnFail(imaGender)
						        .showImageOnLoading(imaGender)
						        .cacheOnDisk(true)
						        .cacheInMemory(true)
						        .considerExifParams(true)
						        .bitmapConfig(Bitmap.Config.RGB_565)
						        .build();
								

								ImageLoader.getInstance().displayImage(profile.getString("profilePic"), profileImg, options);		
							}catch(Exception e){
							}
						}
					}else{			
						try{
							
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(imaGender)
							.showImageOnFail(imaGender)
							.showImageOnLoading(imaGender)
							.cacheOnDisk(true)
							.cacheInMemory(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();


							ImageLoader.getInstance().displayImage(profile.getString("profilePic"), profileImg, options);	
						}catch(Exception e){
						}
					}
					}else{
						profileImg.setImageResource(imaGender);

					}

					// Builds "age • gender • Location" with the HTML bullet entity. For example,
					// age "24", gender "F" and location "paris" give "24 • Female • Paris".
					profileDesc.setText(Html.fromHtml(profile.getString("age")+" &#8226; "+gender+" &#8226; "+profile.getString("location").substring(0, 1).toUpperCase()+profile.getString("location").substring(1)));



					u.setName(profile.getString("userName"));
					u.setUserId(userID);			
					u.setAge(profile.getString("age"));					
					u.setGender(profile.getString("gender"));
					// The model takes its location from the "city" key, while the description line
					// above uses "location".
					u.setLocation(profile.getString("city"));
					u.setImgUrl(profile.getString("profilePic"));

				}else{
					MyUtils.showMsgDialog(getActivity(), jsonObj.get("responseMessage").toString() );
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}
	/**
	 * Picasso Transformation that centre-crops the bitmap to a square of its shorter side and
	 * paints it as a circle through a clamped BitmapShader.
	 */
	public class CircleTransform implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());

			// Offsets centre the crop. For example, a 200×100 source gives size 100, x 50 and y 0.
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap can return the source itself when the crop covers the whole image, so
			// the source is recycled only when a new bitmap was made.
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

			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);

			// The square copy is no longer needed once the circle has been drawn into the new
			// bitmap.
			squaredBitmap.recycle();
			return bitmap;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell this transformation's cached results apart from
			// others.
			return "circle";
		}
	}


	/**
	 * Reuses the existing player after reset (valid in any state, also after an error reset it),
	 * otherwise creates one. Preparing is
	 * asynchronous and onPrepared starts playback. Any failure is swallowed, leaving the loading
	 * row visible.
	 */
	private void playAudio(String musicUrl) {
		Uri myUri = Uri.parse(musicUrl);

		try {
			if(mp == null){
				mp = new MediaPlayer();
			}else{
				mp.reset();
			}
			mp.setDataSource(getActivity(), myUri);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);
			mp.prepareAsync();
			// When the clip ends, the play row comes back and pauseVoice hides the loading row.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopbtncontainer.setVisibility(View.GONE);
					playbtncontainer.setVisibility(View.VISIBLE);
					try{
						pauseVoice();
					}catch(Exception ex){
					}
				}
			});

		} catch (Throwable t) {

		}
	}

	/**
	 * Used by the stop button and by completion; when mp is null, only the row visibility changes.
	 */
	public void pauseVoice() {
		if(mp!=null){
			mp.pause();
		} 
		playbtncontainer.setVisibility(View.VISIBLE);
		stopbtncontainer.setVisibility(View.GONE);
		loadingcontainer.setVisibility(View.GONE);
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops and releases the player whenever the fragment pauses, so audio does not
			// continue in the background; any exception from stop is caught and printed.
			if(mp!=null){
				mp.stop();
				mp.release();
				// a released player cannot be reused, so a new one is created on next play
				mp = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// If the media server died, loading is retried with a new player. Any other error returns
		// the player to idle and restores the play button. Returning false makes the player call
		// its completion listener.
		if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			mp.reset();
			playbtncontainer.setVisibility(View.VISIBLE);
			stopbtncontainer.setVisibility(View.GONE);
			loadingcontainer.setVisibility(View.GONE);
		} else {
			// A player whose media server died is released and a new one loads the recording.
			mp.release();
			// The parameter mp shadows the field, so this.mp is cleared explicitly so that
			// playAudio creates a new player.
			this.mp = null;
			playAudio(playUrl);
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called once asynchronous preparation finishes; starts playback and swaps the loading row
		// for the stop row.
		mp.start();
		stopbtncontainer.setVisibility(View.VISIBLE);
		loadingcontainer.setVisibility(View.GONE);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !hasBeenVisible) {
			hasBeenVisible = true;

		}
	}

	/**
	 * Has no body; listeners are attached in setViews and onCreateView instead.
	 */
	private void setListeners() {
	
	
	}
}

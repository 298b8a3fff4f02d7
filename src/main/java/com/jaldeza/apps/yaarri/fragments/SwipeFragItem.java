/*
 * Shows one profile card in a swipeable set and wires its controls: like, favourite, rate, call,
 * chat, profile view and voice playback. It expects setSwipeFragItem to supply the FeaturedProfile
 * and a shared JSON list before the view is built. The JSON object it reads is picked by the "pos"
 * argument, and onAttach supplies the context that initItems and every listener use. Server
 * actions go out through one NetworkRequestClass and come back in onResult, keyed by response
 * code, which updates the card and the local DBAdapter and DataBaseAdapter records. Voice playback
 * drives the shared MediaPlayerYaarri through the Player task and the pausePlay listener, with the
 * playPause and intialStage flags holding its state between taps.
 */
package com.jaldeza.apps.yaarri.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.MediaPlayerYaarri;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.model.FeaturedProfile;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.DataBaseAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.Permissions;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

import like.LikeButton;
import like.OnLikeListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.calrilix.androidclient.chat.ChatWindow;

@SuppressWarnings("ALL")
public class SwipeFragItem extends Fragment implements OnLikeListener, VolleyResponse {

    /**
     * True when the profile's chat status is not "LOGIN"; the chat button then shows a toast
     * warning of delayed replies before opening the chat screen.
     */
    boolean flagShowChatMessage = false;
    /**
     * Index of this card's object in dataList, read from the "pos" argument in initItems; also
     * sent as "INDEX" to the profile screen and saved as "previous" when playback is toggled.
     */
    int position;
    /**
     * Background drawable of the top card area, fetched in the palette callback or in the
     * no-picture branch; it stays null until one of those runs, which is why onLoadingStarted
     * checks it before tinting.
     */
    GradientDrawable bgShape;
    /**
     * Local store for favourites and like status and count; opened in initItems and read again in
     * onResume and onResult.
     */
    DBAdapter dbAdapter;
    /**
     * Local store of users already rated; a hit disables the card's rating bar in initItems and
     * onResume.
     */
    DataBaseAdapter dataBaseAdapter;
    LikeButton favBtn;
    public FrameLayout msgIcon, callIcon,viewProfileBtn,audiolayout;
    public ImageView messageImage, callImage,loveMeterImageView,onlinestatus,swipeVerifyImage,playicon;
    Context mContext;
    public TextView profilename,audioText,about;
    /**
     * Drawable chosen from the profile's gender in initItems and used as the placeholder,
     * empty-URI and failure image for the profile picture.
     */
    int defaultImg;
    FeaturedProfile currentProfile;
    public CircleImageView pp;
    /**
     * Rounded star value from whichever rating bar last changed; sent with the Rating request. For
     * example a 3.5-star touch gives Math.round(3.5) = 4.
     */
    private int ratingPoint;
    TextView loc, age, sex,rateFld,loc_point;
    RelativeLayout relativeTop;
    private ProgressBar poke_progress;
    public ProgressBar smallLoader;
    /**
     * Shared request sender; this fragment is passed as its VolleyResponse, so every reply reaches
     * onResult with the code given on the call.
     */
    NetworkRequestClass request ;
    LinearLayout linear_name;
    LikeButton like_unlike_image;

    // Audio Play Pause
    public MediaPlayerYaarri mediaPlayer ;
    /**
     * Capitalised interests of the profile on this card, filled in initItems and compared with
     * userInterstList for the love meter.
     */
    private ArrayList<String> mValss;
    TextView rateingBtn,frameLayoutpoke,likeNum;
    /**
     * Capitalised interests of the signed-in user, parsed from the stored USER_DATA in
     * onCreateView.
     */
    private ArrayList<String> userInterstList;
    /**
     * True while the audio control shows "Stop"; the next tap pauses instead of starting.
     */
    private boolean playPause;
    /**
     * True while the shared player has no prepared source, so the next Play runs a new Player
     * task; the prepared callback clears it, and completion, cancel and the error path set it
     * again.
     */
    private boolean intialStage = true;
    /**
     * Set from the local favourites table; turns the favourite button on at load time.
     */
    private boolean checkIsFav = false;
    /**
     * Whether this profile is already in the rated-users store; true disables the rating bar.
     */
    boolean isRated;
    private boolean isPlayingAudio = false;
    /**
     * Copy of this profile built in initItems from currentProfile and the JSON object; saved to
     * the favourites table when the server confirms FAVOURITE.
     */
    private User user = new User();
    private RatingBar ratingBar;
    /**
     * List of raw profile objects shared with the caller; only the entry at position is read here.
     */
    ArrayList<JSONObject> dataList;
    /**
     * Login type from the default preferences; "Guest" hides the favourite button and sends most
     * actions to the create-profile popup instead.
     */
    String loginType = "";

    /**
     * Only passes the hint to the base class; visibility changes have no effect on this card.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so the card's
     * data comes from setSwipeFragItem instead.
     */
    public SwipeFragItem() {
        // Empty constructor
    }

    /**
     * Stores the card's profile and the shared list. The MediaPlayer argument is not kept;
     * playback uses the shared MediaPlayerYaarri instance fetched in initItems.
     */
    public void setSwipeFragItem(FeaturedProfile mCards, ArrayList<JSONObject> dataList, MediaPlayer mediaPlayer) {

        this.currentProfile = mCards;
        this.dataList = dataList;


        // Both interest lists start empty on each call, so initItems and onCreateView only add
        // this card's entries.
        userInterstList = new ArrayList<>();
        mValss = new ArrayList<>();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.swipe_list_item, container, false);

        try {
             /* Get User Data */
            String userData = getActivity().getSharedPreferences("Yaarri_Preferences", 0).getString("USER_DATA", null);
            if (userData != null) {
                try {
                    JSONObject userJson = new JSONObject(userData);
                    // getJSONObject throws when "profile" is missing; the JSONException catch
                    // below then skips the interests.
                    JSONObject profileObj = userJson.getJSONObject("profile");

                    try {
                        // getString throws when "interest" is absent, landing in the empty catch,
                        // so the user's list simply stays empty.
                        profileObj.getString("interest");
                        // The whole interest string must be longer than 2 characters. Entries of 1
                        // character or less are skipped. Entries are trimmed as the profile's are,
                        // so "music, travel" gives "Music" and "Travel".
                        if (profileObj.getString("interest").length() > 2) {
                            try {
                                String[] itemsIn = profileObj.getString("interest").split(",");

                                for (int i = 0; i < itemsIn.length; i++) {

                                    // The length test runs on the untrimmed entry, so " a" (two
                                    // characters) passes and becomes "A", while "" and single
                                    // characters are dropped; an entry that trims to nothing
                                    // throws here and the catch ends the loop.
                                    if (itemsIn[i].length() > 1) {
                                        String interest = itemsIn[i].trim().substring(0, 1).toUpperCase() + itemsIn[i].trim().substring(1);
                                        userInterstList.add(interest);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    } catch (Exception e) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // mContext is set in onAttach, which runs before onCreateView, so the default
            // preferences are reachable here.
            loginType = PreferenceManager.getDefaultSharedPreferences(mContext).getString("LoginType", "");

            // Any exception inside initItems is caught below, so the view is still returned even
            // if only part of the card was filled and wired.
            initItems(view);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // The root must be focusable and focused to receive key events, otherwise the back-key
        // listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled so one back press acts once; returning true stops the
                // host from also handling it.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Pops this fragment, finishes the host activity and starts a new
                    // MainActivity.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    try {
                        // menu1 is static, so it is shown again even though act is not used; a
                        // host that is not a MainActivity throws on the cast and the empty catch
                        // skips the call. initItems hides the same menu.
                        MainActivity act = (MainActivity) mContext;
                        MainActivity.menu1.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }


    @Override
    public void liked(LikeButton likeButton) {

        // Both LikeButtons on the card use this listener; the view id decides whether the
        // favourite or the like request is sent.
        switch (likeButton.getId()) {
            case R.id.favbtnicon:

                // Guests get the create-profile popup and no request is sent.
                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }

                try {
                    // Sends a FAVOURITE request; the reply is handled in onResult under
                    // RESPONSE_CODE_FAVOURITE, which adds the user to the local favourites table.
                    String url = "https://" + MyUtils.BASE_URL + MyUtils.FAVOURITES;
                    JSONObject jsonObject = MyUtils.favouriteFriend(getActivity()
                            .getApplicationContext(), currentProfile.getUserID(),
                            "FAVOURITE");
                    request.makeJsonPostRequest(url, false, jsonObject, MyUtils.RESPONSE_CODE_FAVOURITE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }
                // Remembers which card was acted on; clickedPosition starts at 999 until a
                // favourite action sets it.
                clickedPosition = position;
                break;

            case R.id.like_unlike_image:
                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }

                try {
                    // The text toggle is disabled until onResult gets a non-null reply, so it
                    // cannot send a second request while one is pending.
                    frameLayoutpoke.setEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The progress bar shown here is hidden at the start of onResult for any reply
                // code.
                if (MyUtils.isNetworkAvailable(getActivity())) {
                    poke_progress.setVisibility(View.VISIBLE);
                    // request is normally created in initItems; this branch builds a new one if it
                    // is null.
                    if (request != null) {
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else {
                        request = new NetworkRequestClass(SwipeFragItem.this, getActivity());
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } else {
                    MyUtils.showMsgDialog(getActivity(), "We've lost our connection. Please check your internet.");
                }
                try {
                    // The analytics event is recorded whether or not a request was sent.
                    TrackerData.setGAEvent(getActivity(), "ui_action", "button_press", "like_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;
        }
    }

    /**
     * Mirrors liked with "UNFAVOURITE" and "UNLIKE". For the favourite button the local record is
     * deleted before the request, so it is gone even if the server call fails.
     */
    @Override
    public void unLiked(LikeButton likeButton) {

        switch (likeButton.getId()) {
            case R.id.favbtnicon:
                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }

                // Deletes the local favourite at once; onResult deletes it again when the server
                // confirms.
                dbAdapter.deleteFav(currentProfile.getUserID());
                clickedPosition = position;
                try {
                    String url = "https://" + MyUtils.BASE_URL + MyUtils.FAVOURITES;
                    JSONObject jsonObject = MyUtils.favouriteFriend(getActivity()
                            .getApplicationContext(), currentProfile.getUserID(),
                            "UNFAVOURITE");
                    request.makeJsonPostRequest(url, false, jsonObject, MyUtils.RESPONSE_CODE_FAVOURITE);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }
                break;

            case R.id.like_unlike_image:

                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }

                try {
                    // Disabled until onResult re-enables it on a non-null reply.
                    frameLayoutpoke.setEnabled(false);
                } catch (Exception e) {

                }
                if (MyUtils.isNetworkAvailable(getActivity())) {
                    poke_progress.setVisibility(View.VISIBLE);
                    if (request != null) {
                        try {
                            // Sends UNLIKE; onResult matches the reply message and decrements the
                            // count.
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "UNLIKE"), MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else {
                        request = new NetworkRequestClass(SwipeFragItem.this, getActivity());
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "UNLIKE"), MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } else {
                    MyUtils.showMsgDialog(getActivity(), "We've lost our connection. Please check your internet.");
                }
                try {
                    // The same "like_button" analytics label is used for both like and unlike.
                    TrackerData.setGAEvent(getActivity(), "ui_action", "button_press", "like_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;
        }
    }

    /**
     * Stores the host activity as the context used by listeners, dialogs and intents; onCreateView
     * needs it for the default preferences.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Looks up and fills every card view, sets the listeners, and loads the picture and the love
     * meter; it needs currentProfile, dataList, mContext and the "pos" argument already set.
     */
    private void initItems(View rootView) {

        try {
            // The shared player is reset so any playback from another card stops and the player is
            // idle, which setDataSource in Player needs.
            mediaPlayer = MediaPlayerYaarri.getInstance();
            mediaPlayer.reset();
        } catch (Exception e) {

        }
        try {
            // Hides the static menu1 while the card is shown; the back-key handler makes it
            // visible again.
            MainActivity act = (MainActivity) mContext;
            MainActivity.menu1.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        loveMeterImageView = (ImageView) rootView.findViewById(R.id.loveMeterImageView);
        loveMeterImageView.setImageResource(R.drawable.love_meter);
        loveMeterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyUtils.showMsgDialog(mContext, getString(R.string.love_meter));
            }
        });
        swipeVerifyImage = (ImageView) rootView.findViewById(R.id.swipeImageView);
        rateingBtn = (TextView) rootView.findViewById(R.id.rateingbtn);
        rateFld = (TextView) rootView.findViewById(R.id.rateFld);
        poke_progress = (ProgressBar) rootView.findViewById(R.id.poke_progress);
        // This fragment receives the replies, so all request codes end up in onResult.
        request = new NetworkRequestClass(this, getActivity());
        like_unlike_image = (LikeButton) rootView.findViewById(R.id.like_unlike_image);
        like_unlike_image.setOnLikeListener(this);
        likeNum = (TextView) rootView.findViewById(R.id.like_num);
        frameLayoutpoke = (TextView) rootView.findViewById(R.id.frameLayoutpoke);
        // The text toggle is hidden but still kept in step with the like state, and its text picks
        // LIKE or UNLIKE when clicked.
        frameLayoutpoke.setVisibility(View.GONE);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar1);
        relativeTop = (RelativeLayout) rootView.findViewById(R.id.relative_top_card);
        messageImage = (ImageView) rootView.findViewById(R.id.message_image);
        callImage = (ImageView) rootView.findViewById(R.id.call_image);
        loc_point = (TextView) rootView.findViewById(R.id.loc_point);

        age = (TextView) rootView.findViewById(R.id.age);

        // A one-pixel black shadow keeps white text readable over the picture-tinted background;
        // the same is applied to sex, loc and profilename.
        age.setShadowLayer(1, 0, 0, Color.BLACK);

        sex = (TextView) rootView.findViewById(R.id.sex);

        sex.setShadowLayer(1, 0, 0, Color.BLACK);

        loc = (TextView) rootView.findViewById(R.id.loc);
        loc.setShadowLayer(1, 0, 0, Color.BLACK);

        // The verification badge is hidden only when the profile used neither Facebook nor Google
        // to sign in.
        if (currentProfile.getLoginViaFacebook().equalsIgnoreCase("No") && currentProfile.getLoginViaGoogle().equalsIgnoreCase("No")) {
            swipeVerifyImage.setVisibility(View.GONE);
        }

        onlinestatus = (ImageView) rootView.findViewById(R.id.onlinestatus);
        favBtn = (LikeButton) rootView.findViewById(R.id.favbtnicon);
        favBtn.setOnLikeListener(this);
        // Guests cannot set favourites, so the button is hidden.
        if (loginType.equalsIgnoreCase("Guest")) {
            favBtn.setVisibility(View.GONE);
        }
        dbAdapter = new DBAdapter(mContext);
        // Both stores are opened here and not closed in this class.
        dbAdapter.openDatabase();

        dataBaseAdapter = new DataBaseAdapter(getActivity());
        dataBaseAdapter.open();

        // A profile the user already rated gets a disabled rating bar, so it cannot be rated again
        // from the card.
        isRated = dataBaseAdapter.getRatingIds(currentProfile.getUserID());
        if (isRated == true) {
            ratingBar.setEnabled(false);
        } else {
            ratingBar.setEnabled(true);
        }
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when "pos" is missing, so such a card shows the first item of
        // dataList.
        position = args.getInt("pos");

        profilename = (TextView) rootView.findViewById(R.id.profilename);
        profilename.setShadowLayer(1, 0, 0, Color.BLACK);

        linear_name = (LinearLayout) rootView.findViewById(R.id.main_linearlayout_title);
        audioText = (TextView) rootView.findViewById(R.id.audio_text);
        pp = (CircleImageView) rootView.findViewById(R.id.profileimg);

        about = (TextView) rootView.findViewById(R.id.about);

        
        viewProfileBtn = (FrameLayout) rootView.findViewById(R.id.view_profile_btn);
        smallLoader= (ProgressBar) rootView.findViewById(R.id.progressBar1);
        callIcon = (FrameLayout) rootView.findViewById(R.id.callbtnicon);
        msgIcon = (FrameLayout) rootView.findViewById(R.id.msgbtnicon);
        audiolayout = (FrameLayout) rootView.findViewById(R.id.frameLayoutplay);
        // pausePlay is a field initialiser, so it already exists when initItems runs.
        audiolayout.setOnClickListener(pausePlay);

        playicon = (ImageView) rootView.findViewById(R.id.playbtnicon);


        // Returning true for every event means the card's stars never move under a finger; a tap
        // release opens the rating dialog instead, and the pressed state only gives button
        // feedback.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (loginType.equalsIgnoreCase("Guest")) {
                       MyUtils.CreateProfilePopup(getActivity());
                        return false;
                    }
                    showRatingDialog();
                    try {
                        TrackerData.setGAEvent(getActivity(), "ui_action", "button_press", "rate_button", 1L);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;
            }
        });


        // After the first change the bar becomes an indicator. The programmatic setRating below
        // from the stored rating also fires this, setting ratingPoint from that value, for example
        // 3.6 gives 4.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                ratingBar.setRating(rating);
                ratingBar.setIsIndicator(true);
                ratingPoint = Math.round(rating);
            }
        });

        String gender = "";
        try {
            // "F" selects the female label and drawable; any other value is shown as Male.
            if (currentProfile.getGender().equals("F")) {
                gender = "Female";
                defaultImg = R.drawable.cartoon;
            } else {
                gender = "Male";
                defaultImg = R.drawable.cartoon_male;
            }
            // A city of one character counts as empty and hides the city and its separator. "pune"
            // is shown as "Pune".
            if (currentProfile.getCity().length() > 1 && !currentProfile.getCity().equalsIgnoreCase("")) {
                loc.setText(currentProfile.getCity().substring(0, 1).toUpperCase() + currentProfile.getCity().substring(1));
                age.setText(currentProfile.getAge());
                sex.setText(gender);
            } else {
                age.setText(currentProfile.getAge());
                sex.setText(gender);
                loc.setVisibility(View.GONE);
                loc_point.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        try {
            // The online dot shows if either the call or the chat status is "LOGIN".
            if (currentProfile.getLoginStatus().equalsIgnoreCase("LOGIN") || currentProfile.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
                onlinestatus.setVisibility(View.VISIBLE);
            } else {
                onlinestatus.setVisibility(View.GONE);
            }

            // dataList.get(position) throws when position is beyond the list; the catch then skips
            // the rest of this block, including the favourite check.
            Log.e("like unlike","-----"+dataList.get(position).optString("likeUnlike"));
            Log.e("user name","-----"+currentProfile.getUserName());


            // The user copy is filled from the profile first, then from the JSON object;
            // setLocation is called twice, so the JSON "location" value replaces the city set
            // above.
            user.setName(currentProfile.getUserName());
            user.setUserId(currentProfile.getUserID());
            user.setAge(currentProfile.getAge());
            user.setMobileNumber(currentProfile.getPhoneNumber());
            user.setGender(currentProfile.getGender());
            user.setLocation(currentProfile.getCity());
            user.setImgUrl(currentProfile.getProfilePic());
            user.setVoiceUrl(currentProfile.getVoiceUrl());
            user.setLoginStatus(currentProfile.getLoginStatus());
            user.setLoginStatusChat(currentProfile.getLoginStatusChat());
            user.setRoasterID(currentProfile.getRosterId());
            user.setDob(dataList.get(position).optString("dateOfBirth"));
            user.setHereFor(dataList.get(position).optString("hereFor"));
            user.setInterest(dataList.get(position).optString("interest"));
            user.setPreference(dataList.get(position).optString("preference"));
            user.setLocation(dataList.get(position).optString("location"));
            user.setAbout(dataList.get(position).optString("about"));
            user.setCity(dataList.get(position).optString("city"));

            user.setUserRating(dataList.get(position).optString("userRating"));
            user.setLikeStatus(dataList.get(position).optString("likeUnlike"));
            user.setNumLikes(dataList.get(position).optString("proLike"));

            user.setWorkedu(dataList.get(position).optString("workEdu"));
            user.setDrinking(dataList.get(position).optString("drinking"));
            user.setSmoking(dataList.get(position).optString("smoking"));
            user.setRelationship(dataList.get(position).optString("relationship"));
            user.setHereforprofile(dataList.get(position).optString("iamhere"));
            user.setBlockStatus(dataList.get(position).optString("blocked"));
            user.setIsFavourite(dataList.get(position).optString("favourte"));
            user.setLoginViaFaceBook(dataList.get(position).optString("loginViaFacebook"));
            user.setLoginViaGoogle(dataList.get(position).optString("loginViaGoogle"));


            // The favourite button is only switched on here; onResume also switches it off when
            // the local record is gone.
            checkIsFav = dbAdapter.getRecordExists(currentProfile.getUserID());
            if (checkIsFav == true) {

                favBtn.setLiked(true);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {


            // Same parsing as the signed-in user's interests: the length is tested before
            // trimming, then the first letter is capitalised, so "music, art" gives "Music" and
            // "Art".
            String[] dataMatch = dataList.get(position).optString("interest").split(",");

            for (int j = 0; j < dataMatch.length; j++) {
                if (dataMatch[j].length()>1){
                    String interest = dataMatch[j].trim();
                    interest = interest.substring(0, 1).toUpperCase() + interest.substring(1);

                    mValss.add(interest);

                }


            }

            // Sets the love-meter image from the number of shared interests.
            intersetList(userInterstList,mValss);

        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(e);
        }
        // Shows the stored rating text unchanged; an empty or non-numeric value makes parseFloat
        // throw and the bar stays at zero.
        rateFld.setText(dataList.get(position).optString("userRating"));
        try {
            ratingBar.setRating(Float.parseFloat(dataList.get(position).optString("userRating")));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            // Like state and count come from the local table, not from the JSON object. A stored
            // "Like" means the user already liked, so the toggle offers "Unlike"; any other status
            // leaves the controls unchanged.
            User user1 = dbAdapter.getLIKESRecordWithUserID(currentProfile.getUserID());
            likeNum.setText(user1.getNumLikes());


            if (user1.getLikeStatus().equalsIgnoreCase("Like")) {
                frameLayoutpoke.setText("Unlike");
                like_unlike_image.setLiked(true);

            } else if (user1.getLikeStatus().equalsIgnoreCase("Unlike")) {
                frameLayoutpoke.setText("Like");
                like_unlike_image.setLiked(false);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {

            // Only an online profile gets the active call image; the click listener chosen below
            // decides what a tap does.
            if (currentProfile.getLoginStatus().equalsIgnoreCase("LOGIN")) {
                callImage.setImageResource(R.drawable.call_round);
                callIcon.setClickable(true);
                callIcon.setEnabled(true);
            } else {
                callImage.setImageResource(R.drawable.call_disable);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            // An offline chat status shows the greyed icon and sets the flag that adds the delay
            // warning to chat.
            if (currentProfile.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
                messageImage.setImageResource(R.drawable.message);
                flagShowChatMessage = false;
            } else {
                messageImage.setImageResource(R.drawable.message_disable);
                flagShowChatMessage = true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {
            // Capitalises the first letter: "hi" becomes "Hi", "h" becomes "H", and an empty about
            // text is left unset.
            if (currentProfile.getAbout().length() > 1) {
                about.setText(currentProfile.getAbout().substring(0, 1).toUpperCase() + currentProfile.getAbout().substring(1));
            } else if (currentProfile.getAbout().length() == 1) {
                about.setText(currentProfile.getAbout().substring(0, 1).toUpperCase());
            }
        } catch (Exception e) {

        }

        // An empty user name makes substring throw here, outside any local try, ending initItems
        // early; onCreateView's catch logs it.
        profilename.setText(currentProfile.getUserName().substring(0, 1).toUpperCase() + currentProfile.getUserName().substring(1));
        // An empty picture URL uses the gender drawable and the pink background right away without
        // a load.
        if (currentProfile.getProfilePic().length() > 0) {
            try {
                // The same gender drawable covers empty URI, failure and loading. RGB_565 stores
                // two bytes per pixel instead of four for ARGB_8888, halving the bitmap's memory.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(defaultImg)
                        .showImageOnFail(defaultImg)
                        .showImageOnLoading(defaultImg)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // loadImage does not bind to a view, so each callback sets pp itself.
                ImageLoader.getInstance().loadImage(currentProfile.getProfilePic(), options, new SimpleImageLoadingListener() {


                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // On OutOfMemoryError the placeholder is retried once after a gc request;
                        // a second failure is swallowed and pp keeps whatever it showed.
                        try {
                            pp.setImageResource(defaultImg);
                        } catch (OutOfMemoryError ex) {
                            System.gc();
                            try {
                                pp.setImageResource(defaultImg);
                            } catch (OutOfMemoryError exception) {
                                System.gc();
                            }
                        }

                        try {
                            // bgShape is null on a first load because it is only assigned in the
                            // palette callback or the no-picture branch.
                            if (bgShape != null) {
                                bgShape.setColor(mContext.getResources().getColor(R.color.pinkColor));
                            }
                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                        }
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        pp.setImageResource(defaultImg);
                        try {
                            bgShape.setColor(mContext.getResources().getColor(R.color.pinkColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        try {
                            pp.setImageBitmap(loadedImage);
                        } catch (OutOfMemoryError ex) {
                            System.gc();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }


                        try {
                            // Palette runs asynchronously; its callback tints the top card with
                            // the picture's vibrant colour, or pink when the picture has no
                            // vibrant swatch.
                            Palette.from(loadedImage)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            Palette.Swatch textSwatch = palette.getVibrantSwatch();
                                            // The first point where bgShape is assigned when a
                                            // picture loads; the failure paths below may still
                                            // find it null and log the exception.
                                            bgShape = (GradientDrawable) relativeTop.getBackground();
                                            if (textSwatch != null) {

                                                bgShape.setColor(textSwatch.getRgb());
                                            } else {

                                                bgShape.setColor(mContext.getResources().getColor(R.color.pinkColor));
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            try {
                                bgShape.setColor(mContext.getResources().getColor(R.color.pinkColor));
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                            Crashlytics.logException(e);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            try {
                                bgShape.setColor(mContext.getResources().getColor(R.color.pinkColor));
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                            Crashlytics.logException(e);
                        }
                    }

                });
            } catch (Exception e) {

            }
        } else {
            // No picture: the default drawable is shown and the top card is tinted pink directly.
            pp.setImageResource(defaultImg);
            try {
                bgShape = (GradientDrawable) relativeTop.getBackground();
                bgShape.setColor(mContext.getResources().getColor(R.color.pinkColor));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        // Opens ProfileViewActivity with "FEATURED", this card's index and its raw JSON. On
        // Lollipop and later pp is shared in a scene transition; the request code 1 result goes to
        // the host activity, because it starts the activity.
        pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    pp.setTransitionName("move");
                    Intent intent = new Intent(mContext, ProfileViewActivity.class);
                    intent.putExtra("FROM", "FEATURED");
                    intent.putExtra("INDEX", position);
                    intent.putExtra("data", dataList.get(position).toString());

                    final Pair<View, String> p1 = Pair.create((View) pp,
                            "move_pp");
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation((FragmentActivity) mContext,
                                    p1);

                    ((Activity) mContext).startActivityForResult(intent, 1,
                            options.toBundle());

                } else {

                    Intent intent = new Intent(mContext, ProfileViewActivity.class);
                    intent.putExtra("FROM", "FEATURED");
                    intent.putExtra("INDEX", position);
                    intent.putExtra("data", dataList.get(position).toString());
                    FragmentActivity activity = (FragmentActivity) (mContext);
                    activity.startActivityForResult(intent, 1);
                }
            }
        });

        // Four cases: online with a number places a call; online without a number shows a toast;
        // offline with a number may ask for the call permission and shows a toast; offline without
        // a number shows a toast and skips the guest check.
        try {
            if (currentProfile.getLoginStatus().equalsIgnoreCase("LOGIN")) {
                if (currentProfile.getPhoneNumber().length() > 0) {
                    callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (loginType.equalsIgnoreCase("Guest")) {
                               MyUtils.CreateProfilePopup(getActivity());
                                return;
                            }

                            // On API 23 and later CALL_PHONE is a runtime permission; request code
                            // 3 is answered in onRequestPermissionsResult, which may place the
                            // call after a grant.
                            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
                                if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                                }else{
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentProfile.getPhoneNumber()));
                                    mContext.startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentProfile.getPhoneNumber()));
                                mContext.startActivity(intent);
                            }


                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);

                                    // Reports the clicked number with the remark "SWIPE_CARDS" to
                                    // BigQueryUploadService; it runs after the analytics event and
                                    // even when only a permission request was made.
                                    Intent intent_to = new Intent(mContext, BigQueryUploadService.class);
                                    intent_to.putExtra("clicked_monbile", currentProfile.getPhoneNumber());
                                    intent_to.putExtra("remarks", "SWIPE_CARDS");
                                    mContext.startService(intent_to);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    });
                } else {

                    callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loginType.equalsIgnoreCase("Guest")) {
                               MyUtils.CreateProfilePopup(getActivity());
                                return;
                            }
                            Toast.makeText(mContext, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            } else {
                // Offline profile with a number: a granted permission, or an older API level,
                // shows the not-available toast.
                if (currentProfile.getPhoneNumber().length() > 0) {
                    callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loginType.equalsIgnoreCase("Guest")) {
                               MyUtils.CreateProfilePopup(getActivity());
                                return;
                            }
                            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
                                if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                                }else{
                                    Toast.makeText(mContext, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentProfile.getPhoneNumber()));
                                }
                            }else{
                                Toast.makeText(mContext, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentProfile.getPhoneNumber()));
                            }


                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);

                                Intent intent_to = new Intent(mContext, BigQueryUploadService.class);
                                intent_to.putExtra("clicked_monbile", currentProfile.getPhoneNumber());
                                intent_to.putExtra("remarks", "SWIPE_CARDS");
                                mContext.startService(intent_to);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    });
                } else {
                    // Offline profile without a number: only the toast is shown, for guests as
                    // well.
                    callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(mContext, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (currentProfile.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
        } else {
        }
        // The toggle's current text picks the action: "Like" sends LIKE, any other text sends
        // UNLIKE; onResult swaps the text when the server confirms.
        frameLayoutpoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }
                try {
                    // Disabled until onResult gets a non-null reply.
                    frameLayoutpoke.setEnabled(false);
                } catch (Exception e) {

                }
                if (MyUtils.isNetworkAvailable(getActivity())) {
                    poke_progress.setVisibility(View.VISIBLE);
                    if (request != null) {
                        try {
                            if ((frameLayoutpoke.getText().toString()).equalsIgnoreCase("Like")) {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                            } else {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "UNLIKE"), MyUtils.RESPONSE_CODE_POKE);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else {
                        request = new NetworkRequestClass(SwipeFragItem.this, getActivity());
                        try {
                            if ((frameLayoutpoke.getText().toString()).equalsIgnoreCase("Like")) {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                            } else {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(getActivity(), currentProfile.getUserID(), "UNLIKE"), MyUtils.RESPONSE_CODE_POKE);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } else {
                    MyUtils.showMsgDialog(getActivity(), "We've lost our connection. Please check your internet.");
                }
                try {
                    TrackerData.setGAEvent(getActivity(), "ui_action", "button_press", "like_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // Opens the chat screen for this profile with the user ID, the shown name and a chat
        // address built from the user ID; guests get the popup and offline devices get a message
        // dialog.
        msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }

                try {
                    TrackerData.setGAEvent(mContext, "ui_action", "button_press", "chat_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                if (MyUtils.isNetworkAvailable(mContext)) {
                    // An inactive chat status only warns; the chat still opens.
                    if (flagShowChatMessage == true) {
                        Toast.makeText(mContext, "Your friend  is currently not active, so you may experience delay in response", Toast.LENGTH_SHORT).show();
                    }
                    Intent intentChat = new Intent(mContext, YaarriChatContainer.class);
                    // The data URI and the username extra carry the same address, the user ID with
                    // the chat domain suffix.
                    intentChat.setData(Uri.parse(currentProfile.getUserID() + "@chat.example"));
                    intentChat.putExtra("userID", currentProfile.getUserID());
                    intentChat.putExtra("name", profilename.getText().toString());
                    intentChat.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, currentProfile.getUserID() + "@chat.example");
                    mContext.startActivity(intentChat);

                } else {
                    MyUtils.showMsgDialog(mContext, "We've lost our connection. Please check your internet.");
                }
            }
        });

        // Same navigation as tapping the picture, wrapped in a try so a failed cast or a bad index
        // is only logged.
        viewProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        pp.setTransitionName("move");

                        Intent intent = new Intent(mContext, ProfileViewActivity.class);
                        intent.putExtra("FROM", "FEATURED");
                        intent.putExtra("INDEX", position);
                        intent.putExtra("data", dataList.get(position).toString());

                        final Pair<View, String> p1 = Pair.create((View) pp,
                                "move_pp");
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation((FragmentActivity) mContext,
                                        p1);
                        ((FragmentActivity) mContext).startActivityForResult(intent,
                                1, options.toBundle());

                    } else {
                        Intent intent = new Intent(mContext, ProfileViewActivity.class);
                        intent.putExtra("FROM", "FEATURED");
                        intent.putExtra("INDEX", position);
                        intent.putExtra("data", dataList.get(position).toString());

                        FragmentActivity activity = (FragmentActivity) (mContext);
                        activity.startActivityForResult(intent, 1);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // The rate button opens the same dialog that a tap on the card's rating bar opens.
        rateingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loginType.equalsIgnoreCase("Guest")) {
                   MyUtils.CreateProfilePopup(getActivity());
                    return;
                }

                showRatingDialog();
                try {
                    TrackerData.setGAEvent(getActivity(), "ui_action", "button_press", "rate_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }


            }
        });

    }

    /**
     * Toggles voice playback for this card. The first Play runs a Player task; later taps pause
     * and resume the shared player until completion or cancel sets intialStage again. Example: tap
     * 1 starts the task, tap 2 pauses, tap 3 resumes from where it paused.
     */
    private View.OnClickListener pausePlay = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SwipeFragItem.this.mContext);
                SharedPreferences.Editor prefsEditor = pref.edit();
                // Saves this card's position under "previous" in the default preferences on every
                // tap, before the voice URL is checked.
                prefsEditor.putInt("previous", position).commit();
            } catch (Exception e) {

            }

            try {
                // Without a voice URL only the "No voice recording found" toast is shown and the
                // playback state is left as it is.
                if (currentProfile.getVoiceUrl().length() > 0){

                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                int savedCurrentNormalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // A music volume below 5 only adds a toast; playback still goes ahead.
                if (savedCurrentNormalVolume < 5) {
                    Toast.makeText(mContext, "Please increase volume level to listen recording", Toast.LENGTH_LONG).show();
                }
                if (!playPause) {
                    playicon.setTag("Play");
                    playicon.setImageResource(R.drawable.stop_profile);
                    audioText.setText("Stop");
                    // A new task is needed only while no source is prepared; otherwise start
                    // resumes the paused player.
                    if (intialStage) {
                        Player player = new Player();
                        player.execute(currentProfile.getVoiceUrl());
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }

                    }
                    // Set as soon as Play is pressed, before preparation finishes.
                    playPause = true;
                } else {

                    playicon.setImageResource(R.drawable.play_profile);
                    audioText.setText("Play");
                    // Pauses rather than stops, so the next Play can resume with start() without
                    // preparing again.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();

                    }
                    playPause = false;
                }

                } else {
                    Toast.makeText(mContext, "No voice recording found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }


        }
    };

    /**
     * Re-reads the like state and count, the favourite flag and the rated flag from the local
     * stores, so the card shows their current contents each time it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();


        try {
            User user1 = dbAdapter.getLIKESRecordWithUserID(currentProfile.getUserID());
            likeNum.setText(user1.getNumLikes());

            if (user1.getLikeStatus().equalsIgnoreCase("Like")) {
                frameLayoutpoke.setText("Unlike");
                like_unlike_image.setLiked(true);
            } else if (user1.getLikeStatus().equalsIgnoreCase("Unlike")) {
                frameLayoutpoke.setText("Like");
                like_unlike_image.setLiked(false);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {

            // Unlike initItems, this also turns the favourite off when the local record is
            // missing.
            if (dbAdapter.getRecordExists(currentProfile.getUserID())) {
                favBtn.setLiked(true);
            } else {
                favBtn.setLiked(false);
            }

            // Only a NullPointerException is caught here; other exceptions from the stores
            // propagate.
            isRated = dataBaseAdapter.getRatingIds(currentProfile.getUserID());
            if (isRated == true) {
                ratingBar.setEnabled(false);
                ratingBar.setFocusable(false);

            } else {
                ratingBar.setEnabled(true);
                ratingBar.setFocusable(true);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // The play image is reset on resume.
            playicon.setImageResource(R.drawable.play_profile);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // Playback cleanup runs through refresh, with any exception logged.
        try {
            refresh();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public void refresh() {

        new Player().cancel(true);

    }


    /**
     * doInBackground only sets the data source and the completion listener. onPostExecute starts
     * preparing, and the prepared listener starts playback. setDataSource needs the shared player
     * in its idle state, which reset gives it in initItems, onCompletion, onCancelled and onError.
     */
    public class Player extends AsyncTask<String, Void, Boolean> {
        /**
         * Declared but not shown or dismissed anywhere in the task; the smallLoader bar is the
         * visible progress instead.
         */
        private ProgressDialog progress;

        @Override
        protected Boolean doInBackground(String... strings) {
            // Any of the four caught exceptions sets prepared to false, so onPostExecute skips
            // preparation entirely.
            Boolean prepared = true;

            try {

                // Runs on the background thread. setDataSource throws IllegalStateException unless
                // the player is idle, which the reset calls listed above provide.
                mediaPlayer.setDataSource(strings[0]);


                // On the end of the clip the controls and flags go back to Play, and stop plus
                // reset return the player to idle so the next Play can load a new source.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        playicon.setImageResource(R.drawable.play_profile);
                        audioText.setText("Play");
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });


            } catch (IllegalArgumentException e) {

                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();


            } catch (SecurityException e) {

                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {

                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {

                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // A false result skips all UI changes here. The stream is prepared off the main
                // thread and starts once prepared; a failure restores the controls and the player.
                if (result) {
                    // The prepared callback runs on the main thread: it hides the loader, shows
                    // Stop, marks the player as prepared and starts playback.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            smallLoader.setVisibility(View.GONE);
                            playicon.setImageResource(R.drawable.stop_profile);
                            audioText.setText("Stop");
                            playicon.setVisibility(View.VISIBLE);
                            Log.d("Prepared", "//" + result);
                            intialStage = false;

                            mediaPlayer.start();
                        }
                    });
                    // Returning true tells MediaPlayer the error is handled, so the completion
                    // listener does not also run; calling onCancelled directly restores the Play
                    // controls and resets the player.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mediaPlayer.reset();
                            onCancelled();
                            Toast.makeText(mContext, "Something went wrong.Please try again.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    });
                    // prepareAsync returns at once; the listeners registered above take over when
                    // preparation ends or fails.
                    mediaPlayer.prepareAsync();
                }
            } catch (IllegalArgumentException e) {

                Log.d("IllegarArgument", e.getMessage());
                e.printStackTrace();


            } catch (SecurityException e) {

                e.printStackTrace();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (final Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                try {
                    intialStage = true;
                    playPause = false;
                    playicon.setImageResource(R.drawable.play_profile);
                    audioText.setText("Play");
                }catch (Exception e1){
                    e.printStackTrace();
                }
                Toast.makeText(mContext, "Something went wrong.Please try again.", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is shown and the play icon hidden until the prepared callback shows it
            // again; the label is set to Play even though pausePlay set Stop just before.
            smallLoader.setVisibility(View.VISIBLE);
            playicon.setImageResource(R.drawable.play_profile);
            playicon.setVisibility(View.INVISIBLE);
            audioText.setText("Play");
        }

        @Override
        protected void onCancelled() {
            // Each view is checked for null because this also runs from the error listener,
            // possibly after the view is gone; the flags are reset so the next tap starts a new
            // task.
            super.onCancelled();
            try {
                if (smallLoader!=null) {
                    smallLoader.setVisibility(View.GONE);
                }
                if (playicon!=null) {
                    playicon.setVisibility(View.VISIBLE);
                    playicon.setImageResource(R.drawable.play_profile);
                }
                intialStage = true;
                playPause = false;
                if (audioText!=null){
                    audioText.setText("Play");
                }
                if (mediaPlayer!=null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } catch (Exception e) {

                Crashlytics.logException(e);
            }
        }
    }


    /**
     * Handles replies for all three request codes. The progress bar is hidden first for any reply,
     * and a null result leaves the card as it was.
     */
    @Override
    public void onResult(String result, String requestCode) {

        poke_progress.setVisibility(View.GONE);
        if (requestCode == MyUtils.RESPONSE_CODE_POKE) {

            Log.e("poke resuklt is--", "------" + result);

            if (result != null) {
                try {
                    // Re-enables the like toggle disabled when the request was sent.
                    frameLayoutpoke.setEnabled(true);
                } catch (Exception e) {

                }
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(result);
                    // "0000" and "00" both count as success; any other code shows the server's
                    // responseMessage in a dialog.
                    if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                        // The outcome is read from the message text. The count is recomputed from
                        // the shown number, for example "12" becomes "13", then the local like
                        // record is updated or inserted with that count and "Like".
                        if (jsonObject.get("responseMessage").toString().contains("You have LIKE this profile.")) {
                            frameLayoutpoke.setText("Unlike");
                            like_unlike_image.setLiked(true);
                            try {
                                String numOfLikes = "" + (Integer.parseInt(likeNum.getText().toString()) + 1);

                                likeNum.setText(numOfLikes);

                                if (dbAdapter.getRecordExistsFromLike(currentProfile.getUserID())) {
                                    dbAdapter.updateLikefromProfileActivity(currentProfile.getUserID(), profilename.getText().toString(), "Like", numOfLikes);
                                } else {
                                    dbAdapter.saveLikefromProfileActivity(currentProfile.getUserID(), profilename.getText().toString(), "Like", numOfLikes);
                                }
                            } catch (Exception e) {

                                Crashlytics.logException(e);
                            }
                        } else if (jsonObject.get("responseMessage").toString().contains("You have UNLIKE this profile.")) {
                            try {
                                like_unlike_image.setLiked(false);
                                frameLayoutpoke.setText("Like");
                                // Same as the like branch, one down: "13" becomes "12", stored
                                // with status "Unlike".
                                String numOfLikes1 = "" + (Integer.parseInt(likeNum.getText().toString()) - 1);
                                likeNum.setText(numOfLikes1);

                                if (dbAdapter.getRecordExistsFromLike(currentProfile.getUserID())) {
                                    dbAdapter.updateLikefromProfileActivity(currentProfile.getUserID(), profilename.getText().toString(), "Unlike", numOfLikes1);
                                } else {
                                    dbAdapter.saveLikefromProfileActivity(currentProfile.getUserID(), profilename.getText().toString(), "Unlike", numOfLikes1);
                                }
                            } catch (Exception e) {

                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        MyUtils.showMsgDialog(getActivity(), jsonObject.get("responseMessage").toString());
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } else if (requestCode == MyUtils.RESPONSE_CODE_FAVOURITE) {
            // The server message decides the favourite state.
            JSONObject jsonObject = null;

            if (result != null) {
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                        String msgStr = jsonObject.getString("responseMessage");
                        // An "UNFAVOURITE" message also contains "FAVOURITE", so it passes this
                        // check as well, and may save the user here; the next check then deletes
                        // the record, so the net result is removed.
                        if (msgStr.contains("FAVOURITE")) {
                            user.setIsFavourite("FAVOURITE");
                            if (!dbAdapter.getRecordExists(currentProfile.getUserID())) {
                                checkIsFav = true;
                                dbAdapter.saveFav(user);
                            }
                        }

                        if (msgStr.contains("UNFAVOURITE")) {
                            user.setIsFavourite("UNFAVOURITE");

                            // Removes the local record even if unLiked already did.
                            dbAdapter.deleteFav(currentProfile.getUserID());
                        }
                    } else {
                        MyUtils.showMsgDialog(getActivity(), jsonObject.get("responseMessage").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } else if (requestCode == MyUtils.RESPONSE_CODE_RATE_USER) {
            JSONObject jsonObject = null;

            if (result != null) {
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                        try {
                            // A confirmed rating is stored locally; onResume then disables the
                            // card's rating bar for this user.
                            dataBaseAdapter.insertRateId(currentProfile.getUserID());
                        } catch (Exception e) {
                        }
                    } else {
                        MyUtils.showMsgDialog(getActivity(), jsonObject.get("responseMessage").toString());
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();

                }
            }
        }

    }

    /**
     * Builds a titleless rating dialog. Submitting a non-zero rating dismisses it, sends
     * ratingPoint to the Rating endpoint when online, and leaves onResult to record the user as
     * rated.
     */
    private void showRatingDialog() {



        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rating_user);

        // This local bar is the dialog's own; it is separate from the card's ratingBar field.
        final RatingBar ratingBar = (RatingBar) dialog
                .findViewById(R.id.userRating);
        TextView rateusButton = (TextView) dialog
                .findViewById(R.id.rateusButton);
        rateusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A zero rating keeps the dialog open with a validation toast and sends nothing.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(getActivity(),
                            getString(R.string.rate_validation),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (MyUtils.isNetworkAvailable(
                            getActivity())) {
                        try {
                            dialog.dismiss();
                        } catch (Exception E) {
                        }
                        try {
                            // Disables the dialog's bar, not the card's; the card's bar is
                            // disabled on resume once the rating is stored.
                            ratingBar.setEnabled(false);
                            Toast.makeText(getActivity(), "Thanks for rating.", Toast.LENGTH_LONG).show();
                        }catch (Exception e){

                        }


                        try {
                            // Hidden again when onResult handles the reply.
                            poke_progress.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                        // Send the rating to the server
                        if (request != null) {
                            try {
                                // ratingPoint holds the rounded value from the dialog bar's change
                                // listener.
                                request.makeJsonPostRequest(
                                        "https://" + MyUtils.BASE_URL
                                                + "Rating",
                                        false,
                                        MyUtils.newRateUser(getActivity(),
                                                currentProfile.getUserID(), ratingPoint),
                                        MyUtils.RESPONSE_CODE_RATE_USER);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        } else {

                            request = new NetworkRequestClass(
                                    SwipeFragItem.this,
                                    getActivity());
                            try {
                                request.makeJsonPostRequest(
                                        "https://" + MyUtils.BASE_URL
                                                + "Rating",
                                        false,
                                        MyUtils.newRateUser(getActivity(),
                                                currentProfile.getUserID(), ratingPoint),
                                        MyUtils.RESPONSE_CODE_RATE_USER);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        }
                    } else {
                        MyUtils.showMsgDialog(
                                getActivity(),
                                "We've lost our connection. Please check your internet.");
                    }
                    // The dialog is dismissed for a non-zero rating whether or not the request was
                    // sent.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                try {
                    // Recorded on every submit tap, including zero ratings that sent nothing.
                    TrackerData.setGAEvent(getActivity(), "ui_action", "button_press", "rate_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // Keeps ratingPoint in step with the dialog bar: 2.5 stars gives Math.round(2.5) = 3.
        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar bar, float rating,
                                                boolean fromUser) {
                        ratingBar.setRating(rating);
                        ratingPoint = Math.round(rating);
                    }
                });
        TextView cancelButton = (TextView) dialog
                .findViewById(R.id.cancelButton);
        // Closes the dialog without sending anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Picasso transformation that crops the source to a centred square and draws it as an
     * anti-aliased circle. For a 300x200 source, size is 200, x is 50 and y is 0. The source is
     * recycled when a new bitmap was made, and "circle" is the cache key Picasso uses to tell this
     * result apart.
     */
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                source.recycle();

            }


            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }


    /**
     * Passes the longer list first to getCompatibility; equal sizes put mVals first. For a user
     * with Music, Travel and Art and a profile with Music and Art, the user's list of three comes
     * first and the match count is 2.
     */
    public void intersetList(ArrayList<String> arrayList, ArrayList<String> mVals) {

        if (arrayList.size() > mVals.size()) {

            getCompatibility(arrayList, mVals);

        } else {

            getCompatibility(mVals, arrayList);
        }

    }

    /**
     * Set by the favourite actions; starts at 999 until one of them runs.
     */
    private int clickedPosition = 999;

    /**
     * Counts entries of the first list also found in the second, using exact case-sensitive
     * matches. The image is set inside the loop, so the final image reflects the total: 0 gives
     * love2, 1 love3, 2 love4, 3 or more love5. An empty first list leaves the default love_meter
     * image.
     */
    public int getCompatibility(ArrayList<String> arrayList, ArrayList<String> mVals) {


        int match = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (mVals.contains(arrayList.get(i))) {
                match++;
            }
            if (match == 0) {
                loveMeterImageView.setImageResource(R.drawable.love2);
            } else if (match == 1) {
                loveMeterImageView.setImageResource(R.drawable.love3);
            } else if (match == 2) {
                loveMeterImageView.setImageResource(R.drawable.love4);
            } else if (match >= 3) {
                loveMeterImageView.setImageResource(R.drawable.love5);
            }
        }

        return match;

    }


    /**
     * Only request code 3, the call permission's, is handled here. An empty grantResults array
     * counts as approved, so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the one used when asking for CALL_PHONE from the call buttons.
        if (requestCode == 3) {
            boolean areAllApproved = true;

            // ensure all permissions were granted
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        areAllApproved = false;
                        break;
                    }
                }
            }

            // on denial, ask again, place the call or point to the settings
            if (!areAllApproved) {

                // Each permission is checked separately: if a rationale should be shown, the
                // request is made again; if not and it is still denied, "never ask again" is
                // assumed; if it is granted, the call is placed.
                boolean neverAskChecked = false;
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        Log.e("denied", permission);
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},3);
                    } else {
                        if (ActivityCompat.checkSelfPermission(getActivity(), permission)
                                != PackageManager.PERMISSION_GRANTED) {
                            Log.e("set to never ask again", permission);
                            neverAskChecked = true;
                        } else
                        {
                            Log.e("allowed", permission);
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentProfile.getPhoneNumber()));
                            mContext.startActivity(intent);
                        }
                    }
                }

                // After a permanent denial, the dialog offers to open this app's settings page so
                // the permission can be granted there; it cannot be dismissed by tapping outside.
                if (neverAskChecked) {
                    new AlertDialog.Builder(mContext )
                            .setTitle("Permissions Required")
                            .setMessage("You have forcefully denied some of the required permissions for this action. Please open settings, go to permissions and allow them.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getActivity().getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        }
    }
}

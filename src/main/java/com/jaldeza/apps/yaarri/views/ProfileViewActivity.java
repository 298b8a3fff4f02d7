/*
 * Shows one other member's profile: header photo and blurred backdrop, interests, rating, like
 * count, favourite, block, call, chat and a voice clip. Profile JSON comes either from the "data"
 * intent extra, which setViews parses at once, or from a fetch by PROFILE_ID in FetchProfile, and
 * both paths fill the same views and the shared User u. Taps on like, favourite, rate and block
 * send requests through one NetworkRequestClass, and every reply comes back to onResult, which
 * picks its branch by request code and updates the local DBAdapter tables. onCreate must bind
 * views, open dbAdapter and read loginType before setViews runs, because setViews reads all three.
 */
package com.jaldeza.apps.yaarri.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.ShakeActivity;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.DataBaseAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.Permissions;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.Utils;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.squareup.picasso.Transformation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import like.LikeButton;
import like.OnLikeListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.calrilix.androidclient.chat.ChatWindow;

/**
 * ProfileViewActivity.java
 *
 * ProfileDetail Details screen
 */
public class ProfileViewActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, VolleyResponse, AppBarLayout.OnOffsetChangedListener, OnLikeListener {

    ImageView back_image;
    private TextView aboutTxt;
    View workEduView, aboutView, intrestView;
    private FrameLayout frameLayoutblock, frameLayoutplay, frameLayoutheart;
    private TextView frameLayoutpoke;
    ImageView back;
    /**
     * Collapse fraction (0 expanded, 1 fully collapsed) at or above which the small title and
     * status fade into the toolbar.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.8f;
    /**
     * Collapse fraction at or above which the large title block fades out and the back icons swap;
     * it is lower than the toolbar-title threshold, so the block fades first.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * Fade length in milliseconds for the title, status, title block and back icons; the toolbar's
     * own fade in handleAlphaOnTitle uses 400 instead.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    private AppBarLayout mAppBarLayout;
    Toolbar mtoolbar;
    CoordinatorLayout container;
    Context context;
    /**
     * Tracks the last fade started on mTitle and mStatus, so the title handler starts an animation
     * only when the state flips, not on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    /**
     * Same role as mIsTheTitleVisible but for mTitleContainer and the back icon pair; it starts
     * true because the expanded header shows the block.
     */
    private boolean mIsTheTitleContainerVisible = true;
    private LinearLayout mTitleContainer;
    LinearLayout intrest_lay;
    ImageView upperImage;
    private TextView mTitle, mStatus, likeNum;
    ImageView onlinestatus;
    private ImageView loveImageView;
    boolean flagShowChatMessage = false;
    FrameLayout backFrame;
    MenuItem backItem;
    LikeButton like_unlike_image;
    private FrameLayout upperFrameLayout;
    private ProgressBar poke_progress;
    ImageView callImageIcon;
    private ImageView googleImageView;
    ImageView messageImageIcon;
    TextView relationship;
    private TextView preferenceFld, rateFld, profileName;
    TextView audio_text;
    private FrameLayout msgIcon, callIcon;
    NetworkRequestClass request;
    private String TAG = "ProfileViewActivity";
    private CircleImageView profileImg;
    private ScrollView contianer;
    private EditText locationFld, hereForFld, nameFld;
    private Spinner hereforSpinner, genderSpinner, preferenceSpinner;
    private ArrayAdapter<CharSequence> hereforspinneradapter, genderspinneradapter,
            preferencespinneradapter;
    private ImageView notificationBtn, searchBtn, menubtn, block_unblockBtn;
    private ImageView imageView3;
    private TextView notificationCount, rateingBtn;
    LinearLayout about_layout, ll_workdedu;
    TextView age, sex, loc,loc_point, workedutxt;
    private ImageView chatbtnicon;
    /**
     * checkIsFav mirrors whether this profile has a row in the local favourites table;
     * isPlayingAudio is only reset by pauseVoice.
     */
    private boolean checkIsFav = false, isPlayingAudio = false;
    private String profileId;
    private MediaPlayer mediaPlayer;
    private ImageView playBtn;
    /**
     * True while the play control shows Stop. The play tap listener uses it to choose between
     * starting and pausing; Player's completion listener and refresh set it back to false.
     */
    private boolean playPause;
    /**
     * Whole-star rating sent with the Rating request. Both rating-change listeners write it by
     * rounding, so it also picks up the value set from the profile's userRating before the user
     * rates.
     */
    private int ratingPoint;
    private String userPhoneNumber;
    private FrameLayout  frameLayoutHint;
    ProgressBar smallLoader;
    LikeButton favBtn;
    /**
     * True while mediaPlayer has no prepared source, so the next play tap must run Player.
     * Player's onPostExecute clears it; the completion listener and refresh set it again.
     */
    private boolean intialStage = true;
    private ProgressDialog dialogs;
    private String playUrl;
    /**
     * Set once the real profile photo has loaded and been blurred into the header; LoadBlur checks
     * it so that its blurred placeholder never covers the photo when it finishes later.
     */
    boolean flag;
    CountDownTimer mTimer;

    private TagFlowLayout mFlowLayout;
    /**
     * Profile snapshot filled by setViews or FetchProfile. liked() stores it as the favourites
     * row, and showImage reads its image URL.
     */
    private User u = new User();
    LayoutInflater mInflater;
    /**
     * mValss holds the viewed profile's interests as shown in the tag layout; userInterstList
     * holds the signed-in user's own interests. Both are formatted the same way so
     * getCompatibility can match them with contains.
     */
    ArrayList<String> mValss, userInterstList;
    private ProgressBar progressBarForrating;
    /**
     * defaultImage is the drawable used as placeholder, failure image and blur source; it is
     * chosen from the gender field before any image work starts.
     */
    int height, defaultImage;

    private static final float BITMAP_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 7.5f;
    boolean hitTimeFlag = false;
    private DBAdapter dbAdapter;
    boolean isRated;
    DataBaseAdapter dataBaseAdapter;
    private ImageView fbImageView;


    /**
     * Toolbar height and expanded header height in pixels, read once in onCreate;
     * handleAlphaOnTitle compares the remaining header height against the toolbar height.
     */
    private int toolbar_height;
    private int collapsingbar_height;
    /**
     * True once the toolbar has been faded in. It starts false, so the toolbar is only faded out
     * after it has first been shown by collapsing below its height.
     */
    boolean toolBarFlag;
    private BroadcastReceiver receiver;
    /**
     * Read from default preferences in onCreate; the value Guest makes most actions show the
     * create-profile popup instead of running.
     */
    private String loginType = "";

    /**
     * openedVia defaults to manual and is replaced by the OPENED_VIA extra; onStart passes it to
     * the upload service with each profile view.
     */
    String mobileNum = "", openedVia = "manual";

    /**
     * Fades a view in (alpha 0 to 1) for VISIBLE and out (1 to 0) for anything else. Only the
     * drawn alpha changes; the view's visibility property is left as it is. setFillAfter keeps the
     * final alpha after the animation ends, and a duration of 0 makes the change immediate, which
     * onCreate uses to hide the title at once.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Returns a blurred copy the same size as the input. The input is first copied into ARGB_8888,
     * because images arrive as RGB_565 and the intrinsic runs on 4-byte U8_4 pixels. The int
     * parameter hides the float constant of the same name; every call here passes 25. On out of
     * memory or a missing RenderScript class it returns the unblurred image.
     */
    public Bitmap blur(Context context, Bitmap image, int BLUR_RADIUS) {
        try {
            // If the copy fails, image keeps the original bitmap and the blur is tried on it as it
            // is.
            image = RGB565toARGB888(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap outputBitmap = null;
        try {
            // The output bitmap is allocated before RenderScript starts, so an out-of-memory here
            // lands in the same handler that returns the unblurred input.
            outputBitmap = Bitmap.createBitmap(image.getWidth(),
                    image.getHeight(), Bitmap.Config.ARGB_8888);

            RenderScript renderScript = RenderScript.create(context);
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript,
                    outputBitmap);
            // Intrinsic Gausian blur filter
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
                    renderScript, Element.U8_4(renderScript));
            theIntrinsic.setInput(tmpIn);
            // Radius for Gausian blur, should be 0< radius <=25
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.forEach(tmpOut);
            // forEach writes into the output Allocation only; copyTo moves those pixels back into
            // outputBitmap, which is what the caller gets.
            tmpOut.copyTo(outputBitmap);
            // The RenderScript context is built and destroyed on each call, so repeated calls keep
            // no native state between them.
            renderScript.destroy();

        } catch (OutOfMemoryError e) {
            System.gc();
            return image;
        } catch (NoClassDefFoundError e) {
            Crashlytics.logException(e);
            return image;
        }
        return outputBitmap;
    }

    /**
     * Rebuilds any bitmap as ARGB_8888 through an int array, since getPixels gives one packed ARGB
     * int per pixel whatever the source format. Memory is one int per pixel on top of both
     * bitmaps: a 1080 by 1080 photo needs 1,166,400 ints, about 4.7 MB.
     */
    private static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.support.v7 vector drawable compat
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The layout must be set before any findViewById, and the custom upper layout below is
        // added on top of it.
        setContentView(R.layout.fragment_profile_view);
        // Both heights feed handleAlphaOnTitle, which may run as soon as the app bar reports its
        // first offset.
        toolbar_height = Utils.getToolbarHeight(this);
        collapsingbar_height = getResources().getDimensionPixelOffset(R.dimen.dimen_264);

        context = this;
        userInterstList = new ArrayList<String>();
        mValss = new ArrayList<String>();
        if (this.getIntent().hasExtra("OPENED_VIA")) {
            openedVia = this.getIntent().getStringExtra("OPENED_VIA");
        }
        String showMessage = getIntent().getStringExtra("SHOW_MESSAGE");


        // A non-empty SHOW_MESSAGE extra is shown as a dialog as soon as the screen opens; null
        // and empty are both skipped.
        if (showMessage != null && !showMessage.isEmpty()) {
            MyUtils.showMsgDialog(this, showMessage);
        }
        fbImageView = (ImageView) findViewById(R.id.fb_imageView);
        googleImageView = (ImageView) findViewById(R.id.google_imageView);

        // Adds the love-meter overlay to the window's content frame on top of the main layout, so
        // loveImageView can only be looked up after this inflate.
        View.inflate(this, R.layout.custom_upper_layout, (FrameLayout) findViewById(android.R.id.content));
        loveImageView = (ImageView) findViewById(R.id.loveImageView);
        loveImageView.setImageResource(R.drawable.love_meter);
        loveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meter starts as the plain love_meter image here; getCompatibility later
                // swaps in a graded image once both interest lists are known.
                MyUtils.showMsgDialog(context, getString(R.string.love_meter));
            }
        });

        messageImageIcon = (ImageView) findViewById(R.id.message_icon);
        callImageIcon = (ImageView) findViewById(R.id.call_icon);
        // The activity is both the context and the VolleyResponse, so every request sent through
        // this object comes back to onResult.
        request = new NetworkRequestClass(this, this);
        smallLoader = (ProgressBar) findViewById(R.id.progressBar1);
        back = (ImageView) findViewById(R.id.back);
        back_image = (ImageView) findViewById(R.id.back_image);
        container = (CoordinatorLayout) findViewById(R.id.container_coardinate);
        workEduView = (View) findViewById(R.id.work_edu_view);
        aboutView = (View) findViewById(R.id.view_about_view);
        intrestView = findViewById(R.id.intrest_view);
        intrest_lay = (LinearLayout) findViewById(R.id.intrest_lay);
        like_unlike_image = (LikeButton) findViewById(R.id.like_unlike_image);
        poke_progress = (ProgressBar) findViewById(R.id.poke_progress);
        likeNum = (TextView) findViewById(R.id.like_num);
        upperImage = (ImageView) findViewById(R.id.placeholder);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        audio_text = (TextView) findViewById(R.id.audio_text);
        backFrame = (FrameLayout) findViewById(R.id.back_frame);
        backFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Instanting FlowLayout
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        mInflater = LayoutInflater.from(this);
        // Disabling the tag layout stops taps from changing which interest tags are selected.
        mFlowLayout.setEnabled(false);

        loc_point = (TextView) findViewById(R.id.loc_point);
        age = (TextView) findViewById(R.id.age);
        age.setShadowLayer(1, 0, 0, Color.BLACK);

        sex = (TextView) findViewById(R.id.sex);
        sex.setShadowLayer(1, 0, 0, Color.BLACK);

        loc = (TextView) findViewById(R.id.loc);
        loc.setShadowLayer(1, 0, 0, Color.BLACK);

        //for workdedu
        ll_workdedu = (LinearLayout) findViewById(R.id.ll_workdedu);
        workedutxt = (TextView) findViewById(R.id.workedutxt);
        relationship = (TextView) findViewById(R.id.relationship);

        // Created once per screen. Player sets its data source and prepares it on the first play
        // tap, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mtoolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mTitle = (TextView) findViewById(R.id.main_textview_title);
        mTitle.setShadowLayer(1, 0, 0, Color.BLACK);

        mStatus = (TextView) findViewById(R.id.status);
        mStatus.setShadowLayer(1, 0, 0, Color.BLACK);
        mTitleContainer = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        mAppBarLayout.addOnOffsetChangedListener(this);
        // Zero-length fades hide the small title and status at start; handleToolbarTitleVisibility
        // fades them back in once the header is 80 percent collapsed.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);
        startAlphaAnimation(mStatus, 0, View.INVISIBLE);
        onlinestatus = (ImageView) findViewById(R.id.onlinestatus);

        // The header rating bar only displays a value. The listener returns true, which consumes
        // each touch so the bar never changes its own rating. Lifting the finger opens the rating
        // dialog instead. Because the bar's own handler never sees the events, DOWN and CANCEL set
        // the pressed state by hand. For guests the UP event returns false after the popup.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (loginType.equalsIgnoreCase("Guest")) {
                        MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                        return false;
                    }
                    showRatingDialog();
                    try {
                        TrackerData.setGAEvent(context, "ui_action", "button_press", "rate_button", 1);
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
        // Also fires when setViews or FetchProfile call setRating with the profile's userRating,
        // so ratingPoint holds the rounded profile rating until the user picks one. Example: 3.5
        // rounds to 4.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                ratingBar.setRating(rating);
                ratingPoint = Math.round(rating);

            }
        });

        // The database must be open before setViews, which reads the favourites, likes and block
        // tables.
        dbAdapter = new DBAdapter(this);
        dbAdapter.openDatabase();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // loginType must be read here, before setViews, since setViews hides the favourite button
        // for guests and the tap listeners compare against it.
        loginType = sharedPreferences.getString("LoginType", "");
        setViews();
        setListeners();
        // frameLayoutblock is only bound inside setViews, so this guest check has to come after
        // that call.
        if (loginType.equalsIgnoreCase("Guest")) {

            frameLayoutblock.setVisibility(View.GONE);
        }
    }

    /**
     * Reports each start of this screen to the upload service with the viewed number, the
     * PROFILE_DETAIL remark and openedVia. On the extras path setViews has already set
     * userPhoneNumber; on the fetch path it is still null at first start, because FetchProfile
     * fills it later. Any failure here is dropped.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Intent serviceIntent = new Intent(ProfileViewActivity.this, BigQueryUploadService.class);
            serviceIntent.putExtra("clicked_monbile", userPhoneNumber);
            serviceIntent.putExtra("remarks", "PROFILE_DETAIL");
            serviceIntent.putExtra("opened_Via", openedVia);
            startService(serviceIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow goes through the same routing as the back key.
        if (id == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // A notification launch opens MainActivity in a new task. The check below is not an else
        // branch, so it also runs: a notification intent that also names ShakeActivity starts both
        // screens.
        if (getIntent().hasExtra("FROM_NOTIFICATION")) {
            finish();
            Intent intent = new Intent(ProfileViewActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (getIntent().hasExtra("activity")) {
            // Only an activity extra equal to ShakeActivity, ignoring case, reopens the shake
            // screen; any other value, or no extra, just finishes.
            if (getIntent().getExtras().getString("activity").equalsIgnoreCase("ShakeActivity")) {
                finish();
                Intent shakeIntent = new Intent(ProfileViewActivity.this, ShakeActivity.class);
                shakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shakeIntent);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Binds the lower views, builds the user's own interest list, then fills the screen either
     * from the data extra right away or, with no extra, by hiding the container and starting
     * FetchProfile. It ends by appending the profile id to a preference and setting the block
     * label, which both read profileId.
     */
    private void setViews() {
        contianer = (ScrollView) findViewById(R.id.scrollView1);
        playBtn = (ImageView) findViewById(R.id.playbtnicon);
        frameLayoutplay = (FrameLayout) findViewById(R.id.frameLayoutplay);
        frameLayoutblock = (FrameLayout) findViewById(R.id.frameLayoutblock);
        frameLayoutheart = (FrameLayout) findViewById(R.id.frameLayoutheart);
        frameLayoutpoke = (TextView) findViewById(R.id.frameLayoutpoke);
        about_layout = (LinearLayout) findViewById(R.id.about_layout);
        favBtn = (LikeButton) findViewById(R.id.favbtnicon);
        favBtn.setOnLikeListener(this);
        like_unlike_image.setOnLikeListener(this);
        if (loginType.equalsIgnoreCase("Guest")) {
            favBtn.setVisibility(View.GONE);
        }

        profileImg = (CircleImageView) findViewById(R.id.profileimg);
        aboutTxt = (TextView) findViewById(R.id.abouttxt);

        preferenceFld = (TextView) findViewById(R.id.preferenceFld);
        preferenceFld.setEnabled(false);
        rateFld = (TextView) findViewById(R.id.rateFld);

        genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
        preferenceSpinner = (Spinner) findViewById(R.id.preferenceSpinner);
        profileName = (TextView) findViewById(R.id.profileName);
        profileName.setShadowLayer(1, 0, 0, Color.BLACK);
        rateingBtn = (TextView) findViewById(R.id.rateingbtn);

        chatbtnicon = (ImageView) findViewById(R.id.chatbtnicon);
        callIcon = (FrameLayout) findViewById(R.id.callbtnicon);
        msgIcon = (FrameLayout) findViewById(R.id.msgbtnicon);

        // The signed-in user's own profile is stored as JSON under USER_DATA; only its interest
        // field is used here, to fill userInterstList for the compatibility meter.
        SharedPreferences sp = getSharedPreferences("Yaarri_Preferences",
                MODE_PRIVATE);
        String userData = sp.getString("USER_DATA", null);
        if (userData != null) {

            try {
                JSONObject data = new JSONObject(userData);
                JSONObject profile = data.getJSONObject("profile");

                try {
                    // getString throws when the key is missing; the empty catch below then leaves
                    // userInterstList empty, and the meter shows its lowest grade.
                    profile.getString("interest");
                    // An interest string of two characters or fewer is treated as empty and
                    // skipped.
                    if (profile.getString("interest").length() > 2) {
                        try {
                            String va[] = profile.getString("interest").split(",");
                            for (int i = 0; i < va.length; i++) {
                                // Only tokens longer than one character are kept. The first letter
                                // is upper-cased and trimmed so these entries can equal the viewed
                                // profile's interests, which get the same treatment. Example:
                                // "music, travel" gives Music and Travel.
                                if (va[i].length() > 1) {
                                    userInterstList.add(va[i].trim().substring(0, 1).toUpperCase() + va[i].trim().substring(1));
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


        // With no data extra the profile must be fetched, so profileId comes from PROFILE_ID and
        // the whole container stays hidden until FetchProfile succeeds.
        if (getIntent().getStringExtra("data") == null) {

            profileId = getIntent().getStringExtra("PROFILE_ID");
            container.setVisibility(View.GONE);
            new FetchProfile().execute();

        } else {
            try {
                JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
                try {

                    // The favourite toggle mirrors the local favourites table; a missing userID
                    // gives an empty-string lookup.
                    checkIsFav = dbAdapter.getRecordExists(data.optString(
                            "userID"));
                    if (checkIsFav) {
                        favBtn.setLiked(true);
                    } else {
                        favBtn.setLiked(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                String Facebooklog = "";
                String Googlelog = "";
                try {
                    // getString throws if loginViaFacebook or loginViaGoogle is missing. The
                    // shared catch then also skips the interest parsing below, so no tags and no
                    // compatibility grade are shown for that profile.
                    Facebooklog = data.getString("loginViaFacebook");
                    if (Facebooklog != null) {
                        if (Facebooklog.equalsIgnoreCase("Yes")) {
                            fbImageView.setVisibility(View.VISIBLE);
                        }

                    }
                    Googlelog = data.getString("loginViaGoogle");
                    if (Googlelog != null) {
                        if (Googlelog.equalsIgnoreCase("Yes")) {
                            googleImageView.setVisibility(View.VISIBLE);
                        }

                    }

                    // An empty interest string hides the tag row and shows the divider view
                    // instead; the split below then gives one empty token, which the length check
                    // drops.
                    if (data.getString("interest").equalsIgnoreCase("")) {
                        intrest_lay.setVisibility(View.GONE);
                        intrestView.setVisibility(View.VISIBLE);
                    }
                    // Tokens are length-checked before trimming here, so a token of a space and
                    // one letter still counts. Example: cooking, art gives Cooking and Art.
                    String va[] = data.getString("interest").split(",");
                    for (int i = 0; i < va.length; i++) {
                        va[i].trim();
                        if (va[i].length() > 1) {
                            mValss.add(va[i].trim().substring(0, 1).toUpperCase() + va[i].trim().substring(1));
                        }
                    }
                    // Runs after both lists are filled; this and the fetch path are the only
                    // places the meter is graded.
                    intersetList(userInterstList, mValss);

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                // getString throws if userID is missing, which jumps to the outer catch and skips
                // everything below, leaving the rest of the screen unfilled.
                profileId = data.getString("userID");


                checkIsFav =
                        dbAdapter.getRecordExists(profileId);

                try {

                    // Either the main or the chat login status being LOGIN counts as online;
                    // otherwise the dot and status text are hidden and the text is cleared.
                    if (data.getString("loginStatus").equalsIgnoreCase("LOGIN") || data.getString("loginStatusChat").equalsIgnoreCase("LOGIN")) {
                        onlinestatus.setVisibility(View.VISIBLE);
                        mStatus.setText("Online");
                        mStatus.setVisibility(View.VISIBLE);
                    } else {
                        onlinestatus.setVisibility(View.GONE);
                        mStatus.setVisibility(View.GONE);
                        mStatus.setText("");

                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // The adapter wraps mValss directly. Returning true from setSelected asks the tag
                // library to draw every tag in its selected state.
                mFlowLayout.setAdapter(new TagAdapter<String>(mValss) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) mInflater.inflate(R.layout.text_interests,
                                mFlowLayout, false);
                        tv.setText(s);
                        return tv;
                    }

                    @Override
                    public boolean setSelected(int i, String s) {
                        return true;
                    }
                });

                try {
                    // Profiles already rated on this device are kept in a separate table; a hit
                    // disables the header bar so it cannot open another rating. Errors are dropped
                    // and the bar keeps its enabled state.
                    dataBaseAdapter = new DataBaseAdapter(this);
                    dataBaseAdapter.open();


                    isRated = dataBaseAdapter.getRatingIds(profileId);

                    if (isRated) {
                        ratingBar.setEnabled(false);
                    } else {
                        ratingBar.setEnabled(true);
                    }
                } catch (Exception e) {
                }
                // optString returns an empty string, never null, for a missing key, so the empty
                // check is the one that falls back from mobileNumer to mobileNumber.
                mobileNum = data.optString("mobileNumer");
                if (mobileNum == null || mobileNum.equalsIgnoreCase("")) {
                    mobileNum = data.optString("mobileNumber");
                }

                // Only M, ignoring case, gets the male cartoon; every other gender value gets the
                // other cartoon. A missing gender key throws and skips the rest of the setup.
                if (data.getString("gender").equalsIgnoreCase("M")) {
                    defaultImage = R.drawable.cartoon_male;
                } else {
                    defaultImage = R.drawable.cartoon;
                }
                try {
                    // The like row is written only when none exists, so a like state saved on an
                    // earlier visit wins over this profile's likeUnlike and proLike values.
                    if (!dbAdapter.getRecordExistsFromLike(profileId)) {
                        dbAdapter.saveLikefromProfileActivity(profileId, data.optString("userName"), data.optString("likeUnlike"), data.optString("proLike"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // The count and like state come back from the local row, not from the JSON; a
                    // status other than Like or Unlike leaves the button and text as they were.
                    User user = dbAdapter.getLIKESRecordWithUserID(
                            profileId);
                    likeNum.setText(user.getNumLikes());

                    if (user.getLikeStatus().equalsIgnoreCase("Like")) {
                        frameLayoutpoke.setText("Unlike");
                        like_unlike_image.setLiked(true);
                    } else if (user.getLikeStatus().equalsIgnoreCase("Unlike")) {
                        frameLayoutpoke.setText("Like");
                        like_unlike_image.setLiked(false);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                try {
                    // A workEdu value needs at least two characters to show, and its first letter
                    // is capitalised, so engineer shows as Engineer; shorter values hide the row
                    // and show the divider.
                    if (data.optString("workEdu") != null && data.optString("workEdu").length() > 1 && !data.optString("workEdu").equalsIgnoreCase("")) {
                        ll_workdedu.setVisibility(View.VISIBLE);
                        workedutxt.setText(data.optString("workEdu").substring(0, 1).toUpperCase() + data.optString("workEdu").substring(1));
                    } else {
                        ll_workdedu.setVisibility(View.GONE);
                        workEduView.setVisibility(View.VISIBLE);
                    }


                    if (data.optString("relationship") != null && data.optString("relationship").length() > 1 && !data.optString("relationship").equalsIgnoreCase("")) {
                        relationship.setText(data.optString("relationship").substring(0, 1).toUpperCase() + data.optString("relationship").substring(1));
                    } else {
                        // An empty or one-character relationship value is shown as Single.
                        relationship.setText("Single");
                    }


                } catch (Exception e) {
                }
                // The cartoon goes into the header first so LoadBlur, started next, has a bitmap
                // to blur while the real photo loads.
                upperImage.setImageResource(defaultImage);
                try {
                    new LoadBlur().execute();

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // An empty profilePic skips the loader and shows the cartoon in the round image.
                if (data.optString("profilePic").length() > 0) {
                    try {
                        // The loader decodes as RGB_565 to save memory, which is why blur first
                        // converts to ARGB_8888. The cartoon serves for empty, failed and
                        // in-progress loads.
                        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImage)
                                .showImageOnFail(defaultImage).showImageOnLoading(defaultImage).cacheOnDisk(true).cacheInMemory(true)
                                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                                .build();

                        ImageLoader.getInstance().loadImage(data.getString("profilePic"), options, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                try {
                                    profileImg.setImageBitmap(loadedImage);
                                    // flag is set before the blur, so a LoadBlur result that
                                    // arrives later does not replace this image.
                                    flag = true;

                                    Bitmap overlay = blur(ProfileViewActivity.this, loadedImage, 25);
                                    upperImage.setImageBitmap(overlay);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                                try {
                                    // Palette runs off the main thread and calls back with the
                                    // swatches. Only a vibrant swatch recolours the toolbar and,
                                    // on Lollipop and later, the status bar. Example: darker with
                                    // 0xFF3366CC and 0.8 gives red 40, green 81, blue 163.
                                    Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            Palette.Swatch swatch = palette.getVibrantSwatch();
                                            if (swatch != null) {
                                                try {
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                        Window window = getWindow();

                                                        // clear FLAG_TRANSLUCENT_STATUS flag:
                                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        // finally change the color
                                                        window.setStatusBarColor(darker(swatch.getRgb(), 0.8f));
                                                    }
                                                } catch (Exception e) {
                                                    Crashlytics.logException(e);
                                                }

                                                mtoolbar.setBackgroundColor(swatch.getRgb());
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                profileImg.setImageResource(defaultImage);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The cartoon is shown while the download runs and again if it
                                // fails.
                                profileImg.setImageResource(defaultImage);
                                super.onLoadingStarted(imageUri, view);
                            }


                        });
                    } catch (Exception e) {

                    }


                } else {
                    profileImg.setImageResource(defaultImage);
                }

                if (data.optString("about") != null && data.optString("about").length() > 1 && !data.optString("about").equalsIgnoreCase("")) {
                    aboutTxt.setText(data.optString("about").substring(0, 1).toUpperCase() + data.optString("about").substring(1));
                    about_layout.setVisibility(View.VISIBLE);
                } else {
                    about_layout.setVisibility(View.GONE);
                    aboutView.setVisibility(View.VISIBLE);
                }
                // The raw rating text is shown; a value that is not a number leaves the bar
                // unchanged and is only logged. setRating also fires the header change listener
                // and so sets ratingPoint.
                rateFld.setText(data.optString("userRating"));
                try {
                    ratingBar.setRating(Float.parseFloat(data.optString("userRating")));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }


                try {
                    // Names longer than one character get their first letter capitalised; a
                    // one-character name is shown as is, and an empty one leaves the layout's
                    // default text.
                    if (data.optString("userName") != null && !data.optString("userName").equalsIgnoreCase("")) {
                        if (data.optString("userName").length() > 1) {
                            profileName.setText(data.optString("userName").substring(0, 1).toUpperCase() + data.optString("userName").substring(1));
                        } else profileName.setText(data.optString("userName"));
                    }


                } catch (Exception e) {
                }
                try {
                    // The collapsed toolbar title copies whatever the large name field now shows.
                    mTitle.setText(profileName.getText().toString());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                try {
                    if (data.optString("preference") != null && !data.optString("preference").equalsIgnoreCase("")) {
                        if (data.optString("preference").length() > 1) {

                            preferenceFld.setText(data.optString("preference").substring(0, 1).toUpperCase() + data.optString("preference").substring(1));
                        } else preferenceFld.setText(data.optString("preference"));
                    }
                } catch (Exception e) {
                }

                playUrl = data.optString("voiceURL");
                userPhoneNumber = mobileNum;

                String gender;
                // Only an exact upper-case F gives Female; any other value, including lower-case f
                // or an empty string, is shown as Male.
                if (data.optString("gender").equals("F")) {
                    gender = "Female";
                } else {
                    gender = "Male";
                }

                try {
                    // With an empty or one-character location, the location text and its marker
                    // are hidden, but age and gender are still set.
                    if (data.optString("location").length() > 1 && !data.optString("location").equalsIgnoreCase("")) {
                        loc.setText(data.optString("location").substring(0, 1).toUpperCase() + data.optString("location").substring(1));
                        age.setText(data.optString("age"));
                        sex.setText(gender);
                    } else {
                        age.setText(data.optString("age"));
                        sex.setText(gender);
                        loc.setVisibility(View.GONE);
                        loc_point.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                // u is what liked() saves as the favourites row. The get calls below throw if
                // workEdu, drinking, smoking, relationship, iamhere or either login-via key is
                // missing; the outer catch then skips the call and chat setup that follows.
                u.setName(data.optString("userName"));
                u.setUserId(profileId);
                u.setAge(data.optString("age"));
                u.setMobileNumber(userPhoneNumber);
                u.setGender(data.optString("gender"));
                u.setLocation(data.optString("location"));
                u.setImgUrl(data.optString("profilePic"));
                u.setVoiceUrl(data.optString("voiceURL"));
                u.setLoginStatus(data.optString("loginStatus"));
                u.setLoginStatusChat(data.optString("loginStatusChat"));
                u.setRoasterID(data.optString("rosterId"));
                u.setDob(data.optString("dateOfBirth"));
                u.setHereFor(data.optString("hereFor"));
                u.setInterest(data.optString("interest"));
                u.setPreference(data.optString("preference"));
                u.setLocation(data.optString("location"));
                u.setAbout(data.optString("about"));
                u.setCity(data.optString("city"));
                u.setUserRating(data.optString("userRating"));
                u.setLikeStatus(data.optString("likeUnlike"));
                u.setNumLikes(data.optString("proLike"));
                u.setWorkedu(data.get("workEdu").toString());
                u.setDrinking(data.get("drinking").toString());
                u.setSmoking(data.get("smoking").toString());
                u.setRelationship(data.get("relationship").toString());
                u.setHereforprofile(data.get("iamhere").toString());
                u.setLoginViaGoogle(data.get("loginViaGoogle").toString());
                u.setLoginViaFaceBook(data.get("loginViaFacebook").toString());

                Log.d(TAG, data.optString("loginStatus") + "======" + data.optString("loginStatusChat"));

                // Four call-button states. Logged in with a number: green icon, and a tap dials
                // after the permission check. Logged in without a number: a not-available toast.
                // Not logged in with a number: grey icon, and after the permission step the tap
                // shows the not-available toast. Not logged in without a number: the toast, with
                // no guest check.
                try {
                    if (data.optString("loginStatus").equalsIgnoreCase("LOGIN")) {
                        if (mobileNum.length() > 0) {
                            callImageIcon.setImageResource(R.drawable.call_green);
                            callIcon.setClickable(true);
                            callIcon.setEnabled(true);

                            callIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (loginType.equalsIgnoreCase("Guest")) {
                                        MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                                        return;
                                    }
                                    try {
                                        TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "call_button", 1);
                                        Intent serviceIntent = new Intent(ProfileViewActivity.this, BigQueryUploadService.class);
                                        serviceIntent.putExtra("clicked_monbile", userPhoneNumber);
                                        serviceIntent.putExtra("remarks", "PROFILE_DETAIL");
                                        startService(serviceIntent);

                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }

                                    // Above LOLLIPOP_MR1, that is API 23 and later, CALL_PHONE
                                    // must be granted at run time. Request code 3 is matched in
                                    // onRequestPermissionsResult, which places the call once the
                                    // permission is granted.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        if (!Permissions.checkIfAlreadyhaveCallPermission(context)) {
                                            ActivityCompat.requestPermissions(ProfileViewActivity.this,
                                                    new String[]{Manifest.permission.CALL_PHONE}, 3);
                                        } else {

                                            Intent callIntent = new Intent(
                                                    Intent.ACTION_CALL,
                                                    Uri.parse("tel:" + userPhoneNumber));
                                            ProfileViewActivity.this.startActivity(callIntent);
                                        }
                                    } else {

                                        Intent callIntent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:" + userPhoneNumber));
                                        ProfileViewActivity.this.startActivity(callIntent);
                                    }

                                }
                            });
                        } else {
                            callIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (loginType.equalsIgnoreCase("Guest")) {
                                        MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                                        return;
                                    }
                                    Toast.makeText(ProfileViewActivity.this, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        callImageIcon.setImageResource(R.drawable.call_disable);

                        if (mobileNum.length() > 0) {

                            callIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (loginType.equalsIgnoreCase("Guest")) {
                                        MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                                        return;
                                    }
                                    try {
                                        TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "call_button", 1);
                                        Intent serviceIntent = new Intent(ProfileViewActivity.this, BigQueryUploadService.class);
                                        serviceIntent.putExtra("clicked_monbile", userPhoneNumber);
                                        serviceIntent.putExtra("remarks", "PROFILE_DETAIL");
                                        startService(serviceIntent);
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }

                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        if (!Permissions.checkIfAlreadyhaveCallPermission(context)) {
                                            ActivityCompat.requestPermissions(ProfileViewActivity.this,
                                                    new String[]{Manifest.permission.CALL_PHONE}, 3);
                                        } else {

                                            Toast.makeText(context, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                            Intent callIntent = new Intent(
                                                    Intent.ACTION_CALL,
                                                    Uri.parse("tel:" + userPhoneNumber));
                                        }
                                    } else {

                                        Toast.makeText(context, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                        Intent callIntent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:" + userPhoneNumber));
                                    }

                                }
                            });
                        } else {
                            callIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(ProfileViewActivity.this, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the chat login status picks the message icon; the header's online dot also
                // accepts the main status.
                if (data.optString("loginStatusChat").equalsIgnoreCase("LOGIN")) {
                    messageImageIcon.setImageResource(R.drawable.message);
                    flagShowChatMessage = false;
                } else {
                    flagShowChatMessage = true;
                    messageImageIcon.setImageResource(R.drawable.message_disable);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // saving profile id in share preference
        try {
            SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(this);
            String userprofileid = defaultSp.getString("userprofileid", "");

            SharedPreferences.Editor edit = defaultSp.edit();
            edit.putString("userprofileid", userprofileid + profileId + ",");
            edit.commit();


        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Gives the round photo a transition name so a shared-element transition can match it on
        // API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            profileImg.setTransitionName("move_pp");
        }
        TextView blockTV = (TextView) findViewById(R.id.tv_block_user);
        // The block label follows the local block table; onResult refreshes it after a block or
        // unblock reply.
        blockTV.setText(dbAdapter.getRecordExistsFromBlock(profileId) ? "Unblock User" : "Block User");
    }


    /**
     * Handles the on state of both like-style buttons. For the favourite star it sends FAVOURITE,
     * then stores u locally only if no row exists yet; offline, it only shows a dialog. There is
     * no guest check on this path, since setViews hides the star for guests.
     */
    @Override
    public void liked(LikeButton likeButton) {
        switch (likeButton.getId()) {
            case R.id.favbtnicon:

                if (MyUtils.isNetworkAvailable(this)) {
                    try {
                        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + MyUtils.FAVOURITES, false, MyUtils.favouriteFriend(getApplicationContext(), profileId, "FAVOURITE"), MyUtils.RESPONSE_CODE_FAVOURITE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    if (!dbAdapter.getRecordExists(profileId)) {
                        checkIsFav = true;
                        dbAdapter.saveFav(u);

                    }
                } else {
                    MyUtils.showMsgDialog(ProfileViewActivity.this, "We've lost our connection. Please check your internet.");
                }


                try {
                    TrackerData.setGAEvent(this, "ui_action", "button_press", "Favourite_added_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
            // The heart sends a LIKE poke. The poke text stays disabled until the
            // RESPONSE_CODE_POKE reply re-enables it in onResult. The request object is created
            // here if it is still null.
            case R.id.like_unlike_image:
                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }
                try {
                    frameLayoutpoke.setEnabled(false);
                } catch (Exception e) {
                }
                if (MyUtils.isNetworkAvailable(context)) {
                    poke_progress.setVisibility(View.VISIBLE);
                    if (request != null) {
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(context, profileId, "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else {
                        request = new NetworkRequestClass(this, context);
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(context, profileId, "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } else {
                    MyUtils.showMsgDialog(context, "We've lost our connection. Please check your internet.");
                }

                try {
                    TrackerData.setGAEvent(context, "ui_action", "button_press", "like_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;

        }
    }

    /**
     * The favourite row is deleted and the UNFAVOURITE request sent without a network check, so
     * the local row goes even if the request cannot be made.
     */
    @Override
    public void unLiked(LikeButton likeButton) {
        switch (likeButton.getId()) {
            case R.id.favbtnicon:
                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }
                checkIsFav = false;
                dbAdapter.deleteFav(profileId);
                try {
                    request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + MyUtils.FAVOURITES, false, MyUtils.favouriteFriend(getApplicationContext(), profileId, "UNFAVOURITE"), MyUtils.RESPONSE_CODE_FAVOURITE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                try {
                    TrackerData.setGAEvent(this, "ui_action", "button_press", "Favourite_remove_button", 1);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                break;
            // Mirrors the like branch with UNLIKE; the heart and count are only corrected when
            // onResult reads the reply message.
            case R.id.like_unlike_image:
                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }
                try {
                    frameLayoutpoke.setEnabled(false);
                } catch (Exception e) {
                }
                if (MyUtils.isNetworkAvailable(this)) {
                    poke_progress.setVisibility(View.VISIBLE);
                    if (request != null) {
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false,
                                    MyUtils.newPokeUser(this, profileId, "UNLIKE"),
                                    MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else {
                        request = new NetworkRequestClass(this, context);
                        try {
                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false,
                                    MyUtils.newPokeUser(context, profileId, "UNLIKE"),
                                    MyUtils.RESPONSE_CODE_POKE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } else {
                    MyUtils.showMsgDialog(context, "We've lost our connection. Please check your internet.");
                }
                try {
                    TrackerData.setGAEvent(this, "ui_action", "button_press", "like_button", 1);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
        }
    }


    /**
     * Wires the chat, play, poke, heart, block, rate and second chat controls. Their handlers read
     * profileId, playUrl and profileName, which are only valid after setViews or FetchProfile has
     * filled them.
     */
    private void setListeners() {
        // Chat needs a network connection. It opens the chat screen with the display name, the
        // user id and a chat address built from the profile id, passed both as intent data and as
        // the username extra.
        msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }

                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "chat_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                if (MyUtils.isNetworkAvailable(ProfileViewActivity.this)) {
                    Intent details = new
                            Intent(ProfileViewActivity.this, YaarriChatContainer.class);
                    details.putExtra("name", profileName.getText().toString());
                    details.putExtra("userID", profileId);
                    Uri uri = Uri.parse(profileId + "@chat.example");
                    details.setData(uri);
                    details.putExtra(ChatWindow.INTENT_EXTRA_USERNAME,
                            profileId + "@chat.example");
                    startActivity(details);

                } else {
                    MyUtils.showMsgDialog(ProfileViewActivity.this, "We've lost our connection. Please check your internet.");
                }
            }
        });

        // Toggles voice playback on mediaPlayer. First tap: playPause false and intialStage true,
        // so Player prepares and starts it. Second tap pauses. Third tap resumes with start, since
        // intialStage is now false. After playback ends the completion listener sets intialStage
        // again, so the next tap prepares from scratch.
        frameLayoutplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (playUrl != null && playUrl.length() > 0) {
                        if (!playPause) {
                            playBtn.setImageResource(R.drawable.stop_profile);
                            audio_text.setText("Stop");
                            if (intialStage) {
                                (new Player()).execute(playUrl);


                            } else {
                                if (!mediaPlayer.isPlaying()) {

                                    mediaPlayer.start();
                                }
                            }
                            playPause = true;

                        } else {
                            playBtn.setImageResource(R.drawable.play_profile);
                            audio_text.setText("Play");
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            playPause = false;

                        }
                    } else {
                        // An empty or null voiceURL gives this dialog instead of playback.
                        MyUtils.showMsgDialog(ProfileViewActivity.this, "No voice recording found");
                    }
                } catch (Exception e) {

                }

                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "play_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        });

        // The text toggle sends LIKE when it reads Like and UNLIKE otherwise. It is disabled until
        // the reply, which stops a second tap from sending a duplicate request.
        frameLayoutpoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }
                try {
                    frameLayoutpoke.setEnabled(false);
                } catch (Exception e) {
                }
                if (MyUtils.isNetworkAvailable(ProfileViewActivity.this)) {
                    poke_progress.setVisibility(View.VISIBLE);
                    if (request != null) {
                        try {
                            if (frameLayoutpoke.getText().toString().equalsIgnoreCase("Like")) {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(ProfileViewActivity.this, profileId, "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                            } else {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(ProfileViewActivity.this, profileId, "UNLIKE"), MyUtils.RESPONSE_CODE_POKE);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                    } else {
                        request = new NetworkRequestClass(ProfileViewActivity.this,
                                ProfileViewActivity.this);
                        try {
                            if (frameLayoutpoke.getText().toString().equalsIgnoreCase("Like")) {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(ProfileViewActivity.this, profileId, "LIKE"), MyUtils.RESPONSE_CODE_POKE);
                            } else {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Poke", false, MyUtils.newPokeUser(ProfileViewActivity.this, profileId, "UNLIKE"), MyUtils.RESPONSE_CODE_POKE);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                    }
                } else {
                    MyUtils.showMsgDialog(ProfileViewActivity.this, "We've lost our connection. Please check your internet.");
                }
                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "like_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });


        frameLayoutheart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Guests never reach this handler, because onCreate hides the block control for them.
        frameLayoutblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockUserDialog();
                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "block_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        });
        // Same guest check and dialog as lifting a finger from the header rating bar.
        rateingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }
                showRatingDialog();
                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "rate_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // Unlike the message control, this chat shortcut opens the chat screen without checking
        // the network.
        chatbtnicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginType.equalsIgnoreCase("Guest")) {
                    MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                    return;
                }
                Intent details = new
                        Intent(ProfileViewActivity.this, YaarriChatContainer.class);
                Uri uri = Uri.parse(profileId + "@chat.example");
                details.putExtra("name", profileName.getText().toString());
                details.putExtra("userID", profileId);
                details.setData(uri);
                details.putExtra(ChatWindow.INTENT_EXTRA_USERNAME,
                        profileId + "@chat.example");
                startActivity(details);
                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "chat_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Assigned in onCreate. The rating dialog declares a local with the same name, so its code
     * must reach this field through the activity.
     */
    private RatingBar ratingBar;

    /**
     * Builds a fresh dialog on each call. The dialog's own bar writes ratingPoint through its
     * listener, and the submit button sends that value. A rating of zero only shows the validation
     * toast.
     */
    private void showRatingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rating_user);
        // This local ratingBar hides the field of the same name. Inside the dialog, a plain
        // ratingBar reference means the dialog's bar; the header bar is named through the activity.
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.userRating);
        TextView rateusDialog = (TextView) dialog.findViewById(R.id.rateusButton);
        rateusDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(ProfileViewActivity.this, getString(R.string.rate_validation), Toast.LENGTH_LONG).show();
                } else {
                    if (MyUtils.isNetworkAvailable(ProfileViewActivity.this)) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        try {
                            // The header bar is disabled straight away, before any reply; the
                            // rated table is only written when the reply reports success.
                            ProfileViewActivity.this.ratingBar.setEnabled(false);
                            Toast.makeText(ProfileViewActivity.this, "Thanks for rating.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }

                        try {
                            progressBarForrating.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }

                        // The request is created here when it is null, the same way as in the
                        // other senders, so rating works even if nothing created it earlier.
                        if (request != null) {
                            try {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Rating", false, MyUtils.newRateUser(ProfileViewActivity.this, profileId, ratingPoint), MyUtils.RESPONSE_CODE_RATE_USER);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        } else {
                            request = new NetworkRequestClass(ProfileViewActivity.this, ProfileViewActivity.this);
                            try {
                                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Rating", false, MyUtils.newRateUser(ProfileViewActivity.this, profileId, ratingPoint), MyUtils.RESPONSE_CODE_RATE_USER);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    } else {
                        MyUtils.showMsgDialog(ProfileViewActivity.this, "We've lost our connection. Please check your internet.");
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                try {
                    TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "rate_button", 1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // The dialog bar's value is rounded into ratingPoint. Example: 2.5 stars gives 3 and 2.4
        // gives 2.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                ratingBar.setRating(rating);
                ratingPoint = Math.round(rating);
            }
        });

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Puts playback back to the state before the first tap, so the next tap runs Player again;
     * Player calls it after a failed prepare.
     */
    public void refresh() {

        intialStage = true;
        playPause = false;
        playBtn.setImageResource(R.drawable.play_profile);
        audio_text.setText("Play");
    }

    /**
     * One confirm dialog serves both directions. The message and the OK action both read the local
     * block table: a blocked profile is unblocked through unBlockTask, otherwise a block request
     * is sent. Both replies are handled in onResult.
     */
    private void showBlockUserDialog() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            if (MyUtils.isNetworkAvailable(ProfileViewActivity.this)) {

                                // if already blocked then unblock the user
                                if (dbAdapter.getRecordExistsFromBlock(profileId)) {
                                    final String[] params = new String[]{profileId};
                                    unBlockTask(params);
                                } else {
                                    if (request != null) {

                                        try {
                                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "BlockUnblockUser", true, MyUtils.newBlockUser(ProfileViewActivity.this, profileId), MyUtils.RESPONSE_CODE_BLOCKUNBLOCKERUSER);
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                    } else {
                                        request = new NetworkRequestClass(ProfileViewActivity.this, ProfileViewActivity.this);
                                        try {
                                            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "BlockUnblockUser", true, MyUtils.newBlockUser(ProfileViewActivity.this, profileId), MyUtils.RESPONSE_CODE_BLOCKUNBLOCKERUSER);
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                    }
                                }
                            } else {
                                MyUtils.showMsgDialog(ProfileViewActivity.this, "We've lost our connection. Please check your internet.");
                            }

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }

            };
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("Do you want to " + (dbAdapter.getRecordExistsFromBlock(profileId) ? "Unblock User" : "Block User") + " this user?");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", dialogClickListener);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", dialogClickListener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses mp, a player separate from mediaPlayer. It is prepared asynchronously, started in
     * onPrepared, and paused by pauseVoice when playback completes. Errors during setup are dropped.
     */
    private void playAudio(String data) {
        Uri myUri = Uri.parse(data);
        try {
            if (mp == null) {
                mp = new MediaPlayer();
            } else {
                // stop then reset returns an existing player to the idle state, the only state
                // where setDataSource is accepted.
                mp.stop();
                mp.reset();
            }
            mp.setDataSource(this, myUri);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnPreparedListener(this);
            mp.setOnErrorListener(this);
            mp.prepareAsync();
            // Registered after prepareAsync starts, so a clip that ends runs pauseVoice;
            // onPrepared starts playback.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaplayer) {
                    pauseVoice();
                }
            });

        } catch (Throwable t) {
        }

    }

    /**
     * Called only from mp's completion listener, so mp is set whenever it runs. It restores the
     * Play label and icon and hides the loader.
     */
    public void pauseVoice() {
        mp.pause();
        isPlayingAudio = false;
        audio_text.setText("Play");
        playBtn.setImageResource(R.drawable.play_profile);
        playBtn.setVisibility(View.VISIBLE);
        smallLoader.setVisibility(View.GONE);

    }

    private MediaPlayer mp;

    /**
     * Scales each colour channel by factor and keeps alpha; with factors from 0 to 1 the channels
     * stay in 0 to 255. Example: red 200 with 0.8 gives 160.
     */
    public int darker(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Only mp is stopped and released here. mediaPlayer, which plays the header voice clip, keeps
     * playing until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mp != null) {
                mp.stop();//stopping the audio when we are off the screen.
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached only to mp. A dead media server triggers a fresh asynchronous prepare; any other
     * error resets the player and restores the play icon. Returning false lets the player also
     * call its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            player.reset();
            player.stop();
            playBtn.setVisibility(View.VISIBLE);
            smallLoader.setVisibility(View.GONE);
        } else {
            mp.prepareAsync();
        }

        return false;
    }

    /**
     * Prepare callback for mp, which is the only player that registers this listener.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        playBtn.setVisibility(View.VISIBLE);
        smallLoader.setVisibility(View.GONE);
        if (player != null) {
            player.start();
        }
    }

    /**
     * Opens a full-screen dialog with a transparent background and downloads the full profile
     * image from u into it. The image stays empty until the task returns, and stays empty if the
     * download fails.
     */
    public void showImage() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }

        });
        LinearLayout layout = new LinearLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(imageView);
        new DownloadImageTask(imageView).execute(u.getImgUrl());
        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Reset before release ends any playback that is still running; setting the field to null lets
     * later null checks, such as the one in Player, skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * params[0] is the profile id. The reply comes back under the unblock_result code, which
     * onResult handles first.
     */
    private void unBlockTask(String[] params) {
        try {
            if (request == null) {


                request = new NetworkRequestClass(ProfileViewActivity.this, ProfileViewActivity.this);
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "BlockUnblockUser", true, MyUtils.newUnBlockUser(ProfileViewActivity.this, params[0]), "unblock_result");
            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "BlockUnblockUser", true, MyUtils.newUnBlockUser(ProfileViewActivity.this, params[0]), "unblock_result");
            }
        } catch (Exception e) {


        }
    }

    /**
     * Every reply hides the poke spinner first, whatever its code. A reply counts as success only
     * when responseCode is the string 0000 or 00; a numeric value does not equal either string.
     */
    @Override
    public void onResult(String data, String requestCode) {
        poke_progress.setVisibility(View.GONE);
        if (requestCode == "unblock_result") {


            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {


                    // On success the local block row is removed and the label is read back from
                    // the table, so it shows Block User again.
                    dbAdapter.updateRecordRemoveFromBlock(
                            profileId);
                    TextView blockTV = (TextView) findViewById(R.id.tv_block_user);
                    blockTV.setText(dbAdapter.getRecordExistsFromBlock(profileId) ? "Unblock User" : "Block User");
                    Toast.makeText(this, "User Unblocked successfully", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == MyUtils.RESPONSE_CODE_BLOCKUNBLOCKERUSER) {

            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A successful block also removes the profile from local favourites, records
                    // the block, and returns RESULT_OK to the caller with the FROM and INDEX
                    // values it was opened with before finishing.
                    if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                        dbAdapter.deleteFav(profileId);
                        dbAdapter.saveBlockfromProfileActivity(profileId, "blocked");
                        TextView blockTV = (TextView) findViewById(R.id.tv_block_user);
                        blockTV.setText(dbAdapter.getRecordExistsFromBlock(profileId) ? "Unblock User" : "Block User");
                        Toast.makeText(this, "User blocked successfully", Toast.LENGTH_LONG).show();

                        Intent intnt = new Intent();
                        intnt.putExtra("FROM", getIntent().getExtras().getString("FROM"));
                        intnt.putExtra("INDEX", getIntent().getExtras().getInt("INDEX"));
                        setResult(RESULT_OK, intnt);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MyUtils.RESPONSE_CODE_FAVOURITE) {
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Favourite replies only matter on failure, when the server's message is
                    // shown; the local row was already changed before the request.
                    if (!jsonObject.get("responseCode").equals("0000") && !jsonObject.get("responseCode").equals("00")) {
                        MyUtils.showMsgDialog(this, jsonObject.get("responseMessage").toString());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MyUtils.RESPONSE_CODE_POKE) {
            if (data != null) {
                try {
                    // The poke text is re-enabled for any non-null reply, success or failure.
                    frameLayoutpoke.setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (!jsonObject.get("responseCode").equals("0000") && !jsonObject.get("responseCode").equals("00")) {
                        MyUtils.showMsgDialog(this, jsonObject.get("responseMessage").toString());

                    } else {

                        // The new like state is read from the reply message text. Example: a count
                        // of 12 becomes 13 on a like, and 12 becomes 11 on an unlike. A count that
                        // is not a number throws, and the local like row is then not updated.
                        if (jsonObject.get("responseMessage").toString().contains("You have LIKE this profile.")) {
                            frameLayoutpoke.setText("Unlike");
                            like_unlike_image.setLiked(true);
                            try {
                                int num = Integer.parseInt(likeNum.getText().toString());
                                num++;
                                String str = "" + num;
                                likeNum.setText(str);

                                if (dbAdapter.getRecordExistsFromLike(profileId)) {
                                    dbAdapter.updateLikefromProfileActivity(profileId, profileName.getText().toString(), "Like", str);

                                } else {
                                    dbAdapter.saveLikefromProfileActivity(profileId, profileName.getText().toString(), "Like", str);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        } else if (jsonObject.get("responseMessage").toString().contains("You have UNLIKE this profile.")) {
                            try {
                                like_unlike_image.setLiked(false);
                                frameLayoutpoke.setText("Like");
                                int num = Integer.parseInt(likeNum.getText().toString());
                                num--;
                                String str = "" + num;
                                likeNum.setText(str);
                                if (dbAdapter.getRecordExistsFromLike(profileId)) {
                                    dbAdapter.updateLikefromProfileActivity(profileId, profileName.getText().toString(), "Unlike", str);

                                } else {
                                    dbAdapter.saveLikefromProfileActivity(profileId, profileName.getText().toString(), "Unlike", str);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MyUtils.RESPONSE_CODE_RATE_USER) {
            // A successful rating records the id in the rated table, so setViews disables the
            // header bar on the next visit.
            try {
                progressBarForrating.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (!jsonObject.get("responseCode").equals("0000") && !jsonObject.get("responseCode").equals("00")) {
                        MyUtils.showMsgDialog(this, jsonObject.get("responseMessage").toString());

                    } else {

                        try {
                            dataBaseAdapter.insertRateId(profileId);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The offset is zero when expanded and falls to minus the total range when collapsed. Example:
     * range 400 and offset minus 320 give 0.8, which shows the toolbar title. A zero range makes
     * the float division NaN, and then every threshold comparison is false.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) maxScroll;
        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * Above the 0.8 threshold the title and status fade in once; below it they fade out once; the
     * flag stops repeated restarts while scrolling.
     */
    private void handleToolbarTitleVisibility(float percentage) {

        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(mStatus, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAlphaAnimation(mStatus, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Compares the header height still on screen with the toolbar height. Example: a 660 px header
     * and a 168 px toolbar at 0.5 collapse leave 330 px, so the toolbar fades out over 400 ms; at
     * 0.8, 132 px is below 168, so it appears at once. An exact tie changes nothing.
     */
    private void handleAlphaOnTitle(float percentage) {
        float percentageInv = (1 - percentage);
        float percentageHeight = percentageInv * collapsingbar_height;
        Log.e("LOG_DATA", "Percentage:" + percentage + ", height:" + percentageHeight);
        if (percentageHeight > toolbar_height && toolBarFlag) {
            toolBarFlag = false;
            startAlphaAnimation(mtoolbar, 400, View.INVISIBLE);
        } else if (!toolBarFlag && (percentageHeight) < toolbar_height) {
            toolBarFlag = true;
            startAlphaAnimation(mtoolbar, 0, View.VISIBLE);
        }
        // From 30 percent collapse the large title block fades out and the two back icons swap;
        // scrolling back under 30 percent reverses both.
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
                startAlphaAnimation(back, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(back_image, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);

            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
                startAlphaAnimation(back, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAlphaAnimation(back_image, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
            }
        }
    }


    /**
     * Prepares mediaPlayer synchronously, off the main thread, with the voice URL. setDataSource
     * is only valid on an idle player. This task runs only while intialStage is true: on first
     * play, after a failed prepare, or after the completion listener has reset the player.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progress;

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared;
            try {


                // setDataSource and prepare run on the background thread. prepare blocks until the
                // stream is ready, which is why they are not on the UI thread.
                mediaPlayer.setDataSource(params[0]);

                // When playback ends the player is stopped and reset to idle, and intialStage is
                // set again, so the next tap prepares from scratch.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        playBtn.setImageResource(R.drawable.play_profile);
                        audio_text.setText("Play");
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });
                mediaPlayer.prepare();
                prepared = true;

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
        protected void onPostExecute(Boolean aBoolean) {
            // The controls first switch to Stop even on failure; refresh then switches them back
            // to Play straight away.
            super.onPostExecute(aBoolean);
            if (smallLoader != null) {
                smallLoader.setVisibility(View.GONE);
            }
            if (playBtn != null) {
                playBtn.setImageResource(R.drawable.stop_profile);
                playBtn.setVisibility(View.VISIBLE);
            }
            if (audio_text != null) {
                audio_text.setText("Stop");
            }
            Log.d("Prepared", "//" + aBoolean);
            if (mediaPlayer != null) {
                if (aBoolean) mediaPlayer.start(); else mediaPlayer.reset();
            }

            // From here on, taps resume or pause instead of preparing again; a failed prepare
            // leaves the player idle and refresh sends the next tap through Player again.
            intialStage = false;
            if (!aBoolean) refresh();
        }

        /**
         * Runs on the UI thread before the prepare: the play icon is hidden and the loader shown
         * until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            smallLoader.setVisibility(View.VISIBLE);
            audio_text.setText("Play");
            playBtn.setImageResource(R.drawable.play_profile);
            playBtn.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Downloads one image for showImage. Only an HTTP 200 reply is decoded; any other status, or
     * an exception, returns null, and the target view is then given a null bitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    return bitmap;
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);

        }
    }

    /**
     * Crops the centre square and draws it as a circle. Example: a 400 by 300 source gives size
     * 300, x 50 and y 0, and a circle of radius 150. The source is recycled only when a new square
     * bitmap was made. The key circle identifies this transform for caching.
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
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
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
     * Used when no data extra was passed. A loading dialog is shown, the profile is fetched on a
     * background thread, and on a success code the container is shown and the views are filled the
     * same way setViews does for an extra.
     */
    class FetchProfile extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = MyUtils.startLoading(ProfileViewActivity.this);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A failed fetch returns null, and onPostExecute then throws inside the JSON
            // constructor; that is caught, and the container stays hidden.
            try {
                String data = MyUtils.fetchProfile(ProfileViewActivity.this, profileId);
                Log.d(TAG, data);
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                MyUtils.stopLoading(dialog);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            try {
                JSONObject response = new JSONObject(s);
                if (!response.get("responseCode").equals("0000") && !response.get("responseCode").equals("00")) {
                    MyUtils.showMsgDialog(ProfileViewActivity.this, response.get("responseMessage").toString());
                } else {
                    container.setVisibility(View.VISIBLE);
                    JSONObject data = null;

                    try {
                        data = response.getJSONObject("profile");
                        Log.e("profile from server is", "-------" + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Without a profile object the container is already visible but stays
                        // empty.
                        return;
                    }

                    try {

                        data.getString("interest");
                        if (data.getString("interest").equalsIgnoreCase("")) {
                            intrest_lay.setVisibility(View.GONE);
                            intrestView.setVisibility(View.VISIBLE);
                        }
                        String va[] = data.getString("interest").split(",");
                        for (int i = 0; i < va.length; i++) {
                            if (va[i].length() > 1) {
                                mValss.add(va[i].trim().substring(0, 1).toUpperCase() + va[i].trim().substring(1));
                            }
                        }
                        // userInterstList was filled in setViews before this task started, so both
                        // lists are ready for the meter.
                        intersetList(userInterstList, mValss);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    try {
                        // profileId is replaced by the id in the fetched profile, and the
                        // favourite and rated lookups below use that id.
                        profileId = data.getString("userID");
                        checkIsFav = dbAdapter.getRecordExists(profileId);

                        try {
                            if (data.getString("loginStatus").equalsIgnoreCase("LOGIN") || data.getString("loginStatusChat").equalsIgnoreCase("LOGIN")) {
                                onlinestatus.setVisibility(View.VISIBLE);
                                mStatus.setText("Online");
                                mStatus.setVisibility(View.VISIBLE);
                            } else {
                                onlinestatus.setVisibility(View.GONE);
                                mStatus.setVisibility(View.GONE);
                                mStatus.setText("");

                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                        mFlowLayout.setAdapter(new TagAdapter<String>(mValss) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) mInflater.inflate(R.layout.text_interests,
                                        mFlowLayout, false);
                                tv.setText(s);
                                return tv;
                            }

                            @Override
                            public boolean setSelected(int i, String s) {
                                return true;
                            }
                        });

                        try {
                            dataBaseAdapter = new DataBaseAdapter(ProfileViewActivity.this);
                            dataBaseAdapter.open();
                            isRated = dataBaseAdapter.getRatingIds(profileId);
                            if (isRated) {
                                ratingBar.setEnabled(false);
                            } else {
                                ratingBar.setEnabled(true);
                            }
                        } catch (Exception e) {
                        }

                        // The favourite star is only switched on here, never off, since it starts
                        // unliked.
                        if (checkIsFav) {
                            favBtn.setLiked(true);
                        }

                        mobileNum = data.optString("mobileNumer");
                        if (mobileNum == null || mobileNum.equalsIgnoreCase("")) {
                            mobileNum = data.optString("mobileNumber");
                        }


                        if (data.getString("gender").equalsIgnoreCase("M")) {
                            defaultImage = R.drawable.cartoon_male;
                        } else {
                            defaultImage = R.drawable.cartoon;
                        }
                        try {
                            if (!dbAdapter.getRecordExistsFromLike(profileId)) {
                                dbAdapter.saveLikefromProfileActivity(profileId, data.optString("userName"), data.optString("likeUnlike"), data.optString("proLike"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        try {

                            User user = dbAdapter.getLIKESRecordWithUserID(
                                    profileId);
                            likeNum.setText(user.getNumLikes());

                            if (user.getLikeStatus().equalsIgnoreCase("Like")) {
                                frameLayoutpoke.setText("Unlike");
                                like_unlike_image.setLiked(true);
                            } else if (user.getLikeStatus().equalsIgnoreCase("Unlike")) {
                                frameLayoutpoke.setText("Like");
                                like_unlike_image.setLiked(false);

                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                        try {
                            if (data.optString("workEdu") != null && data.optString("workEdu").length() > 1 && !data.optString("workEdu").equalsIgnoreCase("")) {
                                ll_workdedu.setVisibility(View.VISIBLE);
                                workedutxt.setText(data.optString("workEdu").substring(0, 1).toUpperCase() + data.optString("workEdu").substring(1));
                            } else {
                                ll_workdedu.setVisibility(View.GONE);
                                workEduView.setVisibility(View.VISIBLE);
                            }


                            if (data.optString("relationship") != null && data.optString("relationship").length() > 1 && !data.optString("relationship").equalsIgnoreCase("")) {

                                relationship.setText(data.optString("relationship").substring(0, 1).toUpperCase() + data.optString("relationship").substring(1));
                            } else {
                                relationship.setText("Single");
                            }


                        } catch (Exception e) {
                        }
                        upperImage.setImageResource(defaultImage);
                        try {
                            new LoadBlur().execute();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        if (data.optString("profilePic").length() > 0) {
                            try {
                                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImage)
                                        .showImageOnFail(defaultImage).showImageOnLoading(defaultImage).cacheOnDisk(true).cacheInMemory(true)
                                        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();

                                ImageLoader.getInstance().loadImage(data.getString("profilePic"), options, new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                        try {
                                            profileImg.setImageBitmap(loadedImage);
                                            flag = true;
                                            Bitmap overlay = blur(ProfileViewActivity.this, loadedImage, 25);
                                            upperImage.setImageBitmap(overlay);
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                        try {
                                            Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                                @Override
                                                public void onGenerated(Palette palette) {
                                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                                    if (swatch != null) {
                                                        try {
                                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                                Window window = getWindow();

                                                                // clear FLAG_TRANSLUCENT_STATUS flag:
                                                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                                                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                                // finally change the color
                                                                window.setStatusBarColor(darker(swatch.getRgb(), 0.8f));
                                                            }
                                                        } catch (Exception e) {
                                                            Crashlytics.logException(e);
                                                        }


                                                        // The toolbar is hidden and shown around the colour
                                                        // change.
                                                        mtoolbar.setVisibility(View.GONE);
                                                        mtoolbar.setBackgroundColor(swatch.getRgb());
                                                        mtoolbar.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }


                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        profileImg.setImageResource(defaultImage);
                                        super.onLoadingFailed(imageUri, view, failReason);
                                    }

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        profileImg.setImageResource(defaultImage);
                                        super.onLoadingStarted(imageUri, view);
                                    }


                                });
                            } catch (Exception e) {

                            }


                        } else {
                            profileImg.setImageResource(defaultImage);
                        }

                        if (data.optString("about") != null && data.optString("about").length() > 1 && !data.optString("about").equalsIgnoreCase("")) {
                            aboutTxt.setText(data.optString("about").substring(0, 1).toUpperCase() + data.optString("about").substring(1));
                            about_layout.setVisibility(View.VISIBLE);
                        } else {
                            about_layout.setVisibility(View.GONE);
                            aboutView.setVisibility(View.VISIBLE);
                        }
                        rateFld.setText(data.optString("userRating"));
                        try {
                            ratingBar.setRating(Float.parseFloat(data.optString("userRating")));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        try {
                            if (data.optString("userName") != null && !data.optString("userName").equalsIgnoreCase("")) {
                                if (data.optString("userName").length() > 1) {
                                    profileName.setText(data.optString("userName").substring(0, 1).toUpperCase() + data.optString("userName").substring(1));
                                } else profileName.setText(data.optString("userName"));

                            }


                        } catch (Exception e) {
                        }
                        try {
                            mTitle.setText(profileName.getText().toString());
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        try {
                            if (data.optString("preference") != null && !data.optString("preference").equalsIgnoreCase("")) {
                                if (data.optString("preference").length() > 1) {

                                    preferenceFld.setText(data.optString("preference").substring(0, 1).toUpperCase() + data.optString("preference").substring(1));
                                } else preferenceFld.setText(data.optString("preference"));
                            }
                        } catch (Exception e) {
                        }
                        playUrl = data.optString("voiceURL");
                        userPhoneNumber = mobileNum;

                        String gender;
                        if (data.optString("gender").equals("F")) {
                            gender = "Female";
                        } else {
                            gender = "Male";
                        }

                        try {
                            if (data.optString("location").length() > 1 && !data.optString("location").equalsIgnoreCase("")) {
                                loc.setText(data.optString("location").substring(0, 1).toUpperCase() + data.optString("location").substring(1));
                                age.setText(data.optString("age"));
                                sex.setText(gender);
                            } else {
                                age.setText(data.optString("age"));
                                sex.setText(gender);
                                loc.setVisibility(View.GONE);
                                loc_point.setVisibility(View.GONE);

                            }
                        } catch (Exception e) {
                        }
                        u.setName(data.optString("userName"));
                        u.setUserId(profileId);
                        u.setAge(data.optString("age"));
                        // u takes only mobileNumer here, without the mobileNumber fallback that
                        // mobileNum uses, so the saved favourites row may lack a number that the
                        // call button has.
                        u.setMobileNumber(data.optString("mobileNumer"));
                        u.setGender(data.optString("gender"));
                        u.setLocation(data.optString("location"));
                        u.setImgUrl(data.optString("profilePic"));
                        u.setVoiceUrl(data.optString("voiceURL"));
                        u.setLoginStatus(data.optString("loginStatus"));
                        u.setLoginStatusChat(data.optString("loginStatusChat"));
                        u.setRoasterID(data.optString("rosterId"));
                        u.setDob(data.optString("dateOfBirth"));
                        u.setHereFor(data.optString("hereFor"));
                        u.setInterest(data.optString("interest"));
                        u.setPreference(data.optString("preference"));
                        u.setLocation(data.optString("location"));
                        u.setAbout(data.optString("about"));
                        u.setCity(data.optString("city"));
                        u.setUserRating(data.optString("userRating"));
                        u.setLikeStatus(data.optString("likeUnlike"));
                        u.setNumLikes(data.optString("proLike"));
                        u.setWorkedu(data.get("workEdu").toString());
                        u.setDrinking(data.get("drinking").toString());
                        u.setSmoking(data.get("smoking").toString());
                        u.setRelationship(data.get("relationship").toString());
                        u.setHereforprofile(data.get("iamhere").toString());
                        u.setLoginViaFaceBook(data.get("loginViaFacebook").toString());
                        u.setLoginViaGoogle(data.get("loginViaGoogle").toString());

                        Log.d(TAG, data.optString("loginStatus") + "======" + data.optString("loginStatusChat"));

                        // Same four call-button states as the extras path, except the analytics
                        // event is sent after dialling and there is no upload service call.
                        try {
                            if (data.optString("loginStatus").equalsIgnoreCase("LOGIN")) {
                                if (mobileNum.length() > 0) {
                                    callImageIcon.setImageResource(R.drawable.call_green);
                                    callIcon.setClickable(true);
                                    callIcon.setEnabled(true);
                                    callIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (loginType.equalsIgnoreCase("Guest")) {
                                                MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                                                return;
                                            }
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (!Permissions.checkIfAlreadyhaveCallPermission(context)) {
                                                    ActivityCompat.requestPermissions(ProfileViewActivity.this,
                                                            new String[]{Manifest.permission.CALL_PHONE}, 3);
                                                } else {

                                                    Intent callIntent = new Intent(
                                                            Intent.ACTION_CALL,
                                                            Uri.parse("tel:" + userPhoneNumber));
                                                    ProfileViewActivity.this.startActivity(callIntent);
                                                }
                                            } else {

                                                Intent callIntent = new Intent(
                                                        Intent.ACTION_CALL,
                                                        Uri.parse("tel:" + userPhoneNumber));
                                                ProfileViewActivity.this.startActivity(callIntent);
                                            }

                                            try {
                                                TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "call_button", 1);
                                            } catch (Exception e) {
                                                Crashlytics.logException(e);
                                            }

                                        }
                                    });
                                } else {
                                    callIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(ProfileViewActivity.this, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            } else {
                                callImageIcon.setImageResource(R.drawable.call_disable);
                                if (mobileNum.length() > 0) {

                                    callIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (loginType.equalsIgnoreCase("Guest")) {
                                                MyUtils.CreateProfilePopup(ProfileViewActivity.this);
                                                return;
                                            }
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (!Permissions.checkIfAlreadyhaveCallPermission(context)) {
                                                    ActivityCompat.requestPermissions(ProfileViewActivity.this,
                                                            new String[]{Manifest.permission.CALL_PHONE}, 3);
                                                } else {

                                                    Toast.makeText(context, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                                    Intent callIntent = new Intent(
                                                            Intent.ACTION_CALL,
                                                            Uri.parse("tel:" + userPhoneNumber));
                                                }
                                            } else {

                                                Toast.makeText(context, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                                Intent callIntent = new Intent(
                                                        Intent.ACTION_CALL,
                                                        Uri.parse("tel:" + userPhoneNumber));

                                            }
                                            try {
                                                TrackerData.setGAEvent(ProfileViewActivity.this, "ui_action", "button_press", "call_button", 1);
                                            } catch (Exception e) {
                                                Crashlytics.logException(e);
                                            }

                                        }
                                    });
                                } else {
                                    callIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(ProfileViewActivity.this, getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (data.optString("loginStatusChat").equalsIgnoreCase("LOGIN")) {
                            messageImageIcon.setImageResource(R.drawable.message);
                            flagShowChatMessage = false;
                        } else {
                            flagShowChatMessage = true;
                            messageImageIcon.setImageResource(R.drawable.message_disable);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Blurs whatever the header shows when it starts, which is the cartoon set just before each
     * execute. If that drawable is not a BitmapDrawable, realBitmap stays null and the cartoon
     * resource is decoded directly.
     */
    class LoadBlur extends AsyncTask<Void, Void, Bitmap> {
        Bitmap realBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                realBitmap = ((BitmapDrawable) upperImage.getDrawable()).getBitmap();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                Bitmap source = realBitmap == null
                        ? BitmapFactory.decodeResource(getResources(), defaultImage) : realBitmap;
                Bitmap bitmap = blur(ProfileViewActivity.this, source, 25);
                return bitmap;
            } catch (OutOfMemoryError e) {
                System.gc();
                return realBitmap;

            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // flag means the real photo has already been blurred into the header, so this
                // older result is dropped.
                if (flag == false && bitmap != null) {
                    upperImage.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * Passes the larger list first; with equal sizes the viewed profile's list goes first. The
     * match count is discarded, since the meter image is the only visible result.
     */
    public void intersetList(ArrayList<String> u, ArrayList<String> mv) {
        if (u.size() > mv.size()) {
            getCompatibility(u, mv);
        } else {
            getCompatibility(mv, u);
        }
    }

    /**
     * Counts entries of u that also appear in mv, matching case exactly, and updates the meter
     * image after each one. Zero matches show love2, one love3, two love4 and three love5; more
     * than three keep love5. Example: Music, Art and Travel against Art and Travel gives 2 and
     * love4. An empty u leaves the original meter image.
     */
    public int getCompatibility(ArrayList<String> u, ArrayList<String> mv) {
        int resultCompatibilityNumber = 0;
        loveImageView.setVisibility(View.VISIBLE);
        for (int i = 0; i < u.size(); i++) {
            if (mv.contains(u.get(i))) {
                resultCompatibilityNumber++;
            }
            if (resultCompatibilityNumber == 0) {
                loveImageView.setImageResource(R.drawable.love2);

            } else if (resultCompatibilityNumber == 1) {
                loveImageView.setImageResource(R.drawable.love3);

            } else if (resultCompatibilityNumber == 2) {
                loveImageView.setImageResource(R.drawable.love4);

            } else if (resultCompatibilityNumber == 3) {
                loveImageView.setImageResource(R.drawable.love5);
            }

        }
        return resultCompatibilityNumber;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 3, the CALL_PHONE request from the call button, is handled. An empty result
        // array, as when the request is interrupted, does nothing.
        if (requestCode == 3) {

            boolean showRationale = false;

            if (grantResults.length > 0) {
                boolean hasAllPermissions = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermissions = false;
                        break;
                    }
                }

                // When every result is granted, the call is placed right away with the stored
                // number.
                if (hasAllPermissions) {
                    context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhoneNumber)));
                } else {
                    // Permission Denied
                    for (String permission : permissions) {

                        // A denial that still allows a rationale asks again straight away. A
                        // permission already granted dials. Any other denial is treated as never
                        // ask again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            Log.e("denied", permission);
                            ActivityCompat.requestPermissions(ProfileViewActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 3);
                        } else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            Log.e("allowed", permission);
                            Intent callIntent = new Intent(
                                    Intent.ACTION_CALL,
                                    Uri.parse("tel:" + userPhoneNumber));
                            context.startActivity(callIntent);
                        } else {
                            Log.e("set to never ask again", permission);
                            //set to never ask again
                            showRationale = true;
                        }
                    }

                    // After a permanent denial the dialog can only send the user to this app's
                    // settings page; it cannot be dismissed by tapping outside.
                    if (showRationale) {


                        new AlertDialog.Builder(context)
                                .setTitle("Permissions Required")
                                .setMessage("You have forcefully denied some of the required permissions for this action. Please open settings, go to permissions and allow them.")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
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
}

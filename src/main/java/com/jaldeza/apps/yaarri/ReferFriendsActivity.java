/*
 * Shows a referral screen whose two share texts and background image URL are fetched from the
 * server when the screen is created. onResult stores the texts and loads the image into bigImage.
 * The two buttons then send those texts through ACTION_SEND intents, one limited to the
 * com.whatsapp package and one left to the system. Every button press and every onStart records an
 * event through TrackerData and starts BigQueryUploadService with the mobile number and a remarks
 * label. When the screen was opened from a notification, the up and back handlers start
 * MainActivity before finishing.
 */
package com.jaldeza.apps.yaarri;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.CustomVolleyRequest;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.PopoverView;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import org.json.JSONObject;

/**
 * The PopoverView delegate methods are empty. VolleyResponse routes the invite fetch result into
 * onResult.
 */
public class ReferFriendsActivity extends BaseActivity implements PopoverView.PopoverViewDelegate, VolleyResponse {

    private RelativeLayout rootLayout;
    private DBAdapter dbAdapter;

    private Button referViaWhatsApp, referViaApps;

    TextView title;

    private ImageView menuBtn;

    private ImageView notificationBtn;

    private TextView notificationCount;

    /**
     * Both texts stay empty until a successful fetch, so a share before then sends empty text.
     */
    private String shareTextOne = "", shareTextTwo = "";


    private NetworkImageView bigImage;

    private ImageLoader imageLoader;

    // network request class object
    NetworkRequestClass request;

    private ImageView searchBtn;

    Toolbar mtoolbar;
    FrameLayout games_imageView;
    ImageView imageView2;

    /**
     * Becomes true only when the launching intent carries a non-null "noti" extra. It then makes
     * both the up and back handlers start MainActivity.
     */
    boolean flagNotification = false;

    private String message = "";
    /**
     * Sent with the screen-view event in onStart. It stays "manual" unless a notification launch
     * replaces it with the OPENED_VIA extra, which makes it null if that extra is absent.
     */
    String openedVia="manual";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friends);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        bigImage = (NetworkImageView) findViewById(R.id.mainImageId);

        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        games_imageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_imageView.setVisibility(View.GONE);

        getSharedPreferences("Yaarri_Preferences", 0);
        try {
            // With no extras, getExtras returns null and getString throws. The exception is caught
            // and logged, and the notification flag stays false.
            Bundle bundle = getIntent().getExtras();
            String content = bundle.getString("noti");
            if (content != null) {
                flagNotification = true;
                 openedVia = getIntent().getStringExtra("OPENED_VIA");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        //////////////////////////////////////////
        // For Network Request
        //////////////////////////////////////////
        try {
            request = new NetworkRequestClass(this, this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("REFER FRIENDS");

        // The database stays open for the activity's lifetime and is used to read the notification
        // count in showNotificationBubble.
        dbAdapter = new DBAdapter(this);
        dbAdapter.openDatabase();
        super.setSelectedItem(2);
        // An optional message passed by the caller is shown once as a dialog on creation.
        message = getIntent().getStringExtra("SHOW_MESSAGE");
        if (message != null && !message.isEmpty())
            MyUtils.showMsgDialog(ReferFriendsActivity.this, message);

        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);

        // The search and notification buttons are hidden, yet these listeners still open their
        // screens and log a tracker event if clicked.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferFriendsActivity.this, SearchListActivity.class);
                startActivity(intent);
                try {
                    TrackerData.setGAEvent(ReferFriendsActivity.this, "ui_action", "button_press", "search_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);

        notificationBtn.setVisibility(View.GONE);

        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferFriendsActivity.this, GCMNotificationsListActivity.class);
                startActivity(intent);
                try {
                    TrackerData.setGAEvent(ReferFriendsActivity.this, "ui_action", "button_press", "notification_button", 1L);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        referViaWhatsApp = (Button) findViewById(R.id.referviawhatsapp);
        referViaApps = (Button) findViewById(R.id.referviaotherapps);

        referViaWhatsApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    // Throws NameNotFoundException when the package is not installed, which skips
                    // startActivity and lands in the toast below.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    //Check if package exists or not. If not then code
                    //in catch block will be called
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, shareTextOne);
                    startActivity(waIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(ReferFriendsActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(ReferFriendsActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
                // The tracking event and upload service run after every press, whether or not the
                // share started.
                try {
                    TrackerData.setGAEvent(ReferFriendsActivity.this, "ui_action", "button_press", "refer via what's app", 1L);
                    Intent serviceIntent = new Intent(ReferFriendsActivity.this, BigQueryUploadService.class);
                    serviceIntent.putExtra("clicked_monbile", MyUtils.getMobileNumber(ReferFriendsActivity.getContext()));
                    serviceIntent.putExtra("remarks", "Whatsapp");
                    startService(serviceIntent);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

        });

        referViaApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No package is set, so the system resolves any text/plain handler. If none
                    // exists, startActivity throws and the toast is shown.
                    Intent sharingIntent = new Intent();
                    sharingIntent.setType("text/plain");
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareTextTwo);
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(ReferFriendsActivity.this, "No application found to perform this action", Toast.LENGTH_LONG).show();
                }
                try {
                    TrackerData.setGAEvent(ReferFriendsActivity.this, "ui_action", "button_press", "apps_button", 1L);
                    Intent serviceIntent = new Intent(ReferFriendsActivity.this, BigQueryUploadService.class);
                    serviceIntent.putExtra("clicked_monbile", MyUtils.getMobileNumber(ReferFriendsActivity.getContext()));
                    serviceIntent.putExtra("remarks", "otherApps");
                    startService(serviceIntent);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        });

        if (MyUtils.isNetworkAvailable(this))
            inviteMessageFetchTask();
        else
            MyUtils.showMsgDialog(this, "We've lost our connection. Please check your internet.");

    }

    @Override
    public void onStart() {
        // Runs on every start, including when returning from a share app, so each return is
        // recorded again as a screen view with the openedVia value.
        super.onStart();
        try {
            Intent storageCallIntent = new Intent(this, BigQueryUploadService.class);
            storageCallIntent.putExtra("clicked_monbile", MyUtils.getMobileNumber(ReferFriendsActivity.getContext()));
            storageCallIntent.putExtra("remarks", "REFER_SCREEN");
            storageCallIntent.putExtra("opened_Via",openedVia);
            startService(storageCallIntent);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            try {
                // When launched from a notification, the main screen is started first, so leaving
                // this screen opens it.
                if (flagNotification) {
                    Intent intent = new Intent(ReferFriendsActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                this.finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The notification check and the explicit finish
        // follow it.
        super.onBackPressed();
        try {
            if (flagNotification) {
                Intent intent = new Intent(ReferFriendsActivity.this, MainActivity.class);
                startActivity(intent);
            }
            this.finish();
        } catch (Exception e) {
            Crashlytics.logException(e);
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
     * The callback named updateNotificationBubble just re-reads the count through
     * showNotificationBubble.
     */
    @Override
    public void updateNotificationBubble() {
        showNotificationBubble();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotificationBubble();
    }

    public void showNotificationBubble() {

        // The count is turned into a string and parsed back. The badge is hidden in both branches,
        // and its text is refreshed only when the count is above zero.
        String notificationBacklog = dbAdapter.getNotificationsCount() + "";
        if (Integer.parseInt(notificationBacklog) > 0) {
            notificationCount.setVisibility(View.GONE);
            notificationCount.setText("" + dbAdapter.getNotificationsCount());

        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    public void toggleMenu() {
        super.toggle();
    }

    /**
     * Same lazy-construction pattern as the other screens: it rebuilds the client if onCreate
     * failed to build it, and it swallows exceptions.
     */
    private void inviteMessageFetchTask() {
        try {
            if (request == null) {
                request = new NetworkRequestClass(this, this);
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "GetInvite", true, MyUtils.newFetchInviteText(this), "invite_friend_message_result");
            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "GetInvite", true, MyUtils.newFetchInviteText(this), "invite_friend_message_result");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(String result, String tag) {
        Log.e("Response", "" + result);
        // The no-network marker is checked before anything is parsed, and it gets its own toast.
        if (!result.contains("NETWORK_UNAVAILABLE")) {
            if (result != null) {
                // Only the invite tag is handled. Any other tag is ignored without a message.
                if (tag.equalsIgnoreCase("invite_friend_message_result")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.get("responseCode").equals("0000") || obj.get("responseCode").equals("00")) {
                            // The keys are read in order. A missing key throws a JSONException,
                            // and any share text already assigned before that point keeps its new
                            // value.
                            shareTextOne = obj.get("inviteMessageOne").toString();
                            shareTextTwo = obj.get("inviteMessageTwo").toString();
                            String backgroundImageUrl = obj.get("backgroundImage").toString();

                            // The listener shows the gray placeholder while loading and on error.
                            // setImageUrl then binds the same URL to the NetworkImageView.
                            imageLoader = CustomVolleyRequest.getInstance(getApplicationContext()).getImageLoader();
                            imageLoader.get(backgroundImageUrl, ImageLoader.getImageListener(bigImage,
                                    R.drawable.gray_button_background, R.drawable.gray_button_background));
                            bigImage.setImageUrl(backgroundImageUrl, imageLoader);

                        } else {
                            MyUtils.showMsgDialog(ReferFriendsActivity.this, obj.get("responseMessage").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No network available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blocking version of the invite fetch with a progress dialog. Unlike onResult, it updates
     * only the two share texts and never loads the background image.
     */
    class InviteMessageFetchAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = MyUtils.startLoading(ReferFriendsActivity.this);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String jString = null;
            try {
                jString = MyUtils.fetchInviteText(ReferFriendsActivity.this);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if the fetch throws. Parsing null in onPostExecute then throws and is
            // caught, so the texts keep their earlier values.
            return jString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                MyUtils.stopLoading(dialog);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.get("responseCode").equals("0000") || obj.get("responseCode").equals("00")) {
                    shareTextOne = obj.get("inviteMessageOne").toString();
                    shareTextTwo = obj.get("inviteMessageTwo").toString();
                } else {
                    MyUtils.showMsgDialog(ReferFriendsActivity.this, obj.get("responseMessage").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}

/*
 * Loads the user's push-notification preferences from the server, shows them as a tappable
 * checklist, and posts any changes back when the user leaves the screen. onCreate sends the fetch
 * through the shared NetworkRequestClass, and the response comes back to onResult, which routes on
 * the tag string. A successful fetch fills the list by pairing each entry of the server's
 * "settings" array with the TITLES entry at the same index, then binds PushSettingAdapter. Tapping
 * a row flips its flag and sets isDataChanged, and onBackPressed saves only when that flag is set.
 * The two AsyncTask inner classes do the same fetch and save through blocking MyUtils calls.
 */
package com.jaldeza.apps.yaarri;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VolleyResponse so that the NetworkRequestClass built with this activity delivers both
 * the fetch and the save responses to onResult.
 */
public class NotificationsActivity extends AppCompatActivity implements VolleyResponse {

    private ListView setting_pushnotificationlist;

    /**
     * Position i here matches TITLES[i] and index i of the server's settings array. It stays null
     * until a fetch response is parsed, and each fetch replaces it with a new list.
     */
    private List<SettingObject> list;

    /**
     * Row text is picked by index, so this order must match the order of the flags the server
     * sends. Its five entries also cap how many settings can be shown.
     */
    private String[] TITLES = {
            "Notify me when Yaarri friends has viewed my profile.",
            "Notify me when my friend has added me to favourites.",
            "Notify me when my friend has liked my profile.",
            "Notify me when my friend has rated my profile.",
            "Notify me when any favourite friend, liked and rated by me has changed his/her profile edit."
    };

    private String TAG = "NotificationsActivity";

    Toolbar mtoolbar;
    private ImageView backBtn, searchBtn, notificationBtn;
    private TextView title, notificationCount;
    private FrameLayout games_ImageView;
    private ImageView imageView2;
    /**
     * Only a row click sets this, and nothing clears it. Because of that, whenever it is true the
     * list has already been filled.
     */
    private boolean isDataChanged;

    /**
     * Shared by fetch and save. If building it in onCreate fails, it stays null and each request
     * method tries to build it again.
     */
    NetworkRequestClass request;

    CardView cv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        cv= (CardView) findViewById(R.id.cv);

        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            request = new NetworkRequestClass(this, this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);

        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);

        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);

        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("PUSH NOTIFICATION");

        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);

        setting_pushnotificationlist = (ListView) findViewById(R.id.setting_pushnotificationlist);

        // The card stays hidden until onResult gets a non-null response.
        cv.setVisibility(View.GONE);
        // When offline, no fetch is sent, so the list stays null, no adapter is bound and no row
        // can be toggled.
        if (MyUtils.isNetworkAvailable(this)) {
            fecthSetting();
        } else
            MyUtils.showMsgDialog(this, getString(R.string.no_internet_message));

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(this, "Push notifications screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
        // The default back handling runs first. After it, the save is sent only when at least one
        // row was tapped and a connection is available.
        super.onBackPressed();
        if (MyUtils.isNetworkAvailable(this)) {
            if (isDataChanged)
                saveSetting();
        } else
            Toast.makeText(this, "We've lost our connection. Please check your internet.", Toast.LENGTH_LONG).show();

    }

    /**
     * Copies each row's flag string into an array in list order, so payload position i lines up
     * with TITLES[i] and with the server's settings[i]. Any exception is swallowed and nothing is
     * reported to the user.
     */
    private void saveSetting() {

        try {

            String[] values = new String[list.size()];

            for (int i = 0; i < list.size(); i++)
                values[i] = list.get(i).ischecked;

            // Both branches send the same request. The null branch first retries building the
            // client that failed in onCreate.
            if (request == null) {
                request = new NetworkRequestClass(this, this);

                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "SaveAccountSetting", false, MyUtils.newSaveSettings(this, values), "notification_save_setting_result");


            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "SaveAccountSetting", false, MyUtils.newSaveSettings(this, values), "notification_save_setting_result");
            }
        } catch (Exception e) {
        }

    }

    /**
     * The tag passed here is what onResult matches to pick the fetch branch. Exceptions are
     * swallowed, which leaves the card hidden and the list null.
     */
    private void fecthSetting() {

        try {

            if (request == null) {
                request = new NetworkRequestClass(this, this);

                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "MySetting", true, MyUtils.newFetchSettings(this), "notification_fetch_setting_result");


            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "MySetting", true, MyUtils.newFetchSettings(this), "notification_fetch_setting_result");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(String result, String tag) {

        // A response containing this marker means the request layer found no network, and it is
        // reported with a toast instead of being parsed.
        if (!result.contains("NETWORK_UNAVAILABLE")) {


            Log.e("notifcation result", "--------------------" + result);


            if (result != null)

            {
                // The card is shown for any non-null response, including save responses and error
                // codes.
                cv.setVisibility(View.VISIBLE);
                if (tag.equalsIgnoreCase("notification_fetch_setting_result")) {

                    // The list is replaced before parsing, so a failed parse leaves it empty
                    // rather than holding the previous rows.
                    list = new ArrayList<NotificationsActivity.SettingObject>();

                    try {
                        JSONObject obj = new JSONObject(result);
                        // Both "0000" and "00" count as success. Any other code shows the server's
                        // responseMessage instead.
                        if (obj.get("responseCode").equals("0000") || obj.get("responseCode").equals("00")) {

                            JSONArray array = obj.getJSONArray("settings");

                            // Fewer than five entries give fewer rows. A sixth entry makes
                            // TITLES[5] throw, which is caught below, so no adapter is bound.
                            for (int i = 0; i < array.length(); i++) {
                                list.add(new SettingObject(TITLES[i], array.getString(i)));
                            }
                            // The adapter reads the outer list field directly rather than a copy,
                            // so later replacements of the field are what it shows.
                            PushSettingAdapter adapter = new PushSettingAdapter();
                            setting_pushnotificationlist.setAdapter(adapter);

                        } else {
                            MyUtils.showMsgDialog(this, obj.get("responseMessage").toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                else if (tag.equalsIgnoreCase("notification_save_setting_result")) {

                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only success gives feedback. A non-success save code is ignored without
                        // a dialog, unlike in the fetch branch.
                        if (obj.get("responseCode").equals("0000") || obj.get("responseCode").equals("00")) {
                            Toast.makeText(this, "Settings updated successfully", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            else
            {
                Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this,"No network available!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pairs a row's text with its flag string ("0" means off). A click replaces the whole object
     * instead of changing it in place.
     */
    class SettingObject {
        private String title;
        private String ischecked;

        public SettingObject(String title, String ischecked) {
            this.title = title;
            this.ischecked = ischecked;
        }
    }

    /**
     * Rows are addressed only by position in the outer list. getItem and getItemId return fixed
     * placeholders.
     */
    class PushSettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row view is reused as is, so every field below must be set again for the
            // current position.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) NotificationsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.setting_pushnotification_list_item, parent, false);
            }

            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
            // A new listener is attached on each bind, so the captured position always matches the
            // row a recycled view currently shows.
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDataChanged = true;
                    String chk = list.get(position).ischecked;
                    // "0" becomes "1". "1" becomes "0" on the next line. Any other value, say "2",
                    // gives new_value_chk "0", and that is then used, so every non-"0" flag
                    // switches off.
                    String new_value_chk = (chk.equals("0")) ? "1" : "0";
                    String new_value = (!list.get(position).ischecked.equals("1")) ? new_value_chk : "0";
                    // The title is taken again from TITLES by position, which keeps the row text
                    // fixed.
                    list.set(position, new SettingObject(TITLES[position], new_value));
                    // Redraws the rows so the checkbox icon shows the new flag.
                    PushSettingAdapter.this.notifyDataSetChanged();
                }
            });

            TextView title = (TextView) view.findViewById(R.id.notification_title);
            title.setText(list.get(position).title);

            ImageView checkbox = (ImageView) view.findViewById(R.id.cbicon);
            // Only the exact string "0" shows as unchecked. Any other value draws the checked
            // icon.
            if (list.get(position).ischecked.equals("0"))
                checkbox.setImageResource(R.drawable.cbunchk_white);
            else
                checkbox.setImageResource(R.drawable.cbchk_white);

            return view;
        }

    }

    /**
     * Blocking version of the fetch. It runs MyUtils.fetchSettings off the main thread while a
     * progress dialog is shown, then parses the result the same way onResult does.
     */
    class SettingsAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = MyUtils.startLoading(NotificationsActivity.this);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String str = MyUtils.fetchSettings(NotificationsActivity.this);
                Log.d(TAG, str);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure, null goes to onPostExecute. Parsing it there throws, the exception is
            // caught, and the list is left empty.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                MyUtils.stopLoading(dialog);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // As in onResult, the list is replaced before parsing, and a sixth server entry
            // overruns TITLES and ends parsing.
            list = new ArrayList<NotificationsActivity.SettingObject>();
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.get("responseCode").equals("0000") || obj.get("responseCode").equals("00")) {
                    JSONArray array = obj.getJSONArray("settings");
                    for (int i = 0; i < array.length(); i++)
                        list.add(new SettingObject(TITLES[i], array.getString(i)));
                    PushSettingAdapter adapter = new PushSettingAdapter();
                    setting_pushnotificationlist.setAdapter(adapter);
                } else
                    MyUtils.showMsgDialog(NotificationsActivity.this, obj.get("responseMessage").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocking version of the save. It reads the list's flags in order on the background thread
     * and shows a toast only on a success code.
     */
    class SaveSettingsAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String[] values = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
                values[i] = list.get(i).ischecked;
            try {
                String str = MyUtils.saveSettings(NotificationsActivity.this, values);
                Log.d(TAG, str);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.get("responseCode").equals("0000") || obj.get("responseCode").equals("00"))
                    Toast.makeText(NotificationsActivity.this, "Settings updated successfully", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

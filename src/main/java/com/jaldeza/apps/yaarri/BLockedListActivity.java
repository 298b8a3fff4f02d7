/*
 * Fetches the user's settings from the server's MySetting endpoint, builds a list of blocked users
 * from the blockUserSummaryList array in the reply, and shows them in a ListView with an unblock
 * button on each row. When the array is empty, a placeholder message is shown instead. Requests go
 * through one NetworkRequestClass instance, and their replies arrive in onResult, which routes
 * each by the callback tag sent with it ("my_setting_result" or "unblock_result"). Tapping unblock
 * stores the row position in selectedIndex before the request is sent; the unblock reply then uses
 * that index to clear the user's block flag in the local database and drop the row from the shared
 * list that the adapter reads. Two AsyncTask classes do the same fetch and unblock through
 * blocking MyUtils calls, and a Picasso transformation crops bitmaps into circles.
 */
package com.jaldeza.apps.yaarri;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.utils.ImageLoader;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLockedListActivity extends AppCompatActivity implements VolleyResponse {
    /**
     * Log tag used by the two AsyncTask classes when they print server responses.
     */
    private String TAG = "BLockedListActivity";
    /**
     * Shared request helper. It is created in onCreate, and settingTask and unBlockTask build it
     * again if it is still null, so every request reports back through onResult.
     */
    com.jaldeza.apps.yaarri.utils.NetworkRequestClass request;
    private ListView setting_blockedlist;
    private TextView title;
    private ImageView notificationBtn, searchBtn, backBtn, menuBtn, imageView2;
    private TextView no_item_text, notificationCount, textViewYaarri;

    private FrameLayout games_ImageView;

    public ImageLoader imageLoader;
    Toolbar mtoolbar;
    /**
     * Rows read by the adapter. It stays null until the first settings reply is parsed, is
     * replaced on each settings reply, and shrinks one entry per successful unblock.
     */
    private List<BlockedUserObject> list;
    private BlockedListAdapter adapter;
    /**
     * Position of the row whose unblock was last requested. Only one index is kept, so the reply
     * acts on the row tapped most recently.
     */
    private int selectedIndex;

    /**
     * Shown in place of the list when there are no blocked users, together with the explanatory
     * text set in textViewYaarri.
     */
    private FrameLayout placeholderLinearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_list);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        // The home-as-up arrow enabled here is delivered to onOptionsItemSelected, which treats it
        // as a back press.
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A construction failure is only logged; settingTask and unBlockTask recreate the helper
        // when request is null.
        try {
            request = new com.jaldeza.apps.yaarri.utils.NetworkRequestClass(this, this);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        // Hides the header widgets this screen does not use, leaving only the title visible.
        games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("BLOCKED USERS");
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);
        // The list and the placeholder both start hidden; onResult shows one of them once the
        // settings reply has been parsed.
        setting_blockedlist = (ListView) findViewById(R.id.setting_blockedlist);
        setting_blockedlist.setVisibility(View.GONE);
        textViewYaarri = (TextView) findViewById(R.id.textViewYaarri);
        placeholderLinearLayout=(FrameLayout)findViewById(R.id.placeholderLinearLayout);
        placeholderLinearLayout.setVisibility(View.GONE);

        imageLoader = new ImageLoader(this);
        // The fetch runs only when a connection is available. Otherwise a dialog is shown and the
        // screen stays blank, with no retry from this screen.
        if (MyUtils.isNetworkAvailable(BLockedListActivity.this)) {
            settingTask();
        } else {
            MyUtils.showMsgDialog(BLockedListActivity.this, "We've lost our connection. Please check your internet.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(BLockedListActivity.this,"Blocked friends screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the body built by MyUtils.newFetchSettings to MySetting with the tag
     * my_setting_result, so onResult parses the reply into the list. Both branches send the same
     * request; the null branch first builds the helper. Exceptions are swallowed, so a failure
     * leaves both the list and the placeholder hidden.
     */
    private void settingTask() {
        try {
            if (request == null) {
                request = new com.jaldeza.apps.yaarri.utils.NetworkRequestClass(BLockedListActivity.this, BLockedListActivity.this);
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "MySetting", true, com.jaldeza.apps.yaarri.utils.MyUtils.newFetchSettings(BLockedListActivity.this), "my_setting_result");
            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "MySetting", true, com.jaldeza.apps.yaarri.utils.MyUtils.newFetchSettings(BLockedListActivity.this), "my_setting_result");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends an unblock request for userIds[0] only, tagged unblock_result. The caller must already
     * have set selectedIndex to that user's row, because the reply handler relies on it. An empty
     * array throws inside the try, and then nothing is sent.
     */
    private void unBlockTask(String[] userIds) {
        try {
            if (request == null) {
                request = new com.jaldeza.apps.yaarri.utils.NetworkRequestClass(BLockedListActivity.this, BLockedListActivity.this);
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "BlockUnblockUser", true, com.jaldeza.apps.yaarri.utils.MyUtils.newUnBlockUser(BLockedListActivity.this, userIds[0]), "unblock_result");
            } else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "BlockUnblockUser", true, com.jaldeza.apps.yaarri.utils.MyUtils.newUnBlockUser(BLockedListActivity.this, userIds[0]), "unblock_result");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(String result, String callbackType) {
        if (result == null || !result.contains("NETWORK_UNAVAILABLE")) {
            JSONObject jsonObject = null;
            if (result != null) {
                if (callbackType.equalsIgnoreCase("my_setting_result")) {

                    try {
                        // The list is replaced before parsing. If a parse error occurs partway
                        // through, the list holds only the rows read so far, and no new adapter is
                        // set.
                        list = new ArrayList<BLockedListActivity.BlockedUserObject>();
                        jsonObject = new JSONObject(result);
                        // Success is a responseCode equal to the string "0000" or "00". For
                        // example, "00" builds the list, while "0001" shows the server's
                        // responseMessage in a dialog. Because equals is called on the value from
                        // get, a numeric code would not match these strings.
                        if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                            JSONArray blockedListArray = jsonObject.getJSONArray("blockUserSummaryList");
                            if (blockedListArray.length() > 0) {
                                for (int i = 0; i < blockedListArray.length(); i++) {
                                    JSONObject blockedUserObject = blockedListArray.getJSONObject(i);
                                    // getString throws if any of the four keys is missing, which
                                    // ends the loop; the catch below prints the exception.
                                    String userId = blockedUserObject.getString("userID");
                                    String profileImg = blockedUserObject.getString("profilePic");
                                    String userName = blockedUserObject.getString("userName");
                                    String gender = blockedUserObject.getString("gender");
                                    list.add(new BlockedUserObject(userId, profileImg, userName, gender));
                                }

                                // A new adapter is set on each successful fetch. It reads the
                                // activity's list field directly, so later removals from list show
                                // up after notifyDataSetChanged.
                                adapter = new BlockedListAdapter();
                                setting_blockedlist.setAdapter(adapter);
                                setting_blockedlist.setVisibility(View.VISIBLE);
                                placeholderLinearLayout.setVisibility(View.GONE);
                            } else {
                                setting_blockedlist.setVisibility(View.GONE);
                                placeholderLinearLayout.setVisibility(View.VISIBLE);
                                textViewYaarri.setText("You have not blocked any contact. Blocked contacts will no longer be able to call you or send message.");
                            }
                        } else {
                            MyUtils.showMsgDialog(BLockedListActivity.this, jsonObject.get("responseMessage").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (callbackType.equalsIgnoreCase("unblock_result")){

                    try {
                        jsonObject = new JSONObject(result);
                        // The local database and the list change only on a success code; any other
                        // code leaves everything unchanged and shows no message.
                        if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                            // The user at selectedIndex is looked up and cleared in the local
                            // database before the row is removed, because removal shifts later
                            // positions. For example, with rows A, B, C and index 1, B's id is
                            // updated first and then B is removed, leaving A and C.
                            DBAdapter db = new DBAdapter(BLockedListActivity.this);
                            db.openDatabase();
                            db.updateRecordRemoveFromBlock(list.get(selectedIndex).userId);

                            db.closeDatabase();
                            list.remove(selectedIndex);
                            adapter.notifyDataSetChanged();
                            // After the last row is removed, the placeholder and its text replace
                            // the list, matching the empty-fetch case above.
                            if (list.size() == 0) {
                                setting_blockedlist.setVisibility(View.GONE);
                                placeholderLinearLayout.setVisibility(View.VISIBLE);
                                textViewYaarri.setText("You have not blocked any contact. Blocked contacts will no longer be able to call you or send message.");
                            } else {
                                setting_blockedlist.setVisibility(View.VISIBLE);
                                placeholderLinearLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Toast.makeText(BLockedListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BLockedListActivity.this, "No network available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One parsed blockUserSummaryList entry. The adapter reads gender to pick a default avatar and
     * profileImg to decide whether to load a remote image; userId is sent in unblock requests.
     */
    class BlockedUserObject {
        private String userId;
        private String profileImg;
        private String userName;
        private String gender;

        public BlockedUserObject(String userId, String profileImg, String userName, String gender) {
            this.userId = userId;
            this.profileImg = profileImg;
            this.userName = userName;
            this.gender = gender;
        }
    }

    /**
     * Fetches settings through the blocking MyUtils.fetchSettings call on a background thread. A
     * progress dialog is shown from onPreExecute until onPostExecute, and the reply is then parsed
     * with the same blockUserSummaryList shape as onResult.
     */
    class SettingsAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                dialog = com.jaldeza.apps.yaarri.utils.MyUtils.startLoading(BLockedListActivity.this);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String serverResponse = com.jaldeza.apps.yaarri.utils.MyUtils.fetchSettings(BLockedListActivity.this);
                Log.d(TAG, serverResponse);
                return serverResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before parsing, so it closes even when parsing fails.
                com.jaldeza.apps.yaarri.utils.MyUtils.stopLoading(dialog);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }


            list = new ArrayList<BlockedUserObject>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                    JSONArray blockedListArray = jsonObject.getJSONArray("blockUserSummaryList");
                    if (blockedListArray.length() > 0) {
                        for (int i = 0; i < blockedListArray.length(); i++) {
                            JSONObject blockedUserObject = blockedListArray.getJSONObject(i);
                            String userId = blockedUserObject.getString("userID");
                            String profileImg = blockedUserObject.getString("profilePic");
                            String userName = blockedUserObject.getString("userName");
                            String gender = blockedUserObject.getString("gender");
                            list.add(new BlockedUserObject(userId, profileImg, userName, gender));
                        }

                        adapter = new BlockedListAdapter();
                        setting_blockedlist.setAdapter(adapter);
                        setting_blockedlist.setVisibility(View.VISIBLE);
                        no_item_text.setVisibility(View.GONE);
                    } else {
                        setting_blockedlist.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    MyUtils.showMsgDialog(BLockedListActivity.this, jsonObject.get("responseMessage").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unblocks params[0] through the blocking MyUtils.unBlockUser call off the main thread. On
     * success it removes the row at selectedIndex; unlike onResult's unblock branch, it does not
     * touch the local database.
     */
    class UnBlockAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = com.jaldeza.apps.yaarri.utils.MyUtils.startLoading(BLockedListActivity.this);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String serverResponse = MyUtils.unBlockUser(BLockedListActivity.this, params[0]);
                Log.d(TAG, serverResponse);
                return serverResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissing the dialog comes first, so a failed parse below cannot leave it on
                // screen.
                com.jaldeza.apps.yaarri.utils.MyUtils.stopLoading(dialog);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                    list.remove(selectedIndex);
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        setting_blockedlist.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                    } else {
                        setting_blockedlist.setVisibility(View.VISIBLE);
                        no_item_text.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so every row is reached by indexing list by
     * position.
     */
    class BlockedListAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a non-null convertView is reused. For that reason every
            // field below is reset on each call, not only on inflation.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.setting_blockeduser_list_item, parent, false);
            }
            CircleImageView profileimg = (CircleImageView) convertView.findViewById(R.id.imgProfile);
            // The default image is R.drawable.cartoon when gender is "F" and cartoon_male for any
            // other value, including an empty one. It also serves as the loading, failure and
            // empty-URI image.
            int id;
            if (list.get(position).gender.equals("F")) {
                id = R.drawable.cartoon;
            } else {
                id = R.drawable.cartoon_male;
            }
            // A non-empty URL is loaded through the Universal Image Loader singleton with disk and
            // memory caching and RGB_565 bitmaps. An empty URL shows the default image directly.
            if (list.get(position).profileImg.length() > 0) {

                try {
                    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(id)
                            .showImageOnFail(id)
                            .showImageOnLoading(id).cacheOnDisk(true)
                            .cacheInMemory(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    // Any exception from the loader is swallowed, and the row still gets its name
                    // and unblock button below.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(list.get(position).profileImg, profileimg,
                            defaultOptions);
                } catch (Exception e) {
                }
            } else {
                profileimg.setImageResource(id);
            }
            TextView username = (TextView) convertView.findViewById(R.id.username);
            // Cleared first so that a recycled row never keeps the previous user's name when this
            // user's name is empty.
            username.setText("");
            try {
                if (list.get(position).userName != null && !list.get(position).userName.equalsIgnoreCase("")) {
                    // Upper-cases only the first character, so "abc" becomes "Abc". A
                    // one-character name is shown as it is.
                    if (list.get(position).userName.length() > 1) {
                        String userName = list.get(position).userName;
                        userName = userName.substring(0, 1).toUpperCase() + list.get(position).userName.substring(1);
                        username.setText(userName);
                    } else {
                        username.setText(list.get(position).userName);
                    }
                }
            } catch (Exception e) {
            }
            TextView unblockBtn = (TextView) convertView.findViewById(R.id.unblockbtn);
            // A new listener is made on each bind and captures this row's position, so a recycled
            // view unblocks the user it currently shows.
            unblockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyUtils.isNetworkAvailable(BLockedListActivity.this)) {
                        // selectedIndex must be set before the request is sent, because onResult
                        // reads it when the reply arrives.
                        selectedIndex = position;
                        unBlockTask(new String[]{list.get(position).userId});
                    } else {
                        MyUtils.showMsgDialog(BLockedListActivity.this, "We've lost our connection. Please check your internet.");
                    }

                    try {
                        // The tap is tracked whether or not a request was sent.
                        TrackerData.setGAEvent(BLockedListActivity.this, "ui_action", "button_press", "unblock_button", 1L);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            return convertView;
        }
    }

    // Crops the bitmap to a centered square and draws it as a circle.
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // The square's side is the shorter edge. For example, a 300x200 source gives size 200,
            // x offset 50 and y offset 0, which crops the central 200x200 area.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when the crop covers the whole bitmap, so
            // the source is recycled only when a separate bitmap was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // CLAMP tiling with a circle centred at (r, r) with radius size/2 paints only the
            // square's inscribed circle into the new bitmap.
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square copy has been drawn into the output and is no longer needed.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso includes this key when caching transformed images. The transform takes no
            // parameters, so one constant key is enough.
            return "circle";
        }
    }
}

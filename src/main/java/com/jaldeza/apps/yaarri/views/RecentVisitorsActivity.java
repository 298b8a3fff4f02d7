/*
 * Lists the profiles returned by a VisitProfileDetails POST for the stored user id, and opens a
 * tapped profile in ProfileViewActivity. onCreate hides most toolbar icons, calls
 * recentvisitors(), then binds profilesList to a RecentVisitorsAdapter. recentvisitors() either
 * shows the offline placeholder or runs fetchRecentViewd, which builds the request body in the
 * background and posts it from onPostExecute. The reply arrives through the VolleyResponse
 * callback onResult, matched by its tag, where each JSON profile becomes a User appended to
 * profilesList before the adapter is notified. The item click handler turns the User at the tapped
 * position back into JSON with the same keys and passes it as the "data" extra.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SearchListActivity;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentVisitorsActivity extends AppCompatActivity implements VolleyResponse {
    Boolean stopLoadingData = false;
    Toolbar mtoolbar;
    /**
     * The button for getting search view
     */
    private ImageView searchBtn;
    private ImageView notificationBtn;
    /**
     * The textview for getting title
     */
    private TextView title;
    FrameLayout games_imageView;
    private ListView listview;
    private RecentVisitorsAdapter adapter;
    TextView textView;
    TextView emptyView;
    /**
     * Created in onCreate; if that constructor throws, this stays null and
     * fetchRecentViewd.onPostExecute creates it before posting.
     */
    NetworkRequestClass request;
    private LinearLayout placeholderLinearLayout;
    private TextView notificationCount;
    ImageView imageView2;
    /**
     * Read by the adapter, by onResult when rows are added, and by the click handler, which
     * indexes it directly with the ListView position.
     */
    private List<User> profilesList;
    /**
     * Holds the view with id placeholderLinearLayout; made visible with the textViewYaarri message
     * for the offline, empty-list and null-response cases, and hidden once parsed rows have been
     * added.
     */
    LinearLayout empty_layout;
    private ImageView menuBtn;
    private RelativeLayout rootLayout;

    /**
     * Carries the no-visitors message shown inside the placeholder; every path that shows the
     * placeholder sets the same text.
     */
    private TextView textViewYaarri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_visitors);
        // Wrapped so a failing constructor is only logged; the request is then built later in
        // onPostExecute instead of aborting the screen.
        try {
            request = new NetworkRequestClass(RecentVisitorsActivity.this, this);
        }catch (Exception e) {Crashlytics.logException(e);}
        profilesList = new ArrayList<>();

        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = (TextView) findViewById(R.id.empty_text);
        textView = (TextView) findViewById(R.id.textView);
        empty_layout = (LinearLayout) findViewById(R.id.placeholderLinearLayout);
        textViewYaarri = (TextView) findViewById(R.id.textViewYaarri);
        /*----------- hide notification count ----*/
        notificationCount = (TextView)findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        /*---------- hide games icon ------*/
        games_imageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_imageView.setVisibility(View.GONE);
        /*--------set toolbar title ----*/
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(" RECENTLY VIEWED ");
        /*----------hide search icon-----*/
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);
        /*----Hide menu icon----*/
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        /*------ Hide notification----*/
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        /*-----Click listener on search icon----*/
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent toRefresh = new Intent(RecentVisitorsActivity.this, SearchListActivity.class);
            startActivity(toRefresh);
            }
        });
        /*------set notification icon------*/
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        // Called before the adapter exists; this is still in order because the request is only
        // sent from onPostExecute, which runs on the main thread and so cannot start before
        // onCreate has returned and the adapter is set.
        recentvisitors();
        listview = (ListView) findViewById(R.id.favoritiesprofileview);
        // The adapter gets profilesList both here and through setData; onResult appends to this
        // same list and calls setData again before notifying.
        adapter = new RecentVisitorsAdapter(RecentVisitorsActivity.this, profilesList);
        adapter.setData(profilesList);
        listview.setAdapter(adapter);

        /*---- Open the selected profile ----*/
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Fields are copied from the User at the tapped position under the same keys
                // onResult reads, so the mapping mirrors parsing: getImgUrl goes under profilePic
                // and getProfilePic under imageURL. The date value parsed in onResult is not
                // included.
                JSONObject data = null;
                try {
                    data = new JSONObject();
                    data.put("userID", profilesList.get(position).getUserId());
                    data.put("profilePic", profilesList.get(position).getImgUrl());
                    data.put("userName", profilesList.get(position).getName());
                    data.put("gender", profilesList.get(position).getGender());
                    data.put("age", profilesList.get(position).getAge());
                    data.put("city", profilesList.get(position).getCity());
                    data.put("voiceURL", profilesList.get(position).getVoiceUrl());
                    data.put("mobileNumer", profilesList.get(position).getPhoneNumber());
                    data.put("loginStatus", profilesList.get(position).getLoginStatus());
                    data.put("loginStatusChat", profilesList.get(position).getLoginStatusChat());
                    data.put("rosterId", profilesList.get(position).getRoasterID());
                    data.put("dateOfBirth", profilesList.get(position).getDob());
                    data.put("hereFor", profilesList.get(position).getHereFor());
                    data.put("interest", profilesList.get(position).getInterest());
                    data.put("userRating", profilesList.get(position).getUserRating());
                    data.put("preference", profilesList.get(position).getPreference());
                    data.put("location", profilesList.get(position).getLocation());
                    data.put("about", profilesList.get(position).getAbout());
                    data.put("imageURL", profilesList.get(position).getProfilePic());
                    data.put("workEdu", profilesList.get(position).getWorkedu());
                    data.put("drinking", profilesList.get(position).getDrinking());
                    data.put("smoking", profilesList.get(position).getSmoking());
                    data.put("relationship", profilesList.get(position).getRelationship());
                    data.put("iamhere", profilesList.get(position).getHereforprofile());
                    data.put("proLike", profilesList.get(position).getNumLikes());
                    data.put("likeUnlike", profilesList.get(position).getLikeStatus());
                    data.put("loginViaFacebook", profilesList.get(position).getLoginViaFaceBook());
                    data.put("loginViaGoogle", profilesList.get(position).getLoginViaGoogle());

                }catch (Exception e) {Crashlytics.logException(e);}
                try {
                    // On Lollipop and later the tapped row's frame_image view is shared with the
                    // new screen under the transition name move_pp, and the launch uses request
                    // code 1; older versions start the profile screen plainly, without a result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(RecentVisitorsActivity.this, ProfileViewActivity.class);
                        intent.putExtra("data", data.toString());
                        Pair<View, String> p1 = Pair.create(view.findViewById(R.id.frame_image), "move_pp");
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(RecentVisitorsActivity.this, p1);
                        startActivityForResult(intent, 1, options.toBundle());
                    } else {
                        Intent intent = new Intent(RecentVisitorsActivity.this, ProfileViewActivity.class);
                        intent.putExtra("data", data.toString());
                        startActivity(intent);
                    }
                }catch (Exception e) {Crashlytics.logException(e);}
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start, including a return from the profile screen, so the screen name
            // is reported again each time.
            TrackerData.setGAScreenName(RecentVisitorsActivity.this,"Recently viewed screen.");
        }catch (Exception e) {Crashlytics.logException(e);}
    }

    /**
     * Checks connectivity first: when offline it shows a dialog plus the placeholder with the
     * no-visitors text and sends nothing; when online it starts a single fetchRecentViewd task,
     * whose result arrives later through onResult.
     */
    public void recentvisitors() {
        try {
        if(!MyUtils.isNetworkAvailable(RecentVisitorsActivity.this)){
            MyUtils.showMsgDialog(RecentVisitorsActivity.this, "We've lost our connection. Please check your internet.");
            empty_layout.setVisibility(View.VISIBLE);
            textViewYaarri.setText("Nobody viewed your profile yet, keep your profile updated.");
        }else {
            RecentVisitorsActivity.fetchRecentViewd recentTasks = new fetchRecentViewd();
            recentTasks.execute();
        }
            }catch (Exception e) {Crashlytics.logException(e);}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // After finish() the method still returns whatever the superclass returns, for the home
        // item as for any other.
        if (itemId == android.R.id.home) {
            try {
                finish();
            }catch (Exception e) {Crashlytics.logException(e);}
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Splits the fetch in two steps: the request body is built off the main thread in
     * doInBackground, then posted from onPostExecute on the main thread.
     */
    public class fetchRecentViewd extends AsyncTask<Void,Void,JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject responseMsg = null;
            try {
                // The body comes from MyUtils.newFetchProfileDetails for the stored user id; any
                // exception is swallowed and null is returned in its place, which onPostExecute
                // passes on unchanged.
                String userId = MyUtils.getUserid(RecentVisitorsActivity.this);
                JSONObject inputObject = MyUtils.newFetchProfileDetails(RecentVisitorsActivity.this,userId);
                return inputObject;
            } catch (Exception e) {
                return responseMsg;
            }
        }
        @Override
        protected void onPostExecute(JSONObject inputObject) {
            // Both branches make the same call; the first only differs by creating the request
            // when the constructor in onCreate failed. The last argument is the tag that onResult
            // matches with contains.
            if(request==null){
                request = new NetworkRequestClass(RecentVisitorsActivity.this,RecentVisitorsActivity.this);
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "VisitProfileDetails", true, inputObject, "JBLIEWRH4DFJVB");
            }else {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "VisitProfileDetails", true, inputObject, "JBLIEWRH4DFJVB");
            }
            super.onPostExecute(inputObject);
        }
    }
    @Override
    public void onResult(String response, String tag) {
        try {
            // Replies are routed by tag; a reply under any other tag is treated as an error text,
            // and only one containing NoConnectionError gets handled.
            if (tag.contains("JBLIEWRH4DFJVB")) {
                // A null response shows the placeholder; a non-null reply whose responseCode is
                // neither 0000 nor 00 changes nothing on screen.
                if (!(response == null)) {
                    Log.e("RecenteVisitor", "----" + response);
                    JSONObject inputObject = new JSONObject(response);
                    // The raw value is compared with String.equals, so it matches only when the
                    // server sends the code as a string: "00" passes, the number 0 does not.
                    if (inputObject.get("responseCode").equals("0000") || inputObject.get("responseCode").equals("00")) {
                        try {
                            JSONArray profiles = inputObject.getJSONArray("featuredProfileList");
                            // An empty featuredProfileList shows the placeholder and message; any
                            // rows already in profilesList are left as they are.
                            if (profiles.length() > 0) {
                                for (int i = 0; i < profiles.length(); i++) {
                                    // Every key is read with get(), which throws if it is absent.
                                    // The inner catch then ends the loop: rows added before that
                                    // point stay in profilesList, and the adapter is notified there.
                                    JSONObject jsonObject = profiles.getJSONObject(i);
                                    User user = new User();
                                    user.setImgUrl(jsonObject.get("profilePic").toString());
                                    user.setName(jsonObject.get("userName").toString());
                                    user.setGender(jsonObject.get("gender").toString());
                                    user.setUserId(jsonObject.get("userID").toString());
                                    user.setLocation(jsonObject.get("location").toString());
                                    user.setAge(jsonObject.get("age").toString());
                                    user.setAbout(jsonObject.get("about").toString());
                                    user.setPhoneNumber(jsonObject.get("mobileNumer").toString());
                                    user.setVoiceUrl(jsonObject.get("voiceURL").toString());
                                    user.setLoginStatus(jsonObject.get("loginStatus").toString());
                                    user.setLoginStatusChat(jsonObject.get("loginStatusChat").toString());
                                    user.setDate(jsonObject.get("date").toString());
                                    user.setCity(jsonObject.get("city").toString());
                                    user.setDob(jsonObject.get("dateOfBirth").toString());
                                    user.setInterest(jsonObject.get("interest").toString());
                                    user.setHereFor(jsonObject.get("hereFor").toString());
                                    user.setUserRating(jsonObject.get("userRating").toString());
                                    user.setPreference(jsonObject.get("preference").toString());
                                    user.setProfilePic(jsonObject.get("imageURL").toString());
                                    user.setRoasterID(jsonObject.get("rosterId").toString());
                                    user.setWorkedu(jsonObject.get("workEdu").toString());
                                    user.setDrinking(jsonObject.get("drinking").toString());
                                    user.setSmoking(jsonObject.get("smoking").toString());
                                    user.setRelationship(jsonObject.get("relationship").toString());
                                    user.setHereforprofile(jsonObject.get("iamhere").toString());
                                    user.setNumLikes(jsonObject.get("proLike").toString());
                                    user.setLikeStatus(jsonObject.get("likeUnlike").toString());
                                    user.setLoginViaFaceBook(jsonObject.get("loginViaFacebook").toString());
                                    user.setLoginViaGoogle(jsonObject.get("loginViaGoogle").toString());
                                    // Rows are only appended and never cleared, so each successful
                                    // reply adds its profiles after those already listed; with one
                                    // fetch per onCreate the list starts empty.
                                    profilesList.add(user);

                                }
                                // The placeholder is hidden only after the whole array parses;
                                // when a row fails, the catch below still notifies the adapter so
                                // the partial rows show, but the placeholder keeps its previous
                                // visibility.
                                adapter.setData(profilesList);
                                adapter.notifyDataSetChanged();
                                empty_layout.setVisibility(View.GONE);
                            } else {
                                empty_layout.setVisibility(View.VISIBLE);
                                textViewYaarri.setText("Nobody viewed your profile yet, keep your profile updated.");

                            }
                        } catch (Exception e) {Crashlytics.logException(e); adapter.notifyDataSetChanged();}
                    }
                } else {
                    empty_layout.setVisibility(View.VISIBLE);
                    textViewYaarri.setText("Nobody viewed your profile yet, keep your profile updated.");
                }

            }else {
                // For other tags the response text is searched for NoConnectionError; that case
                // shows a dialog and the placeholder, and any other content is ignored.
                if(response.contains("NoConnectionError")){
                    MyUtils.showMsgDialog(RecentVisitorsActivity.this, "Please check your internet connection");
                    empty_layout.setVisibility(View.VISIBLE);
                    textViewYaarri.setText("Nobody viewed your profile yet, keep your profile updated.");
                }
            }
        }catch (Exception e) {Crashlytics.logException(e);}
    }
}

/*
 * Shows the signed-in user's favourite profiles in a vertical RecyclerView with swipe-to-refresh.
 * Each fetch runs FetchFavourites, which builds the request body off the main thread and then
 * posts it through NetworkRequestClass with a fixed task id. The reply comes back to onResult
 * through the VolleyResponse callback. onResult rebuilds the favList the adapter holds, saves
 * profiles to the local database through saveToFav, and switches between the list and a
 * placeholder message. A "Guest" login type, read from default shared preferences in onCreateView,
 * gets a toast instead of a fetch, and the database opened in onCreate is closed in onDestroy.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.adapter.FavoritiesProfileAdapter;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritiesFragment extends Fragment implements VolleyResponse, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach and used for toasts, preferences, the layout manager and the network
     * request, so it is null before the fragment is attached.
     */
    Context mContext;
    private RecyclerView gridview;
    private FavoritiesProfileAdapter adapter;
    private DBAdapter dbAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<User> favList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created on the first onPostExecute and reused by every later fetch.
     */
    NetworkRequestClass request;
    private TextView textViewYaarri;
    private LinearLayout placeholderLinearLayout;
    private Boolean isStarted = false,isVisible = false,isLoaded = false;
    /**
     * Stays empty until onCreateView reads the preference, so a refresh before then treats the
     * user as not a guest.
     */
    private String loginType = "";
    /**
     * Lets onResume skip its first call, because onCreateView has already started a fetch by then.
     */
    private boolean isNotFirstTimeVisible=false;


    public FavoritiesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database stays open for the whole fragment lifetime, and saveToFav writes to it from
        // onResult.
        dbAdapter = new DBAdapter(getActivity());
        dbAdapter.openDatabase();
        favList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while closing is logged and not rethrown, so teardown carries on.
        try {
            if (dbAdapter != null)
                dbAdapter.closeDatabase();
        }catch(Exception  e){
            Crashlytics.logException(e);
        }

    }


    @Override
    public void onRefresh() {
        onRefresh(true);
    }
    /**
     * isRefresh both sets the spinner state and is passed through FetchFavourites as the flag
     * argument to makeJsonPostRequest, so false fetches quietly.
     */
    private void onRefresh(boolean isRefresh){
        try{
            if(loginType.equalsIgnoreCase("Guest")){
                Toast.makeText(mContext,"You are a Guest User.",Toast.LENGTH_LONG).show();
            }else{
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(isRefresh);
            // The task only builds the request body; the server's reply arrives later in onResult.
            new FetchFavourites(isRefresh).execute();
            }
        }catch(Exception  ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
    }}

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(getActivity(), "Favourities friends screen.");
        }catch(Exception  e){
            Crashlytics.logException(e);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can run before onAttach and onCreateView; onCreateView fetches itself, so only a
        // fragment with a view fetches here. Passing false fetches without showing the spinner.
        if (isVisibleToUser && getView() != null) {
            onRefresh(false);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try{
        // Before the view exists mSwipeRefreshLayout is null, so the else branch only sets the
        // flag; later resumes refetch only when no refresh is already running.
        if(mSwipeRefreshLayout!=null &&!mSwipeRefreshLayout.isRefreshing()
                && isNotFirstTimeVisible){
            onRefresh(false);
        }else{
            isNotFirstTimeVisible=true;
            }
        }catch(Exception  ex){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorities, container, false);
        placeholderLinearLayout = (LinearLayout) v.findViewById(R.id.placeholderLinearLayout);
        textViewYaarri = (TextView) v.findViewById(R.id.textViewYaarri);
        gridview = (RecyclerView) v.findViewById(R.id.favoritiesprofileview);
        gridview.setHasFixedSize(true);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(mContext);
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        gridview.setLayoutManager(linearlayoutmanager);
        // Hidden until onResult finds at least one favourite.
        gridview.setVisibility(View.GONE);
        SharedPreferences mPrefs= PreferenceManager.getDefaultSharedPreferences(mContext);
        loginType = mPrefs.getString("LoginType","");
        if(loginType.equalsIgnoreCase("Guest")){
            Toast.makeText(mContext,"You are a Guest User.",Toast.LENGTH_LONG).show();
        }else{
            // The fetch starts before the adapter and swipe layout are set up, which is why
            // onResult guards its isRefreshing call in a separate try.
            new FetchFavourites(true).execute();
        }
        try {
            // Gives the adapter the favList instance itself, which onResult later fills before
            // calling notifyDataSetChanged.
            adapter = new FavoritiesProfileAdapter(getActivity(), favList);
            gridview.setAdapter(adapter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout_fav);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.pinkColor), getResources().getColor(R.color.text_tab_selected));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    @Override
    public void onResult(String response, String taskId) {
        try {
            // Stops any spinner before parsing; an exception here is logged and does not block the
            // rest of the handling.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }catch(Exception  e){
            Crashlytics.logException(e);
        }
        try {
            // This tag is the one FetchFavourites passes with its request; any other task id
            // drops through to the connection-error check.
            if (taskId.contains("JBLIEWRH4DFJVB")) {
                if (response == null) {
                    gridview.setVisibility(View.GONE);
                    placeholderLinearLayout.setVisibility(View.VISIBLE);
                    textViewYaarri.setText("You have not added any of your friends in favorite list.");
                    return;
                }
                JSONObject json = new JSONObject(response);
                // json.get returns an Object, so only a string code of "0000" or "00" counts as
                // success; any other code, including a numeric one, leaves the list and views
                // unchanged.
                if (json.get("responseCode").equals("0000") || json.get("responseCode").equals("00")) {
                    try {
                        // Both lists are cleared before the rebuild, so a repeated fetch does not
                        // add duplicate entries.
                        if (favList.size() > 0)
                            favList.clear();
                        if (FavoritiesProfileAdapter.jsonList.size() > 0)
                            FavoritiesProfileAdapter.jsonList.clear();
                        // getJSONArray throws if the key is missing, which lands in the catch
                        // below.
                        JSONArray favJsonArray = json.getJSONArray("featuredProfileList");
                        isLoaded = true;
                        // With an empty array the placeholder is shown and the method returns
                        // here, without reaching the visibility block further down.
                        if (favJsonArray.length() > 0) {
                            for (int i = 0; i < favJsonArray.length(); i++) {
                                // Every key is read with get(), so a single missing key throws,
                                // and the catch below returns with favList only partly rebuilt,
                                // after notifying the adapter of it.
                                JSONObject fav = favJsonArray.getJSONObject(i);
                                User favInfo = new User();
                                favInfo.setImgUrl(fav.get("profilePic").toString());
                                favInfo.setName(fav.get("userName").toString());
                                favInfo.setGender(fav.get("gender").toString());
                                favInfo.setUserId(fav.get("userID").toString());
                                favInfo.setLocation(fav.get("location").toString());
                                favInfo.setAge(fav.get("age").toString());
                                favInfo.setAbout(fav.get("about").toString());
                                favInfo.setIsFavourite(fav.get("favourte").toString());
                                favInfo.setMobileNumber(fav.get("mobileNumer").toString());
                                favInfo.setVoiceUrl(fav.get("voiceURL").toString());
                                favInfo.setLoginStatus(fav.get("loginStatus").toString());
                                favInfo.setLoginStatusChat(fav.get("loginStatusChat").toString());
                                favInfo.setDate(fav.get("date").toString());
                                favInfo.setCity(fav.get("city").toString());
                                favInfo.setDob(fav.get("dateOfBirth").toString());
                                favInfo.setInterest(fav.get("interest").toString());
                                favInfo.setHereFor(fav.get("hereFor").toString());
                                favInfo.setUserRating(fav.get("userRating").toString());
                                favInfo.setPreference(fav.get("preference").toString());
                                favInfo.setProfilePic(fav.get("imageURL").toString());
                                favInfo.setRoasterID(fav.get("rosterId").toString());
                                favInfo.setWorkedu(fav.get("workEdu").toString());
                                favInfo.setDrinking(fav.get("drinking").toString());
                                favInfo.setSmoking(fav.get("smoking").toString());
                                favInfo.setRelationship(fav.get("relationship").toString());
                                favInfo.setHereforprofile(fav.get("iamhere").toString());
                                favInfo.setNumLikes(fav.get("proLike").toString());
                                favInfo.setLikeStatus(fav.get("likeUnlike").toString());
                                favInfo.setLoginViaFaceBook(fav.get("loginViaFacebook").toString());
                                favInfo.setLoginViaGoogle(fav.get("loginViaGoogle").toString());
                                favInfo.setProfileType(fav.get("profileType").toString());
                                favList.add(favInfo);
                                // A failed database save for one profile is logged and the loop
                                // moves on to the next profile.
                                try{
                                saveToFav(fav.get("userID").toString(), favInfo);}catch(Exception  e)
                                {
                                    Crashlytics.logException(e);
                                }

                            }
                        } else {
                            gridview.setVisibility(View.GONE);
                            placeholderLinearLayout.setVisibility(View.VISIBLE);
                            textViewYaarri.setText("You have not added any of your friends in favorite list.");
                            return;
                        }
                    }catch(Exception e){
                        Crashlytics.logException(e);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    try
                    {
                        // Lists with one or more entries show the RecyclerView; the notify call
                        // below redraws it from the rebuilt favList.
                        if (favList.size() > 0) {
                            gridview.setVisibility(View.VISIBLE);
                            placeholderLinearLayout.setVisibility(View.GONE);
                        } else {
                            gridview.setVisibility(View.GONE);
                            placeholderLinearLayout.setVisibility(View.VISIBLE);
                            textViewYaarri.setText("You have not added any of your friends in favorite list.");
                        }
                        adapter.notifyDataSetChanged();

                    }catch (Exception e)
                    {

                    }

                }

            }else if (response.contains("NoConnectionError")) {
                MyUtils.showMsgDialog(mContext, "Please check your internet connection");
                return;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
         }
    }
    /**
     * Writes the profile only when getRecordExists reports no row for userId, so an existing row
     * keeps the data it already had.
     */
    public void saveToFav(String userId, User fav) {
        if (!dbAdapter.getRecordExists(userId))
            dbAdapter.saveFav(fav);
    }
    /**
     * Separates building the request body, done in doInBackground, from sending it, done in
     * onPostExecute on the main thread where the network call and its callback are set up.
     */
    public class FetchFavourites extends AsyncTask<Void, Void, JSONObject> {
        private final boolean isRefresh;
        FetchFavourites(boolean isRefresh)
        {
            this.isRefresh=isRefresh;
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            // Created here rather than in onCreate because it needs mContext, which onAttach sets.
            if (request == null) {
                request = new NetworkRequestClass(FavoritiesFragment.this, mContext);
            }
            // The last argument is the tag onResult checks to recognise this reply; isRefresh is
            // passed along as the request's flag.
            request.makeJsonPostRequest("https://" + MyUtils.BASE_URL +
                    "FavouritesProfileDetails", isRefresh, json, "JBLIEWRH4DFJVB");

            super.onPostExecute(json);
        }
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonRequest = null;
            try {

                jsonRequest = MyUtils.newFetchProfileDetails(mContext, MyUtils.getUserid(mContext));
            } catch (Exception e) {
                jsonRequest = null;
            }
            return jsonRequest;
        }
    }

}

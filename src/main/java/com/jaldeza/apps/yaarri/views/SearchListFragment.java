/*
 * Runs a keyword search for user profiles against the remote "Search" endpoint and shows the
 * matches as a paged list, with past keywords kept in a local database. Four triggers each reset
 * the paging state (current_page, profilesList, stopLoadingData), save the keyword, refresh the
 * recent list and post page 1 through NetworkRequestClass: picking an autocomplete suggestion, the
 * search button, tapping a recent keyword row, and the keyboard search action. The reply comes
 * back to onResult through VolleyResponse, which appends parsed User rows and clears loadingMore
 * so the scroll listener may fetch the next page. All listeners are set on static views of
 * MainActivity, so mContext must be set before onCreateView runs. Tapping a result packs that User
 * into JSON and opens ProfileViewActivity.
 */
package com.jaldeza.apps.yaarri.views;

import SweetAlert.SweetAlertDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.interfaces.SerchBackInterface;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.DataBaseAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.SearchListAdapter;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListFragment extends Fragment implements VolleyResponse {

    /**
     * Host activity, set by onAttach or setSearchListFragment. It is used as a Context and cast to
     * AppCompatActivity and FragmentActivity, so the host must be an AppCompatActivity.
     */
    private Activity mContext;
    private SearchListAdapter adapter;
    /**
     * Set only through setSearchListFragment, and only when the host implements
     * SerchBackInterface; otherwise it stays null and the calls on it throw inside their try
     * blocks.
     */
    SerchBackInterface searchback;
    private ListView gridview;
    /**
     * Rows from every page of the current search. The same list instance is given to the adapter,
     * so clearing it and calling notifyDataSetChanged empties the visible list.
     */
    private List<User> profilesList;
    FrameLayout mSearhListContainer, mRecentlistContainer, empty_layout;
    TextView textView, emptyView, textViewYaarri;
    DataBaseAdapter dataBaseAdapter;
    /**
     * Number of the last page requested. A new search resets it to 0 and each request
     * pre-increments it, so the first request sends page 1, the next scroll fetch sends 2, and so
     * on.
     */
    int current_page = 0;
    /**
     * Guard for scroll paging. It starts true, so no scroll fetch happens before the first result.
     * onScroll sets it true before requesting a page, and onResult sets it false only after a
     * non-empty page is parsed.
     */
    Boolean loadingMore = true;
    /**
     * Set when a page comes back empty, or when the network is down during a scroll fetch. Each
     * new search clears it.
     */
    Boolean stopLoadingData = false;
    /**
     * Last keyword written to history. searchKeyword sends the raw field text rather than this
     * field; only the recent-row path sends this value directly.
     */
    String nameKeyword = "";
    private String TAG = "SearchListFragment";
    boolean searching;
    private boolean checkfordialogduplicate = true;

    /**
     * Shows the recent keywords, using the same ArrayAdapter that getLastSearchNames gives to the
     * autocomplete field.
     */
    private ListView searchprofileview_list;

    /**
     * Supplies the host without relying on onAttach, and records it as the back-navigation
     * callback when it implements SerchBackInterface.
     */
    public void setSearchListFragment(MainActivity mContext) {
        this.mContext = mContext;
        if (mContext instanceof SerchBackInterface) {
            searchback = mContext;
        }
    }

    /**
     * Created in onCreateView. If that fails it stays null, and searchKeyword or the recent-row
     * handler creates it when a request is next needed.
     */
    NetworkRequestClass request;
    private boolean menuHidden;
    /**
     * Holds the last dialog from showMsgDialog, so a message is not stacked on top of one that is
     * still showing.
     */
    SweetAlertDialog dialogAlert = null;
    /**
     * Recent keywords as returned by selectNameKeywords on the last getLastSearchNames call.
     */
    ArrayList<String> namesArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        // Starts each view with an empty result list. The adapter keeps this list as its data.
        profilesList = new ArrayList<>();
        adapter = new SearchListAdapter(mContext);
        adapter.setData(profilesList);
        emptyView = (TextView) view.findViewById(R.id.empty_text);
        textView = (TextView) view.findViewById(R.id.textView);
        mSearhListContainer = (FrameLayout) view.findViewById(R.id.search_list_container);
        mRecentlistContainer = (FrameLayout) view.findViewById(R.id.recent_search_container);
        // Hides the shared menu while this screen is up. menuHidden records that this fragment
        // hid it, so onDestroy only restores what it changed.
        try {
            if (MainActivity.menu1.getVisibility() == View.VISIBLE) {
                menuHidden = true;
                MainActivity.menu1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {
            // Passes this fragment as the VolleyResponse callback, so every search reply arrives
            // in onResult.
            request = new NetworkRequestClass(this, mContext);
        } catch (Exception e) {
        }

        try {
            // Focuses the shared search field and forces the soft keyboard open as soon as the
            // screen appears.
            MainActivity.inputSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }

        empty_layout = (FrameLayout) view.findViewById(R.id.placeholderLinearLayout);

        textViewYaarri = (TextView) view.findViewById(R.id.textViewYaarri);
        try {
            // If construction fails the field stays null, and each later open() call throws into
            // the try around it.
            dataBaseAdapter = new DataBaseAdapter(mContext);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Back arrow: tells the host first, then pops this fragment, then hides the keyboard. Both
        // navigation calls share one try, so when searchback is null the pop is skipped as well.
        MainActivity.back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    searchback.backPressedCalled();
                    ((AppCompatActivity) mContext).getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                }
                try {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((AppCompatActivity) mContext).getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        // Suggestion picked from the autocomplete dropdown: the keyword comes from the picked
        // item, not from the field.
        MainActivity.inputSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    HideKeyboard(view);

                } catch (Exception e) {
                }
                if (MyUtils.isNetworkAvailable(mContext)) {
                    try {
                        // The emptiness check uses the untrimmed field text. An empty field shows
                        // the recent-keyword view instead of searching.
                        if (MainActivity.inputSearch.getText().toString().length() > 0) {
                            // Resets paging and clears the old rows before the new request, so
                            // results from different keywords never mix.
                            current_page = 0;
                            profilesList.clear();
                            stopLoadingData = false;
                            adapter.notifyDataSetChanged();
                            try {
                                checkfordialogduplicate = true;

                                nameKeyword = (String) parent.getItemAtPosition(position);
                                dataBaseAdapter.open();
                                // Saves the keyword to history before getLastSearchNames reloads
                                // it, so it shows at once in the recent list and the suggestions.
                                dataBaseAdapter.insertNameKeywords(nameKeyword, null, null, null, null, null);
                                dataBaseAdapter.close();
                                textView.setVisibility(View.GONE);
                                mRecentlistContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                mSearhListContainer.setVisibility(View.VISIBLE);
                                getLastSearchNames();
                                // searchKeyword sends the field text, which at this point holds
                                // the picked suggestion.
                                searchKeyword();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        } else {
                            textView.setVisibility(View.VISIBLE);
                            mRecentlistContainer.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                            mSearhListContainer.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    MyUtils.showMsgDialog(mContext, getString(R.string.no_internet_message));

                }
            }
        });
        // Search button. It always hides the main view pager. When the search layout is not shown,
        // the button calls the host's back handler instead of searching.
        MainActivity.searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.viewPagerLayout.setVisibility(View.GONE);
                try {
                    HideKeyboard(v);
                } catch (Exception e) {
                }


                try {

                    if (MainActivity.search_layout.isShown()) {
                        if (MyUtils.isNetworkAvailable(getActivity())) {
                            // Tests the untrimmed text, while the keyword that is stored is
                            // trimmed.
                            if (MainActivity.inputSearch.getText().toString().length() > 0) {

                                checkfordialogduplicate = true;

                                current_page = 0;
                                profilesList.clear();
                                stopLoadingData = false;
                                adapter.notifyDataSetChanged();
                                // Trimmed keyword for history. The request itself sends the field
                                // text unchanged through searchKeyword.
                                nameKeyword = MainActivity.inputSearch.getText().toString().trim();
                                dataBaseAdapter.open();
                                dataBaseAdapter.insertNameKeywords(nameKeyword, null, null, null, null, null);
                                dataBaseAdapter.close();
                                textView.setVisibility(View.GONE);
                                mRecentlistContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                mSearhListContainer.setVisibility(View.VISIBLE);
                                getLastSearchNames();
                                searchKeyword();

                            } else {
                                textView.setVisibility(View.VISIBLE);
                                mRecentlistContainer.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                                mSearhListContainer.setVisibility(View.GONE);
                            }

                        } else {
                            MyUtils.showMsgDialog(getActivity(), getString(R.string.no_internet_message));
                        }
                    } else {
                        searchback.backPressedCalled();
                    }

                } catch (Exception e) {
                }
            }


        });

        // Tapping a recent-keyword row reruns that search without saving it again, since it is
        // already in history.
        searchprofileview_list = (ListView) view.findViewById(R.id.searchprofileview);
        searchprofileview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row is a LinearLayout whose first child holds the keyword text.
                LinearLayout layout = (LinearLayout) view;
                TextView keywordView = (TextView) layout.getChildAt(0);
                // Set while a request from this path is in flight; onResult clears it.
                searching = true;

                try {
                    HideKeyboard(view);
                } catch (Exception e) {
                }
                if (MyUtils.isNetworkAvailable(mContext)) {
                    try {
                        if (keywordView.getText().toString().length() > 0) {


                            current_page = 0;
                            profilesList.clear();
                            stopLoadingData = false;
                            adapter.notifyDataSetChanged();
                            nameKeyword = keywordView.getText().toString();

                            textView.setVisibility(View.GONE);
                            mRecentlistContainer.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            mSearhListContainer.setVisibility(View.VISIBLE);
                            getLastSearchNames();
                            try {
                                // A threshold of 100 means the autocomplete only filters once the
                                // text reaches 100 characters. Filling the field in code therefore
                                // opens no dropdown for a normal keyword. onResult sets it back to
                                // 1.
                                MainActivity.inputSearch.setThreshold(100);
                                MainActivity.inputSearch.setText(nameKeyword);
                                // Moves the cursor to the end of the filled-in keyword.
                                Selection.setSelection(MainActivity.inputSearch.getText(), nameKeyword.length());
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            // Sends nameKeyword directly instead of calling searchKeyword. Both
                            // branches send the same request and differ only in creating request
                            // first. Because current_page was just reset, ++current_page sends
                            // page 1.
                            if (request == null) {
                                request = new NetworkRequestClass(SearchListFragment.this, mContext);
                                try {
                                    request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Search", true, MyUtils.newSearchForKeyWord(mContext, nameKeyword).put("page", ++current_page), MyUtils.SEARCH_RESULT);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            } else {
                                try {
                                    request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Search", true, MyUtils.newSearchForKeyWord(mContext, nameKeyword).put("page", ++current_page), MyUtils.SEARCH_RESULT);
                                } catch (Exception e) {
                                    try {
                                        Crashlytics.logException(e);
                                    } catch (Exception e1) {
                                    }
                                }
                            }

                        } else {
                            textView.setVisibility(View.VISIBLE);
                            mRecentlistContainer.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                            mSearhListContainer.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {

                    }
                } else {
                    MyUtils.showMsgDialog(mContext, getString(R.string.no_internet_message));

                }
            }
        });
        // The result list, despite its field name. It is backed by adapter and profilesList.
        gridview = (ListView) view.findViewById(R.id.starprofileview);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            // Builds a JSON string of the tapped row for ProfileViewActivity's "data" extra. Keys
            // use the server names from onResult, so imgUrl goes out as profilePic and profilePic
            // as imageURL, matching how they were read. If a getter throws partway, the fields put
            // so far are still sent.
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {


                JSONObject sendobje = null;
                try {
                    sendobje = new JSONObject();
                    sendobje.put("userID", profilesList.get(position).getUserId());
                    sendobje.put("profilePic", profilesList.get(position).getImgUrl());
                    sendobje.put("userName", profilesList.get(position).getName());
                    sendobje.put("gender", profilesList.get(position).getGender());
                    sendobje.put("age", profilesList.get(position).getAge());
                    sendobje.put("city", profilesList.get(position).getCity());
                    sendobje.put("voiceURL", profilesList.get(position).getVoiceUrl());
                    sendobje.put("mobileNumer", profilesList.get(position).getPhoneNumber());
                    sendobje.put("loginStatus", profilesList.get(position).getLoginStatus());
                    sendobje.put("loginStatusChat", profilesList.get(position).getLoginStatusChat());
                    sendobje.put("rosterId", profilesList.get(position).getRoasterID());
                    sendobje.put("dateOfBirth", profilesList.get(position).getDob());
                    sendobje.put("hereFor", profilesList.get(position).getHereFor());
                    sendobje.put("interest", profilesList.get(position).getInterest());
                    sendobje.put("userRating", profilesList.get(position).getUserRating());
                    sendobje.put("preference", profilesList.get(position).getPreference());
                    sendobje.put("location", profilesList.get(position).getLocation());
                    sendobje.put("about", profilesList.get(position).getAbout());
                    sendobje.put("imageURL", profilesList.get(position).getProfilePic());
                    sendobje.put("workEdu", profilesList.get(position).getWorkedu());
                    sendobje.put("drinking", profilesList.get(position).getDrinking());
                    sendobje.put("smoking", profilesList.get(position).getSmoking());
                    sendobje.put("relationship", profilesList.get(position).getRelationship());
                    sendobje.put("iamhere", profilesList.get(position).getHereforprofile());
                    sendobje.put("proLike", profilesList.get(position).getNumLikes());
                    sendobje.put("likeUnlike", profilesList.get(position).getLikeStatus());
                    sendobje.put("loginViaFacebook", profilesList.get(position).getLoginViaFaceBook());
                    sendobje.put("loginViaGoogle", profilesList.get(position).getLoginViaGoogle());

                } catch (Exception e) {
                }
                // On Lollipop and later, the row's frame_image moves to the next screen as a
                // shared element named "move_pp", and the host starts it for a result with request
                // code 1. Older versions start it plainly, with no result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(mContext, ProfileViewActivity.class);
                    String data = sendobje.toString();
                    intent.putExtra("data", data);
                    Pair<View, String> p1 = Pair.create(v.findViewById(R.id.frame_image), "move_pp");
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((FragmentActivity) mContext, p1);
                    ((AppCompatActivity) mContext).startActivityForResult(intent, 1, options.toBundle());

                } else {
                    Intent intent = new Intent(mContext, ProfileViewActivity.class);
                    String data = sendobje.toString();
                    intent.putExtra("data", data);
                    mContext.startActivity(intent);
                }
            }

        });
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Runs when the last row is visible. Example: firstVisibleItem 12 and
                // visibleItemCount 8 with totalItemCount 20 gives 12 + 8 = 20, so it triggers.
                // Requiring more than 19 rows means a first page under 20 rows never pages
                // further.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {

                    // onScroll fires many times while at the bottom. loadingMore lets only one
                    // page request run until onResult appends a page.
                    if (!loadingMore) {
                        if (totalItemCount > 19 && !stopLoadingData) {
                            boolean networkAvailable = MyUtils.isNetworkAvailable(getActivity());
                            try {
                                if (networkAvailable) {


                                    loadingMore = true;
                                    // Re-reads the keyword from the field and writes it to history
                                    // again on every page fetch.
                                    nameKeyword = MainActivity.inputSearch.getText().toString().trim();
                                    dataBaseAdapter.open();
                                    dataBaseAdapter.insertNameKeywords(nameKeyword, null, null, null, null, null);
                                    dataBaseAdapter.close();
                                    getLastSearchNames();

                                    searchKeyword();
                                } else {
                                    // Offline: paging stops until the next new search resets
                                    // stopLoadingData.
                                    stopLoadingData = true;
                                    MyUtils.showInternetNotworking(getActivity(),
                                            getString(R.string.no_internet_message), "OK");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            }
        });
        MainActivity.inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing hides the "no recent searches" text straight away.
                emptyView.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        MainActivity.inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    HideKeyboard(v);
                } catch (Exception e) {
                }
                // Handles the keyboard's search action, or IME_NULL as sent for the Enter key.
                // Returning true consumes the event. Any other action falls through to default
                // handling, but the keyboard has already been hidden.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {

                    if (MyUtils.isNetworkAvailable(getActivity())) {
                        // This path trims before testing, so a field of only spaces shows the
                        // recent view instead of searching.
                        if (MainActivity.inputSearch.getText().toString().trim().length() > 0) {

                            current_page = 0;
                            profilesList.clear();
                            stopLoadingData = false;
                            adapter.notifyDataSetChanged();
                            nameKeyword = MainActivity.inputSearch.getText().toString().trim();
                            dataBaseAdapter.open();
                            dataBaseAdapter.insertNameKeywords(nameKeyword, null, null, null, null, null);
                            dataBaseAdapter.close();
                            textView.setVisibility(View.GONE);
                            mRecentlistContainer.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            mSearhListContainer.setVisibility(View.VISIBLE);
                            getLastSearchNames();
                            searchKeyword();

                        } else {
                            textView.setVisibility(View.VISIBLE);
                            mRecentlistContainer.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                            mSearhListContainer.setVisibility(View.GONE);
                        }
                    } else {
                        MyUtils.showMsgDialog(mContext, getString(R.string.no_internet_message));
                    }
                    return true;
                }
                return false;
            }
        });

        try {
            // Fills the recent list and suggestions when the view is first built.
            getLastSearchNames();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reports this screen's name through TrackerData each time the fragment starts.
            TrackerData.setGAScreenName(getActivity(), "Search friends screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onPause() {
        // Lets the adapter tear down its player whenever the fragment pauses.
        super.onPause();
        if (adapter != null)
            adapter.destroyPlayer();
    }

    /**
     * Reads saved keywords, opening and closing the database around the read. When there are any,
     * one ArrayAdapter serves both the autocomplete field and the recent list. When there are
     * none, the empty text shows and the earlier adapters stay in place. Any failure is swallowed.
     */
    public void getLastSearchNames() {
        try {
            dataBaseAdapter.open();
            namesArray = dataBaseAdapter.selectNameKeywords();
            dataBaseAdapter.close();
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.search_list_item, R.id.item1, namesArray);
            if (namesArray.size() > 0) {
                MainActivity.inputSearch.setAdapter(arrayAdapter);
                searchprofileview_list.setAdapter(arrayAdapter);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the next page for the current field text, sent untrimmed. After a reset current_page
     * goes 0 to 1, and each scroll fetch then sends 2, 3 and so on. The reply comes to onResult
     * tagged SEARCH_RESULT.
     */
    private void searchKeyword() {
        if (request != null) {
            try {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Search", true, MyUtils.newSearchForKeyWord(mContext, MainActivity.inputSearch.getText().toString()).put("page", ++current_page), MyUtils.SEARCH_RESULT);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            request = new NetworkRequestClass(SearchListFragment.this, mContext);
            try {
                request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "Search", true, MyUtils.newSearchForKeyWord(mContext, MainActivity.inputSearch.getText().toString()).put("page", ++current_page), MyUtils.SEARCH_RESULT);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * The view argument is not used; the keyboard is hidden from whatever holds focus. With
     * nothing focused, getCurrentFocus returns null and this throws, so callers wrap it in try.
     */
    public void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((AppCompatActivity) mContext).getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onResult(String result, String request_tag) {
        // Clears the in-flight flag and restores suggestions after one typed character, undoing
        // the threshold of 100 set by the recent-row path.
        searching = false;

        MainActivity.inputSearch.setThreshold(1);
        // NetworkRequestClass signals an offline request by putting this marker in the result
        // text.
        if (!result.contains("NETWORK_UNAVAILABLE")) {
            Log.e("search list result", "---" + result);


            if (result != null) {
                if (request_tag.equalsIgnoreCase(MyUtils.SEARCH_RESULT)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the codes "0000" and "00" count as success. Any other code shows
                        // the server's responseMessage through showMsgDialog.
                        if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
                            JSONArray profilesArray = jsonObject.getJSONArray("profileList");

                            // An empty page stops further paging. The placeholder below shows
                            // only when no earlier page left rows in profilesList.
                            if (profilesArray.length() == 0) {
                                // An empty page ends paging for this keyword.
                                stopLoadingData = true;
                            }
                            if (profilesArray.length() > 0) {
                                for (int i = 0; i < profilesArray.length(); i++) {

                                    // JSONObject.get throws when a key is missing. That ends the
                                    // whole parse in the outer catch: rows added so far stay in
                                    // profilesList, the adapter is notified there, and loadingMore
                                    // stays true, so no further page is requested.
                                    JSONObject object = profilesArray.getJSONObject(i);
                                    User user = new User();
                                    user.setImgUrl(object.get("profilePic").toString());
                                    user.setName(object.get("userName").toString());
                                    user.setGender(object.get("gender").toString());
                                    user.setUserId(object.get("userID").toString());
                                    user.setLocation(object.get("location").toString());
                                    user.setAge(object.get("age").toString());
                                    user.setAbout(object.get("about").toString());
                                    user.setPhoneNumber(object.get("mobileNumber").toString());
                                    user.setVoiceUrl(object.get("voiceURL").toString());
                                    user.setLoginStatus(object.get("loginStatus").toString());
                                    user.setLoginStatusChat(object.get("loginStatusChat").toString());
                                    user.setCity(object.get("city").toString());
                                    user.setDob(object.get("dateOfBirth").toString());
                                    user.setInterest(object.get("interest").toString());
                                    user.setHereFor(object.get("hereFor").toString());
                                    user.setUserRating(object.get("userRating").toString());
                                    user.setPreference(object.get("preference").toString());
                                    user.setProfilePic(object.get("imageURL").toString());
                                    user.setRoasterID(object.get("rosterId").toString());
                                    user.setWorkedu(object.get("workEdu").toString());
                                    user.setDrinking(object.get("drinking").toString());
                                    user.setSmoking(object.get("smoking").toString());
                                    user.setRelationship(object.get("relationship").toString());
                                    user.setHereforprofile(object.get("iamhere").toString());
                                    user.setNumLikes(object.get("proLike").toString());
                                    user.setLikeStatus(object.get("likeUnlike").toString());
                                    user.setLoginViaFaceBook(object.get("loginViaFacebook").toString());
                                    user.setLoginViaGoogle(object.get("loginViaGoogle").toString());
                                    user.setProfileType(object.get("profileType").toString());
                                    profilesList.add(user);
                                }
                                // Reopens scroll paging only after a non-empty page has been
                                // appended.
                                loadingMore = false;
                                adapter.setData(profilesList);
                                adapter.notifyDataSetChanged();
                                // Any parsed rows hide the "No matches found!" placeholder.
                                empty_layout.setVisibility(View.GONE);
                            } else if (profilesList.isEmpty()) {
                                empty_layout.setVisibility(View.VISIBLE);
                                textViewYaarri.setText("No matches found!");
                            }
                        } else {
                            showMsgDialog(mContext, jsonObject.get("responseMessage").toString());
                        }
                        // Hides the keyboard after each parsed reply, whatever its response code.
                        try {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((AppCompatActivity) mContext).getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Reached only when result is null.
                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "No network available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a one-button message unless a dialog from this method is already showing; in that case
     * the new message is dropped. For example, two quick error replies show only the first
     * message.
     */
    public void showMsgDialog(Context context, String message) {
        if (dialogAlert == null) {
            dialogAlert = new SweetAlertDialog(context);
            dialogAlert.setContentText(message);
            dialogAlert.setContentTextVisibility(View.VISIBLE);
            dialogAlert.setCanceledOnTouchOutside(false);
            dialogAlert.setConfirmText("OK");
            dialogAlert.showCancelButton(false);
            dialogAlert.show();
        } else if (!dialogAlert.isShowing()) {
            dialogAlert = new SweetAlertDialog(context);
            dialogAlert.setContentText(message);
            dialogAlert.setContentTextVisibility(View.VISIBLE);
            dialogAlert.setCanceledOnTouchOutside(false);
            dialogAlert.setConfirmText("OK");
            dialogAlert.showCancelButton(false);
            dialogAlert.show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the host as soon as the fragment attaches, before onCreateView uses it.
        this.mContext = activity;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the shared menu only if this fragment hid it, and logs any failure.
        try {
            if (menuHidden) {
                MainActivity.menu1.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * A separate parse path that also appends to profilesList and drives the same paging flags. It
     * reads fewer fields than onResult, and on an empty page it shows a "No Match Found" dialog
     * rather than the placeholder. A loading dialog covers the work between onPreExecute and
     * onPostExecute.
     */
    class SearchKeyWordAsyncTask extends AsyncTask<Void, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the loading dialog on the UI thread before background work starts.
                dialog = MyUtils.startLoading(mContext);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Log.d(TAG, "");
                // The background step only logs and returns an empty string; null is returned only
                // if that throws.
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Stops the loading dialog before parsing, so it closes even when the parse below
                // throws.
                MyUtils.stopLoading(dialog);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {


                    JSONArray profilesArray = jsonObject.getJSONArray("profileList");

                    // Same paging rule as onResult: an empty page sets stopLoadingData.
                    if (profilesArray.length() == 0) {
                        stopLoadingData = true;
                    }
                    if (profilesArray.length() > 0) {
                        for (int i = 0; i < profilesArray.length(); i++) {

                            JSONObject object = profilesArray.getJSONObject(i);
                            User user = new User();
                            user.setImgUrl(object.get("profilePic").toString());
                            user.setName(object.get("userName").toString());
                            user.setGender(object.get("gender").toString());
                            user.setUserId(object.get("userID").toString());
                            user.setLocation(object.get("location").toString());
                            user.setAge(object.get("age").toString());
                            user.setAbout(object.get("about").toString());
                            user.setPhoneNumber(object.get("mobileNumber").toString());
                            user.setVoiceUrl(object.get("voiceURL").toString());
                            user.setLoginStatus(object.get("loginStatus").toString());
                            user.setLoginStatusChat(object.get("loginStatusChat").toString());
                            user.setLoginViaFaceBook(object.get("loginViaFacebook").toString());
                            user.setLoginViaGoogle(object.get("loginViaGoogle").toString());
                            profilesList.add(user);
                        }
                        // Reopens scroll paging once the page has been appended and the adapter
                        // notified.
                        loadingMore = false;
                        adapter.setData(profilesList);
                        adapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showMsgDialog(mContext, "No Match Found");
                    }
                } else {
                    MyUtils.showMsgDialog(mContext, jsonObject.get("responseMessage").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }
}

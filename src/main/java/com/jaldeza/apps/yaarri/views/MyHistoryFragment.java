/*
 * Lists the user's history entries, each a message with the time of the call, loaded from the
 * server's MyHistory endpoint. setUserVisibleHint sends the POST through NetworkRequestClass the
 * first time the page is visible with its view made. The reply comes back through onResult, the
 * VolleyResponse callback. For a non-empty historyList array, onResult builds HistoryItem objects
 * and hands them to HistoryListAdapter; for an empty one, it shows the placeholder with a message.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.model.HistoryItem;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHistoryFragment extends Fragment implements VolleyResponse {
    private LinearLayout noHistory;
    boolean hasBeenVisible = false;
    private ListView historyList;
    private TextView textViewYaarri;
    private FrameLayout placeholderLinearLayout;
    NetworkRequestClass request;
    private String TAG = "MyHistoryFragment";

    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    public MyHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are passed; the list is filled only from the network reply.
     */
    public static MyHistoryFragment newInstance() {
        MyHistoryFragment fragment = new MyHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentView = null;
        // If inflating runs out of memory, a garbage collection is requested and inflation is
        // retried once.
        try {
            myFragmentView = inflater.inflate(R.layout.fragment_my_history, container, false);
        } catch (OutOfMemoryError e) {

            try {
                System.gc();
                myFragmentView = inflater.inflate(R.layout.fragment_my_history, container, false);
            } catch (OutOfMemoryError e2) {
                System.gc();
            }

        }
        historyList = (ListView) myFragmentView.findViewById(R.id.historylist);
        textViewYaarri = (TextView) myFragmentView.findViewById(R.id.textViewYaarri);
        placeholderLinearLayout = (FrameLayout) myFragmentView.findViewById(R.id.placeholderLinearLayout);
        // Starts with the list shown and the placeholder hidden until a reply says otherwise.
        placeholderLinearLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        return myFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            TrackerData.setGAScreenName(getActivity(), "Like history screen.");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // A page marked visible before its view was made loads now.
        setUserVisibleHint(getUserVisibleHint());
    }

    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // The request is sent only the first time the fragment is visible with its view made (else
        // onStart sends it). fragmentVisible is set even when offline, so a later visit neither
        // refetches nor repeats the dialog.
        if (visible && !fragmentVisible && getView() != null) {
            // A new NetworkRequestClass is made for each send, with this fragment as the target
            // that receives onResult.
            request = new NetworkRequestClass(this, getActivity());
            if (MyUtils.isNetworkAvailable(getActivity())) {
                if (request != null) {
                    try {
                        request.makeJsonPostRequest(
                                "https://"+ MyUtils.BASE_URL+"MyHistory", true,
                                MyUtils.newGetMyHistory(getActivity()),
                                MyUtils.RESPONSE_CODE_MY_HISTORY);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    try {
                        request.makeJsonPostRequest(
                                "https://"+ MyUtils.BASE_URL+"MyHistory", true,
                                MyUtils.newGetMyHistory(getActivity()),
                                MyUtils.RESPONSE_CODE_MY_HISTORY);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            } else {
                // Offline, only a dialog is shown; the flag below is still set, so the request is
                // not retried later.
                MyUtils.showMsgDialog(getActivity(),
                        getString(R.string.no_internet_message));
            }
            fragmentVisible=true;
        }
    }

    @Override
    public void onResult(String result, String requestCode) {
        // == compares references, so only the same String object as
        // MyUtils.RESPONSE_CODE_MY_HISTORY matches, not an equal copy.
        if (requestCode == MyUtils.RESPONSE_CODE_MY_HISTORY) {
            try {
                // A null result is ignored, and the list keeps whatever it showed before.
                if (result != null) {
                    List<HistoryItem> listMatches = new ArrayList<HistoryItem>();
                    JSONObject response = null;
                    try {
                        response = new JSONObject(result);
                        // Any response code other than "0000" or "00" leaves the screen unchanged,
                        // with no message.
                        if (response.get("responseCode").equals("0000") || response.get("responseCode").equals("00")) {
                            JSONArray matches = response.getJSONArray("historyList");
                            if (matches.length() > 0) {
                                // Each entry must have messageString and timeStampOfCall; a
                                // missing key throws, the exception is caught below, and no rows
                                // are shown, not even for entries already parsed. Example: three
                                // complete entries give three rows in server order.
                                for (int i = 0; i < matches.length(); i++) {
                                    JSONObject object = matches.getJSONObject(i);

                                    HistoryItem model = new HistoryItem();
                                    model.setItemTxt(object.get("messageString").toString());
                                    model.setTimeStamp(object.get("timeStampOfCall").toString());
                                    listMatches.add(model);
                                }
                                // A new adapter is built for each reply and set on the list, which
                                // replaces any earlier rows.
                                HistoryListAdapter adapter = new HistoryListAdapter();
                                adapter.setData(listMatches);
                                adapter.notifyDataSetChanged();
                                historyList.setAdapter(adapter);
                                placeholderLinearLayout.setVisibility(View.GONE);
                                historyList.setVisibility(View.VISIBLE);
                            } else {
                                // An empty array swaps the list for the placeholder and its
                                // message.
                                placeholderLinearLayout.setVisibility(View.VISIBLE);
                                textViewYaarri.setText(" You have not poked any of your friend.");
                                historyList.setVisibility(View.GONE);

                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Holds the list passed to setData, and getCount reads that list, so setData must be called
     * before the adapter is set on the ListView.
     */
    class HistoryListAdapter extends BaseAdapter {

        private List<HistoryItem> list;

        public void setData(List<HistoryItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0 for every row; getView reads the list
            // directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is and only its two texts are rewritten; a new row is
            // inflated from my_history_list_item.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.my_history_list_item, parent, false);
            }
            TextView itemtxt = (TextView) convertView.findViewById(R.id.historyitemtxt);
            TextView stampstxt = (TextView) convertView.findViewById(R.id.timestamptxt);
            itemtxt.setText(list.get(position).getItemTxt());
            stampstxt.setText(list.get(position).getTimeStamp());

            return convertView;
        }
    }
}

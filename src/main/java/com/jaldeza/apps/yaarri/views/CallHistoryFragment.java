/*
 * Fetches the user's call history when the view is created and shows it in a list. onCreateView
 * sends a JSON POST through NetworkRequestClass, with this fragment as the VolleyResponse. The
 * reply arrives in onResult, which parses historyList into callList and attaches a CallListAdapter
 * that reads that same list. An empty result swaps the list for a placeholder. Parse and request
 * errors are logged to Crashlytics rather than shown to the user.
 */
package com.jaldeza.apps.yaarri.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.model.CallHistoryItem;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call history page of My Yaarri, opened by the call-history push (FRAGMENT_NAME
 * "callHistoryFragment"). It lists the entries of the MyHistory reply, each with its
 * timeStampOfCall, newest first as the server sends them.
 */
public class CallHistoryFragment extends Fragment implements VolleyResponse {

    private ListView callHistoryList;
    private FrameLayout placeholderLinearLayout;
    private TextView textViewYaarri;
    /**
     * Shared by onResult, which refills it, and by the adapter, which reads it by position.
     */
    private List<CallHistoryItem> callList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_history, container, false);
        callHistoryList = (ListView) view.findViewById(R.id.historylist);
        placeholderLinearLayout = (FrameLayout) view.findViewById(R.id.placeholderLinearLayout);
        textViewYaarri = (TextView) view.findViewById(R.id.textViewYaarri);
        // Without a network no request is sent, so no adapter is ever set and only a message
        // dialog appears.
        if (MyUtils.isNetworkAvailable(getActivity())) {
            try {
                new NetworkRequestClass(this, getActivity()).makeJsonPostRequest(
                        "https://" + MyUtils.BASE_URL + "MyHistory", false,
                        MyUtils.newGetMyHistory(getActivity()), MyUtils.RESPONSE_CODE_MY_HISTORY);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            MyUtils.showMsgDialog(getActivity(), getString(R.string.no_internet_message));
        }
        return view;
    }

    @Override
    public void onResult(String result, String requestCode) {
        // Ignores replies for other request codes, empty replies, and replies that arrive after
        // the fragment has left its activity.
        if (requestCode != MyUtils.RESPONSE_CODE_MY_HISTORY || result == null || getActivity() == null) {
            return;
        }
        try {
            JSONObject response = new JSONObject(result);
            // Either of the two response codes counts as success. Any other code shows the
            // server's responseMessage in a dialog.
            if (response.get("responseCode").equals("0000") || response.get("responseCode").equals("00")) {
                JSONArray calls = response.getJSONArray("historyList");
                // Clearing first makes a repeated reply replace the entries instead of appending
                // to them.
                callList.clear();
                for (int i = 0; i < calls.length(); i++) {
                    CallHistoryItem item = new CallHistoryItem();
                    item.setMessageString(calls.getJSONObject(i).getString("messageString"));
                    item.setTimeStampOfCall(calls.getJSONObject(i).getString("timeStampOfCall"));
                    callList.add(item);
                }
                // A fresh adapter is set each time, so the list redraws from callList as it was
                // just refilled.
                callHistoryList.setAdapter(new CallListAdapter());
                callHistoryList.setVisibility(callList.isEmpty() ? View.GONE : View.VISIBLE);
                // Exactly one of the list and the placeholder is visible, and with zero entries it
                // is the placeholder.
                placeholderLinearLayout.setVisibility(callList.isEmpty() ? View.VISIBLE : View.GONE);
                textViewYaarri.setText("No call history yet.");
            } else {
                MyUtils.showMsgDialog(getActivity(), response.get("responseMessage").toString());
            }
        } catch (Exception e) {
            // A malformed reply or a missing key lands here and is only logged. The adapter and
            // visibility steps after the failure point are skipped.
            Crashlytics.logException(e);
        }
    }

    class CallListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return callList.size();
        }

        @Override
        public Object getItem(int position) {
            return callList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. A recycled row has both of
            // its texts overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_history_list_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.historyitemtxt)).setText(callList.get(position).getMessageString());
            ((TextView) convertView.findViewById(R.id.timestamptxt)).setText(callList.get(position).getTimeStampOfCall());
            return convertView;
        }
    }
}

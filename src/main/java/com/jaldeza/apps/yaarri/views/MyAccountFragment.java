/*
 * Shows the user's subscription message and a button that opens the plan picker. When the view is
 * created and the network is up, FetchMyAccountAsyncTask calls MyUtils.fetchMyAccount off the main
 * thread. Back on the main thread, it parses the JSON reply, fills the subscription text, shows
 * textViewp when that text is non-empty, and saves the unsubscription URL in the
 * "Yaarri_Preferences" store under DEACTIVATE_SUBS. Without a network, a message dialog is shown
 * and nothing is fetched.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import org.json.JSONObject;

public class MyAccountFragment extends Fragment {
    boolean hasBeenVisible = false;
    private TextView textViewp;
    private Button upgradePackBtn;
    private TextView subscriptionTxt;

    public MyAccountFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are passed; all shown data comes from the fetch started in onCreateView.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentView = inflater.inflate(R.layout.fragment_my_account, container, false);

        textViewp = (TextView) myFragmentView.findViewById(R.id.textViewp);
        // Stays hidden until a successful reply carries a non-empty subscription text.
        textViewp.setVisibility(View.GONE);
        subscriptionTxt = (TextView) myFragmentView.findViewById(R.id.subscriptionmsg);
        upgradePackBtn = (Button) myFragmentView.findViewById(R.id.upgradepackbtn);
        upgradePackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity is finished and SelectSubscriptionPlanActivity is started
                // with FLAG_ACTIVITY_CLEAR_TOP and the extra FROM_UPGRADE_PACK set to "1".
                getActivity().finish();
                Intent i = new Intent(getActivity(), SelectSubscriptionPlanActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("FROM_UPGRADE_PACK", "1");
                getActivity().startActivity(i);
            }
        });

        // A new task runs on every view creation, so each return to this page fetches again.
        if (MyUtils.isNetworkAvailable(getActivity())) {
            FetchMyAccountAsyncTask task = new FetchMyAccountAsyncTask();
            task.execute();

        } else {
            MyUtils.showMsgDialog(getActivity(),
                    "We've lost our connection. Please check your internet.");
        }

        return myFragmentView;
    }

    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }

    /**
     * Runs in the order onPreExecute (main thread, shows the loading dialog), doInBackground
     * (fetch), onPostExecute (main thread, stops the dialog and applies the reply).
     */
    class FetchMyAccountAsyncTask extends AsyncTask<Void, Void, String> {
        /***
         * dialog here defined for the progress dialog.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If the dialog cannot be made, the error is logged and dialog stays null;
                // stopLoading later receives that null inside its own try block.
                dialog = MyUtils.startLoading(getActivity().getApplicationContext());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            /*
            Calling request API*/
            String rootwiseMsg = null;
            try {
                // On any exception the result stays null; new JSONObject(null) then throws in
                // onPostExecute, the exception is caught there, and the screen is left unchanged.
                rootwiseMsg = MyUtils.fetchMyAccount(getActivity());
                System.out.println(rootwiseMsg);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return rootwiseMsg;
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
                JSONObject response = new JSONObject(result);
                // Both "0000" and "00" count as success; equals compares the raw value, so a reply
                // with the numeric value 0 would not match either string.
                if (response.get("responseCode").equals("0000") || response.get("responseCode").equals("00")) {
                    subscriptionTxt.setText(response.getString("subscriptionText"));
                    if (response.getString("subscriptionText").length() > 0) {
                        textViewp.setVisibility(View.VISIBLE);
                    }
                    // If unSubscriptionURL is missing, getString throws after the text is already
                    // shown, the catch below takes it, and nothing is saved.
                    SharedPreferences pref = getActivity().getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("DEACTIVATE_SUBS", response.getString("unSubscriptionURL"));
                    // commit writes synchronously on the main thread and returns only after the
                    // write.
                    edit.commit();

                } else {
                    // Any other code shows the server's responseMessage in a dialog; a missing
                    // responseMessage throws and is caught below.
                    MyUtils.showMsgDialog(
                            getActivity(),
                            response.get("responseMessage").toString());
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}

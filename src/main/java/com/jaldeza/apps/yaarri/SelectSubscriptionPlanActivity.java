package com.jaldeza.apps.yaarri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan screen, the gate for users without a paid subscription. The user picks a plan and pays in
 * WebViewForResult; when that page closes, the HomeScreen request tells whether the subscription is
 * now active. Only then does the user reach MainActivity.
 */
public class SelectSubscriptionPlanActivity extends AppCompatActivity implements VolleyResponse {

    private static final int PAY_REQUEST = 1;
    private NetworkRequestClass request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subscription_plan);
        request = new NetworkRequestClass(this, this);

        ListView planList = (ListView) findViewById(R.id.planList);
        planList.setAdapter(ArrayAdapter.createFromResource(this, R.array.subscription_plans, R.layout.spinner_item));
        planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent pay = new Intent(SelectSubscriptionPlanActivity.this, WebViewForResult.class);
                pay.putExtra("PAY_URL", "https://" + MyUtils.BASE_URL + "Subscribe?userID="
                        + MyUtils.getUserid(SelectSubscriptionPlanActivity.this) + "&plan=" + (position + 1));
                startActivityForResult(pay, PAY_REQUEST);
            }
        });

        if (getIntent().getStringExtra("SHOW_MESSAGE") != null) {
            MyUtils.showMsgDialog(this, getIntent().getStringExtra("SHOW_MESSAGE"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent serviceintent = new Intent(this, BigQueryUploadService.class);
        serviceintent.putExtra("clicked_monbile", MyUtils.getMobileNumber(this));
        serviceintent.putExtra("remarks", "SUBSCRIPTION_SCREEN");
        serviceintent.putExtra("opened_Via", getIntent().getStringExtra("OPENED_VIA") == null ? "manual" : getIntent().getStringExtra("OPENED_VIA"));
        startService(serviceintent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment page closed itself: ask the server whether the subscription is active.
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            if (MyUtils.isNetworkAvailable(this)) {
                try {
                    request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + "HomeScreen", true,
                            MyUtils.newFetchHomeScreenData(this, 0, "No"), MyUtils.RESPONSE_CODE_fetchHomeScreenData);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            } else {
                MyUtils.showMsgDialog(this, getString(R.string.no_internet_message));
            }
        }
    }

    @Override
    public void onResult(String result, String responseCode) {
        if (!MyUtils.RESPONSE_CODE_fetchHomeScreenData.equals(responseCode)) {
            MyUtils.showMsgDialog(this, "Something went wrong, Please try again.");
            return;
        }
        try {
            // Only "true" means subscribed; a reply without it (an expired session) is not.
            if (!new JSONObject(result).optString("subscriptionStatus").equalsIgnoreCase("true")) {
                MyUtils.showMsgDialog(this, "Your subscription is not active yet. Please choose a plan to continue.");
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("isSubscribed", "Yes").apply();
            getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit().putInt("REGISTER_STAGE", 3).commit();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            MyUtils.showMsgDialog(this, "Something went wrong, Please try again.");
        }
    }

    @Override
    public void onBackPressed() {
        // Callers that closed the main screen first (upgrade button, notifications) get it back.
        if ("1".equals(getIntent().getStringExtra("FROM_UPGRADE_PACK")) || getIntent().getIntExtra("EDIT", 0) == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}

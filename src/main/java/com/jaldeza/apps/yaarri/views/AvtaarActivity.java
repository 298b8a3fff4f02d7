/*
 * Shows a three-column grid of caricature entries fetched from the server. onCreate hides most
 * toolbar icons, sets up the grid and sends one JSON POST request tagged "get_avtaars_result". The
 * reply comes back through onResult, the VolleyResponse callback. onResult reads the string items
 * of "caricatureList" into avtaarsList and only then attaches an AvtaarsAdapter, so the grid stays
 * empty until a successful reply arrives.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.adapter.AvtaarsAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.NetworkRequestClass;
import com.jaldeza.apps.yaarri.utils.VolleyResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvtaarActivity extends AppCompatActivity implements VolleyResponse {
    Toolbar mtoolbar;
    private FrameLayout games_ImageView;
    private ImageView notificationBtn;
    private ImageView imageView2;
    private ImageView imageView4;
    private ImageView searchBtn, menuBtn;
    NetworkRequestClass request;
    RecyclerView rView;
    ArrayList<String> avtaarsList;
    Context ctx;
    TextView notificationCount;

    private GridLayoutManager lLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avtaar);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        ctx = AvtaarActivity.this;
        avtaarsList = new ArrayList<>();


        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
        games_ImageView.setVisibility(View.GONE);
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        // imageView4 is the only toolbar icon this screen keeps visible; the others are set GONE.
        imageView4.setVisibility(View.VISIBLE);
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);

        rView = (RecyclerView) findViewById(R.id.recycler_view);
        rView.setHasFixedSize(true);
        // Three columns: with 7 items the grid lays out rows of 3, 3 and 1.
        lLayout = new GridLayoutManager(AvtaarActivity.this, 3);
        rView.setLayoutManager(lLayout);

        try {
            // request is null in a fresh onCreate, so the first branch runs and creates the
            // NetworkRequestClass, passing this activity, the VolleyResponse that receives
            // onResult; both branches send the same request.
            if (request == null) {
                request = new NetworkRequestClass(AvtaarActivity.this, this);
                // The body comes from MyUtils.fetchAvtaars, and the last argument is the tag
                // onResult checks. Any exception here is swallowed, which leaves an empty grid.
                request.makeJsonPostRequest("https://"+MyUtils.BASE_URL+"Caricatures", true, MyUtils.fetchAvtaars(ctx,"avtaar"), "get_avtaars_result");
            } else {
                request.makeJsonPostRequest("https://"+MyUtils.BASE_URL+"Caricatures", true, MyUtils.fetchAvtaars(ctx,"avtaar"), "get_avtaars_result");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResult(String res, String requestName) {
        Log.e("AvtaarsAcvitiy", "-----" + res);


        // A reply carrying the NETWORK_UNAVAILABLE marker is ignored.
        if (!res.contains("NETWORK_UNAVAILABLE")) {
            // process the results
            if (res != null) {
                if (requestName.equalsIgnoreCase("get_avtaars_result")) {
                    try {
                        JSONObject jsonResponse = new JSONObject(res);
                        // get returns the raw JSON value, so a code matches only when it is sent
                        // as the string "0000" or "00". A missing key throws and lands in the
                        // catch below.
                        if (jsonResponse.get("responseCode").equals("0000") || jsonResponse.get("responseCode").equals("00")) {
                            JSONArray array = new JSONObject(res).getJSONArray("caricatureList");

                            // Items are appended without clearing the list, so a second successful
                            // reply would add its entries after the first ones.
                            for (int i = 0; i < array.length(); i++) {
                                String item = array.getString(i);
                                avtaarsList.add(item);
                            }
                            AvtaarsAdapter adapter = new AvtaarsAdapter(AvtaarActivity.this, avtaarsList,AvtaarActivity.this);
                            rView.setAdapter(adapter);
                        }
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
            }
        }

    }

}

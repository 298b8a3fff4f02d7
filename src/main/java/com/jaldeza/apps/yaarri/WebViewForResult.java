/*
 * Loads the page given in the PAY_URL extra and reports back to the calling activity through the
 * loaded page's title. Every page start hides the WebView and shows the loader. When loading
 * finishes, a title equal to CLOSEWEBVIEW (ignoring case) returns RESULT_OK and closes the screen.
 * A title containing CLOSEWEBVIEWRSP shows its message in a dialog. Any other title leaves the
 * page on screen. A load error swaps the page for a retry button, which reloads the original URL.
 */
package com.jaldeza.apps.yaarri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;

public class WebViewForResult extends AppCompatActivity {

    private ProgressBar loader;
    private WebView webView;
    Toolbar mtoolbar;
    private TextView title;
    private ImageView searchBtn;
    private TextView notificationCount;
    private Button retry_btn;
    Context context;
    private ImageView imageView2;
    private ImageView notificationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        context = this;
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        notificationCount = (TextView) findViewById(R.id.notificationcount);
        notificationCount.setVisibility(View.GONE);
        notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
        notificationBtn.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("SUBSCRIPTION");
        searchBtn = (ImageView) findViewById(R.id.searchbtn);
        searchBtn.setVisibility(View.GONE);

        // Stored in the url field because the retry listener reuses it; it is read before any load
        // starts, so the listener never sees it unset.
        url = getIntent().getExtras().getString("PAY_URL");
        webView = (WebView) findViewById(R.id.webView1);
        webView.setVisibility(View.GONE);
        loader = (ProgressBar) findViewById(R.id.progressBar1);
        loader.setVisibility(View.GONE);
        retry_btn = (Button) findViewById(R.id.retry_btn);
        retry_btn.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Fires for each navigation, redirects included, so the page stays hidden behind
                // the loader during every load, not just the first.
                super.onPageStarted(view, url, favicon);
                loader.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("Web view title is", "------" + view);
                Log.e("Web view url is", "------" + url);
                // Any exception in this block is only printed, so a throw leaves the loader and
                // WebView in the state onPageStarted set.
                try {
                    if (view.getTitle().equalsIgnoreCase("CLOSEWEBVIEW")) {
                        // The result intent carries no data; the caller only learns that the page
                        // reached its closing title.
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (view.getTitle().contains("CLOSEWEBVIEWRSP")) {
                        String[] viewTitle = view.getTitle().split("#");
                        MyUtils.showMsgDialogExitActivity(WebViewForResult.this, viewTitle[1], "OK");
                    }
                    // Also runs after the dialog has been shown, so the page remains visible
                    // behind it.
                    loader.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView; onPageStarted then handles the loader
                // and visibility.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    // Loading is stopped so the error page does not go on loading behind the retry
                    // button.
                    webView.stopLoading();
                } catch (Exception e) {
                }

                // change view visibilities
                loader.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                retry_btn.setVisibility(View.VISIBLE);

                // Passes the webView field instead of view; these are the same object, because
                // this client is attached only to webView.
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

        });
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                retry_btn.setVisibility(View.GONE);
                // History is cleared before reloading, and the reload always goes to the original
                // PAY_URL, not to the page that failed.
                webView.clearHistory();
                webView.loadUrl(url);
            }
        });

        webView.loadUrl(url);
    }

    private String url;
    private CharSequence sequence;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing through Up never calls setResult, so the caller receives the default
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            try {
                finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
        return super.onOptionsItemSelected(item);
    }
}

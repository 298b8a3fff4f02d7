/*
 * Shows a web page in a WebView under a toolbar that displays only a title, with the URL and title
 * taken from the launching intent. The WebView stays hidden until its first page finishes loading.
 * Tapped links load in the same WebView and bring the progress bar back. Each time the screen
 * starts, an event is sent to BigQueryUploadService. Up navigation closes the activity.
 */
package com.jaldeza.apps.yaarri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;

public class WebViewActivity extends AppCompatActivity {
	private ProgressBar loader;
	private WebView webView;
	private String pageTitle, pageUrl;
	Toolbar mtoolbar;
	private TextView title;
	private ImageView searchBtn;
	private TextView notificationCount;
	private ImageView backBtn;
	/**
	 * Stays "manual" unless the launching intent carries an OPENED_VIA extra, and onStart forwards
	 * whichever value is set to the upload service.
	 */
	String openedVia = "manual";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mtoolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mtoolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar's games, notification and search widgets are all hidden here, so the title
		// is the only toolbar content left visible.
		games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
		games_ImageView.setVisibility(View.GONE);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);
		notificationCount = (TextView) findViewById(R.id.notificationcount);
		notificationCount.setVisibility(View.GONE);
		notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
		notificationBtn.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("dsfsdf");
		searchBtn = (ImageView) findViewById(R.id.searchbtn);
		searchBtn.setVisibility(View.GONE);
		loader = (ProgressBar) findViewById(R.id.progressBar1);
		// getExtras() returns null for an intent with no extras, so the caller must supply a
		// bundle or this line throws; a missing key only yields null.
		pageTitle = getIntent().getExtras().getString("PAGE_TITLE");
		pageUrl = getIntent().getExtras().getString("URL");
		if (getIntent().hasExtra("OPENED_VIA")) {
			openedVia = getIntent().getStringExtra("OPENED_VIA");
		}
		Log.e("page url si", pageUrl + "");
		title = (TextView) findViewById(R.id.title);
		title.setText(pageTitle);
		webView = (WebView) findViewById(R.id.webview);
		// Kept hidden so nothing is drawn before the first page is ready; onPageFinished makes it
		// visible and hides the loader.
		webView.setVisibility(View.GONE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loader.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loader.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;
			}
		});
		// Pages may run JavaScript, and both the pinch-zoom controls and their on-screen buttons
		// are turned off.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadUrl(pageUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow enabled in onCreate, so tapping it closes this screen;
		// the item still goes to super afterwards.
		if (item.getItemId() == android.R.id.home) {
			try {
				finish();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	FrameLayout games_ImageView;
	private ImageView imageView2;
	private ImageView notificationBtn;

	@Override
	public void onStart() {
		// Runs on every start, including a return from the background, so the service receives one
		// event each time the screen becomes visible. The event carries the mobile number, the
		// fixed remark "Offers Screen" and openedVia. Any failure is only logged to Crashlytics.
		super.onStart();
		try {
			Intent intent = new Intent(WebViewActivity.this, BigQueryUploadService.class);
			intent.putExtra("clicked_monbile", MyUtils.getMobileNumber(WebViewActivity.this));
			intent.putExtra("remarks", "Offers Screen");
			intent.putExtra("opened_Via", openedVia);
			startService(intent);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
}

/*
 * Shows the usage-terms screen that leads into phone-number entry. The terms text opens a dialog
 * with the usage_terms string. The agree text opens EnterPhoneNumberActivity with "Previous" set
 * and closes this screen. A styled link opens MyUtils.T_AND_C_URL in an external viewer. onStart
 * reports the screen name to the tracker, and the toolbar home item finishes the activity.
 */
package com.jaldeza.apps.yaarri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.TrackerData;

public class UsageTermsConditionActivity extends AppCompatActivity {

	TextView TandC;
	TextView agree;
	RelativeLayout usageLayout ;
	Context context ;
	Toolbar mtoolbar;
	private CharSequence sequence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usage_activity);
		context = this ;
		usageLayout = (RelativeLayout) findViewById(R.id.usageLayout);
		TandC = (TextView) findViewById(R.id.tandCtextViewId);
		agree = (TextView) findViewById(R.id.Iunderstand);
		// retry once after a GC if the banner image does not fit in memory
		try{
		((ImageView)(findViewById(R.id.bsnl_banner))).setImageResource(R.drawable.bsnl_banner);
		}catch(OutOfMemoryError e){
			System.gc();
			try{
				((ImageView)(findViewById(R.id.bsnl_banner))).setImageResource(R.drawable.bsnl_banner);
				}catch(OutOfMemoryError e1){
					// A second failure only requests a collection, leaving the banner view without
					// its image.
					System.gc();
				}
		}
		
		TandC.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUtils.showMsgDialog(context, getString(R.string.usage_terms));
				
			}
		});
		
		agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(UsageTermsConditionActivity.this, EnterPhoneNumberActivity.class);
				// Tells the next screen it was reached from here.
				intent.putExtra("Previous", true);
				startActivityForResult(intent, 2);
				// Called right after starting the activity so the slide animation applies to this
				// transition.
				overridePendingTransition(R.anim.lefttorightanim, R.anim.righttoleftanim);
				finish();
				
			}
		});
		try{
			final String TandM = MyUtils.T_AND_C_URL;
			TextView openSourceLibs = ((TextView)findViewById(R.id.openSourceTextView));
			// Html.fromHtml renders the link as underlined, coloured text. The click is handled by
			// the listener below, not by the markup.
			sequence = Html.fromHtml("<a href=''><u ><font  color='#fba902'>Terms & Conditions<font></u></a>");
			openSourceLibs.setText(sequence);
			openSourceLibs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// ACTION_VIEW lets the system choose an app for the URL. If none can
						// handle it, startActivity throws and the message is logged.
						Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(TandM));
							startActivity(viewIntent);
					} catch (Exception e2) {
						// The inner try keeps any failure while logging from escaping the click
						// handler.
						try{
				Log.i("YAARRI", e2.getMessage());
						}catch(Exception e){
											
						}
											
					}
					}
			});
			}
		catch(Exception e){
			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		try{
			TrackerData.setGAScreenName(this, "Usage Info screen.");
		}catch(Exception e){
			        Crashlytics.logException(e); 
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar home item is handled, and every item still goes on to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				try{
					finish();
				}catch(Exception e){
					        Crashlytics.logException(e); 
				}
				break;		
		}
		return super.onOptionsItemSelected(item);
	}
}

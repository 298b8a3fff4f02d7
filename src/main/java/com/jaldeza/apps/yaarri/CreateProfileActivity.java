/*
 * Collects a new user's profile on one screen and submits it. The screen gathers name, gender,
 * location, date of birth, an about-me text, at least three interest tags, an optional photo or
 * avatar and up to 30 seconds of recorded voice. onCreate wires every view and listener, and the
 * save button drives checkFields, which validates in order and then runs CreateProfileAsyncTask to
 * post the fields and files through MyUtils.postFile. The server's responseCode picks which
 * preferences are written and which screen opens next. The photo sources (gallery, camera, avatar)
 * and the upload share selectedImgPath, profileLink and caricatureImg, and each pick clears the
 * others. The record button, the stop button and the 30-second timer all flip mStartRecording to
 * start or stop the same AudioRecordTest.
 */
package com.jaldeza.apps.yaarri;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.service.AlarmReciever;
import com.jaldeza.apps.yaarri.utils.CircularImageView;
import com.jaldeza.apps.yaarri.utils.CountDownTimer;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.Permissions;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.AvtaarActivity;
import com.jaldeza.apps.yaarri.views.ProfileOptionsActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the MediaPlayer prepared and error listener, so onPrepared and
 * onError below run for every playback started by playAudio.
 */
public class CreateProfileActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {
	/**
	 * Preference key for the versionCode saved next to the registration id, so getRegistrationId
	 * can return "" after the app version changes.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Accepts day, month and a 19xx or 20xx year, separated by '-', space, '/' or '.', for example
	 * "07/03/1990".
	 */
	private static final String DATE_PATTERN = "^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d\\d$";
	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Static, so the path outlives a single instance until onDestroy resets it. A non-empty value
	 * means a locally cropped photo is chosen, which stops the gender listener from swapping in a
	 * cartoon placeholder.
	 */
	private static String selectedImgPath = "";
	ArrayList<String> citiesList;
	ArrayAdapter<String> city_adapter;
	private EditText nameFld;
	private Spinner citySpinner;
	private Spinner genderSpinner, preferenceSpinner;
	private ArrayAdapter<CharSequence> genderspinneradapter, preferencespinneradapter, educationAdapter, statesAdapter, hereforspinneradapter, aboutMeAdapter;
	private ArrayAdapter<CharSequence> drinkingspinneradapter, relationshipspinneradapter;
	private CircularImageView profileImg;

	private TextView title;

	Toolbar mtoolbar;
	private TextView notificationCount, saveBtn;
	private LinearLayout cityLayout, stateLayout;
	private Spinner stateSpinner, aboutFld;
	Spinner relationshipSpinner, drinkingSpinner, hereforSpinner, workeducation;
	private ImageView searchBtn, menuBtn, imageView2, imageView3, notificationBtn;
	private EditText dayText, monthText, yearText, aboutMeEditText;
	private LinearLayout recordBtnContainer;
	private LinearLayout playbtncontainer;
	private LinearLayout stopbtncontainer;
	private LinearLayout stoprecordBtnContainer;
	private boolean mStartRecording;
	private MediaPlayer mp;
	private AudioRecordTest recorder;
	private CountDownTimer mTimer;
	/**
	 * Stays "" until a recording is stopped. The play button and the missing-recording prompt in
	 * checkFields both test this for emptiness.
	 */
	private String recordedAudioPath = "", TAG = "CreateProfileActivity";
	private boolean isRecording = false;

	private boolean isPlaying = false;
	private String regid = null;

	//	GCM Sender ID
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request codes that let onActivityResult tell gallery, camera, crop and avatar results apart.
	 * Gallery and camera results both lead on to a crop request with RESULT_CROP_IMG.
	 */
	private int RESULT_LOAD_GALLERY_IMG = 1;
	private int RESULT_LOAD_CAMERA_IMG = 2;
	private int RESULT_CROP_IMG = 3;
	private int RESULT_LOAD_AVTAARS = 4;
	/**
	 * Set when the camera option is chosen and read back when the camera result arrives. The
	 * camera writes to this file through EXTRA_OUTPUT, so the result intent itself is not used.
	 */
	private Uri imageUri = null;
	AlarmManager alarmManager, noImageAlarmManager;
	/**
	 * first to fifth hold the labels of the checked boxes in confirminterest, interestAre is their
	 * comma-joined result, and oldInterestAre keeps the previous join for pre-checking the boxes.
	 */
	String education = "", first = "", scnd = "", third = "", fourth = "", fifth = "", interestAre = "", oldInterestAre = "";
	String profileLink = "", message = " please create profile";
	/**
	 * Avatar id from AvtaarActivity. It is non-empty only when the last pick was an avatar, and it
	 * is sent as the final element of the upload arguments.
	 */
	private String caricatureImg = "";
	private Context context;
	private String aboutMeValue = "", stateValue = "", cityValue = "";
	/**
	 * Placeholder drawable for ImageLoader. It is assigned only when profileLink is non-empty in
	 * onCreate, so it stays 0 when the gender is unset or no link exists.
	 */
	int defaultImg;
	// Image source options
	final CharSequence[] items = {"Gallery", "Camera", "Avtaar"};
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog dobDatePickerDialog;
	private String dobValue;
	private Matcher matcher;
	LayoutInflater mInflater;
	/**
	 * Tag view for interests. Selected positions index into mValss, and the selection is kept both
	 * as an iterator and as a list copy.
	 */
	private TagFlowLayout mFlowLayout;
	ArrayList<String> mValss;
	Iterator<Integer> intrests;
	List<Integer> setList;

	/**
	 * Reads this package's versionCode and turns the checked NameNotFoundException into a
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pan mode keeps the focused field visible above the keyboard by shifting the window
		// instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		setContentView(R.layout.activity_create_profile);

		MyUtils.setGPSTracker(this);
		// Records the login type in the default preferences as soon as this screen opens.
		PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this).edit().putString("LoginType", "Other").commit();
		// A dd/MM/yyyy formatter in a fixed US locale.
		dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		context = this;

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		noImageAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		stateLayout = (LinearLayout) findViewById(R.id.stateLayout);
		cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
		aboutMeEditText = (EditText) findViewById(R.id.aboutEditText);

		dayText = (EditText) findViewById(R.id.dobDay);
		monthText = (EditText) findViewById(R.id.dobMonth);
		yearText = (EditText) findViewById(R.id.dobyear);

		// State and city rows appear only when the stored COUNTRY is India. checkFields uses the
		// same test to require them and to pick stateValue and cityValue.
		SharedPreferences pref = getSharedPreferences("Yaarri_Preferences",
				Context.MODE_PRIVATE);
		if (!pref.getString("COUNTRY","").equalsIgnoreCase("India")) {
			stateLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
		}
		// Once two digits are typed the day is checked: "45" shows a toast and keeps focus, while
		// "07" moves focus to the month field.
		dayText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int day;
				if (s.length() == 2) {
					day = Integer.parseInt(dayText.getText().toString());
					if (day > 31) {

						Toast.makeText(getApplicationContext(), "Please enter valid day", Toast.LENGTH_LONG).show();
					} else {
						monthText.requestFocus();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		// Same as the day field, with a limit of 12. For example "13" shows a toast and "03" moves
		// focus to the year field.
		monthText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int month;
				if (s.length() == 2) {
					month = Integer.parseInt(monthText.getText().toString());
					if (month > 12) {
						Toast.makeText(getApplicationContext(), "Please enter valid month", Toast.LENGTH_LONG).show();
					} else {
						yearText.requestFocus();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Runs when four year digits are present. It checks age first, then whether the day exists
		// in that month, for example 31/04 fails. An empty day or month makes parseInt throw,
		// which is caught and reported.
		yearText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					try {
						int year = Integer.parseInt(yearText.getText().toString());
						int month = Integer.parseInt(monthText.getText().toString());
						int day = Integer.parseInt(dayText.getText().toString());
						int age = MyUtils.getAge(year, month, day);
						if (age < 18) {
							Toast.makeText(getApplicationContext(), "You must be 18+ to use this application.", Toast.LENGTH_LONG).show();
						} else {
							if (!MyUtils.validteDate(dayText.getText().toString(), monthText.getText().toString(), yearText.getText().toString())) {
								Toast.makeText(getApplicationContext(), "Please enter valid day for this month.", Toast.LENGTH_LONG).show();
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Please enter all fields correctly.", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The flag is "" only until the first schedule and is cleared again after a 298 response.
		// This keeps the reminder alarm from being scheduled on every visit.
		if (getSharedPreferences("Yaarri_Preferences", MODE_PRIVATE).getString("create_profile_alarm", "").equalsIgnoreCase("")) {
			Resources res = getResources();
			String[] messages = res.getStringArray(R.array.create_profile);
			MyUtils.startCreateProfileAlarm(context, alarmManager, messages, "com.jaldeza.apps.yaarri.CreateProfileActivity");
			SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", MODE_PRIVATE).edit();
			editor.putString("create_profile_alarm", "start");
			editor.apply();
		}
		citiesList = new ArrayList<>();

		mtoolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mtoolbar);
		notificationCount = (TextView) findViewById(R.id.notificationcount);
		notificationCount.setVisibility(View.GONE);

		mInflater = LayoutInflater.from(this);
		mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		// The order of these labels fixes the index mapping used in checkFields: selected
		// positions {0, 3, 5} become "Sports,Traveling,Reading".
		mValss = new ArrayList<>();

		mValss.add("Sports");
		mValss.add("Movies & Music");
		mValss.add("Friends & Parties");
		mValss.add("Traveling");
		mValss.add("Cooking");
		mValss.add("Reading");
		mValss.add("Health");

		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.GONE);
		title.setText("CREATE PROFILE");
		workeducation = (Spinner) findViewById(R.id.workeducation);
		mFlowLayout.setAdapter(new TagAdapter<String>(mValss) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) mInflater.inflate(R.layout.tv,
						mFlowLayout, false);
				tv.setText(s);
				return tv;
			}

			// Returns true only for an empty label, so no tag starts out selected.
			@Override
			public boolean setSelected(int position, String str) {
				return str.equals("");
			}
		});
		mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				return true;
			}
		});
		// Each selection change replaces both the iterator and the list copy. checkFields drains
		// the iterator on the first pass and falls back to the list afterwards.
		mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

			@Override
			public void onSelected(Set<Integer> selectPosSet) {
				intrests = selectPosSet.iterator();
				setList = new ArrayList<>(selectPosSet);

			}
		});

		notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
		notificationBtn.setVisibility(View.GONE);

		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);
		imageView3 = (ImageView) findViewById(R.id.imageView4);
		imageView3.setVisibility(View.VISIBLE);

		searchBtn = (ImageView) findViewById(R.id.searchbtn);
		searchBtn.setVisibility(View.GONE);

		recordBtnContainer = (LinearLayout) findViewById(R.id.recordvoicebtncontainer);
		stoprecordBtnContainer = (LinearLayout) findViewById(R.id.stoprecordbtncontainer);

		stoprecordBtnContainer.setVisibility(View.GONE);

		// Starts recording only when MyUtils.isRequestProvided reports the audio and storage
		// permissions. mTimer is assigned later in onCreate, but before any click can be handled,
		// so it is set by the time start() runs.
		recordBtnContainer.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] permission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				int requestCode = 1234;
				boolean permissionProvide = MyUtils.isRequestProvided(CreateProfileActivity.this, permission, requestCode);

				if (permissionProvide) {

					Toast.makeText(CreateProfileActivity.this, "Record upto 30 seconds of audio", Toast.LENGTH_LONG).show();


					isRecording = true;
					recordBtnContainer.setVisibility(View.GONE);
					stoprecordBtnContainer.setVisibility(View.VISIBLE);
					recorder = new AudioRecordTest();

					mStartRecording = true;
					// mStartRecording is true from here until the stop button or the timer flips
					// it. onPause uses it to tell that a recording is in progress.
					recorder.onRecord(mStartRecording);
					mTimer.start();
				}

			}
		});


		// The stop button asks for the same permissions and, when they are granted, reverses what
		// the record button did. Any exception is sent to Crashlytics.
		stoprecordBtnContainer.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String[] permission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					int requestCode = 1234;
					boolean permissionProvide = MyUtils.isRequestProvided(CreateProfileActivity.this, permission, requestCode);

					if (permissionProvide) {
						isRecording = false;
						recordBtnContainer.setVisibility(View.VISIBLE);
						stoprecordBtnContainer.setVisibility(View.GONE);

						// The timer is cancelled before stopping, so onFinish cannot toggle the
						// recorder a second time after this manual stop.
						mTimer.cancel();
						// This is a plain negation, so true becomes false and onRecord(false)
						// stops the recorder.
						mStartRecording = !mStartRecording ? true : false;
						recorder.onRecord(mStartRecording);

						// A non-empty path from the recorder becomes the file that the play button
						// and the upload use.
						recordedAudioPath = recorder.getAudioFilePath();
						if (recordedAudioPath.length() > 0) {
							Toast.makeText(CreateProfileActivity.this, "Audio recorded successfully", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}

		});


		// A 30-second countdown with 1-second ticks that does nothing per tick. When it ends it
		// stops the recording with the same steps as the stop button, which caps a clip at 30
		// seconds.
		mTimer = new CountDownTimer(30000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				try {
					isRecording = false;
					recordBtnContainer.setVisibility(View.VISIBLE);
					stoprecordBtnContainer.setVisibility(View.GONE);

					mStartRecording = !mStartRecording;
					recorder.onRecord(mStartRecording);
					recordedAudioPath = recorder.getAudioFilePath();
					if (recordedAudioPath.length() > 0)
						Toast.makeText(CreateProfileActivity.this, "Audio recorded successfully", Toast.LENGTH_LONG).show();
					mTimer.cancel();
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		};


		playbtncontainer = (LinearLayout) findViewById(R.id.playbtncontainer);
		stopbtncontainer = (LinearLayout) findViewById(R.id.stopbtncontainer);

		stopbtncontainer.setVisibility(View.GONE);

		// Playback is ignored while recording. A music volume below 5 only shows a warning toast,
		// and playback still starts.
		playbtncontainer.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isRecording) {

					String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
					int requestCode = 1234;
					boolean permissionProvide = MyUtils.isRequestProvided(CreateProfileActivity.this, permission, requestCode);

					if (permissionProvide) {
						if (recordedAudioPath.length() > 0) {

							AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							int mediaStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							if (mediaStreamVolume < 5) {
								Toast.makeText(CreateProfileActivity.this, "Please increase volume level to listen recording", Toast.LENGTH_LONG).show();
							}

							isPlaying = true;
							playbtncontainer.setVisibility(View.GONE);
							stopbtncontainer.setVisibility(View.VISIBLE);
							playAudio(recordedAudioPath);
						} else {
							MyUtils.showMsgDialog(CreateProfileActivity.this, "You have not recorded your voice yet. Please click on record voice");
						}
					}
				}
			}
		});


		// Swaps the buttons back and pauses the player. This button is only visible after
		// playAudio has created mp.
		stopbtncontainer.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlaying = false;
				stopbtncontainer.setVisibility(View.GONE);
				playbtncontainer.setVisibility(View.VISIBLE);
				pauseVoice();
			}
		});


		profileImg = (CircularImageView) findViewById(R.id.imgProfile);

		// Asks for storage permission if needed, then shows the image source options
		profileImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Runtime permission requests exist only above API 22. The request uses code 1,
				// and onRequestPermissionsResult opens the image dialog if it is granted.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (!Permissions.checkIfAlreadyhavePermission(context)) {
						ActivityCompat.requestPermissions(CreateProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					} else {
						showOptionsImgSelectionDialog();
					}
				}else{
					showOptionsImgSelectionDialog();
				}
			}
		});

		saveBtn = (TextView) findViewById(R.id.savebtn);

		// Validation runs only when nothing is recording or playing and the network is up. The
		// analytics event is sent on every tap either way.
		saveBtn.setOnClickListener(new android.view.View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if (!isRecording && !isPlaying) {
					if (MyUtils.isNetworkAvailable(CreateProfileActivity.this)) {
						checkFields(v);
					} else {
						MyUtils.showMsgDialog(CreateProfileActivity.this, getString(R.string.no_internet_message));
					}
				}

				try {
					TrackerData.setGAEvent(CreateProfileActivity.this, "ui_action", "button_press", "save_profile_button", 1L);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}


		});

		// A non-empty "link" preference counts as an existing remote photo. It suppresses the
		// missing-photo prompt and the gender placeholder swap, and it is shown through
		// ImageLoader further down.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		profileLink = sharedPref.getString("link", "");
		MyUtils.downloadFile(profileLink, this);

		relationshipSpinner = (Spinner) findViewById(R.id.relationshipSpinner);
		relationshipSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		workeducation = (Spinner) findViewById(R.id.workeducation);
		workeducation.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Keeps the last real choice. checkFields sets education back to "" if the hint
				// entry is selected at submit time.
				if (!parent.getSelectedItem().toString().equalsIgnoreCase("Choose what you do")) {
					education = parent.getSelectedItem().toString();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		stateSpinner = (Spinner) findViewById(R.id.statesSpinner);
		stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Every real state selection starts a new city fetch, which replaces the city list
				// and resets the city spinner to its hint.
				String st = parent.getSelectedItem().toString();
				if (!st.equalsIgnoreCase("Select State")) {
					new getCitiesAsyncTask(st).execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		citySpinner = (Spinner) findViewById(R.id.citySpinner);
		// The city list starts with only the hint. checkFields rejects the hint for India, so a
		// state must be chosen and its cities loaded before the form can be submitted.
		citiesList.add("Select City");


		city_adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, citiesList);
		city_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(city_adapter);

		citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		aboutFld = (Spinner) findViewById(R.id.aboutFld);
		aboutFld.setOnItemSelectedListener(new OnItemSelectedListener() {

			// The hint hides and clears the free-text field, "Write your own" shows it, and any
			// other entry is kept as the value. checkFields recomputes aboutMeValue from the
			// selection anyway.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String st = parent.getSelectedItem().toString();
				String[] aboutMeList = getResources().getStringArray(R.array.about_me_full);
				if (st.equalsIgnoreCase("Please choose about me")) {
					aboutMeEditText.setText("");
					aboutMeEditText.setVisibility(View.GONE);
				} else if (st.equalsIgnoreCase("Write your own")) {
					aboutMeEditText.setVisibility(View.VISIBLE);
					aboutMeValue = "Other";
				} else {
					aboutMeValue = parent.getSelectedItem().toString();
					aboutMeEditText.setText("");
					aboutMeEditText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		hereforSpinner = (Spinner) findViewById(R.id.hereforSpinner);
		hereforSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// The hint is added last, and spinnerAdapter hides the last item from the dropdown. With n
		// entries in about_me_full the adapter holds n+1, getCount reports n, and setSelection(n)
		// selects the hidden hint.
		spinnerAdapter adapter = new spinnerAdapter(this, R.layout.spinner_item);
		adapter.addAll(getResources().getStringArray(R.array.about_me_full));
		adapter.add("Please choose about me");
		aboutFld.setAdapter(adapter);
		aboutFld.setSelection(adapter.getCount()); // selects the hidden hint item at the end


		educationAdapter = ArrayAdapter.createFromResource(this, R.array.education, R.layout.spinner_item);
		workeducation.setAdapter(educationAdapter);


		statesAdapter = ArrayAdapter.createFromResource(this, R.array.states, R.layout.spinner_item);
		stateSpinner.setAdapter(statesAdapter);


		relationshipspinneradapter = ArrayAdapter.createFromResource(this, R.array.relationship, R.layout.spinner_item);
		relationshipSpinner.setAdapter(relationshipspinneradapter);

		hereforspinneradapter = ArrayAdapter.createFromResource(this, R.array.herefor_array, R.layout.spinner_item);
		hereforSpinner.setAdapter(hereforspinneradapter);

		genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
		preferenceSpinner = (Spinner) findViewById(R.id.preferenceSpinner);

		genderspinneradapter = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.spinner_item);
		preferencespinneradapter = ArrayAdapter.createFromResource(this, R.array.preference_array, R.layout.spinner_item);
		genderSpinner.setAdapter(genderspinneradapter);
		preferenceSpinner.setAdapter(preferencespinneradapter);
		// The default partner preference is position 1. The stored gender below may change it.
		preferenceSpinner.setSelection(1);

		// Gender position 1 is treated as male and 2 as female, and the matching cartoon
		// placeholder and partner preference are set. Position 0 is the unselected state that
		// checkFields rejects.
		if (PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this).getString("gender", "").equalsIgnoreCase("Male")) {
			genderSpinner.setSelection(1);
			preferenceSpinner.setSelection(1);
			profileImg.setImageResource(R.drawable.cartoon_male);
		} else if (PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this).getString("gender", "").equalsIgnoreCase("Female")) {
			preferenceSpinner.setSelection(0);
			genderSpinner.setSelection(2);
			profileImg.setImageResource(R.drawable.cartoon);
		}

		genderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				// The placeholder follows the gender only while no local photo and no remote link
				// exist. Position 0 changes nothing.
				if (!MyUtils.isNotNull(selectedImgPath) && !MyUtils.isNotNull(profileLink)) {
					if (position == 1) {
						preferenceSpinner.setSelection(1);
						profileImg.setImageResource(R.drawable.cartoon_male);
					} else if (position == 2) {
						preferenceSpinner.setSelection(0);
						profileImg.setImageResource(R.drawable.cartoon);
					}
				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		nameFld = (EditText) findViewById(R.id.nameFld);
		nameFld.setText(PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this).getString("name", ""));


		// defaultImg is derived from the current gender position and used as the loading, empty
		// and failure image for the remote photo. Any loading exception is swallowed.
		if (profileLink != null && profileLink.length() > 0) {
			int gender = genderSpinner.getSelectedItemPosition();
			if (gender == 2) {
				defaultImg = R.drawable.cartoon;
			} else if (gender == 1) {
				defaultImg = R.drawable.cartoon_male;
			}

			try {
				// RGB_565 uses 2 bytes per pixel instead of 4. Caching is on for both disk and
				// memory.
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg).showImageOnLoading(defaultImg).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(profileLink, profileImg, options);
			} catch (Exception e) {
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// Reports the screen name to analytics
		try {
			TrackerData.setGAScreenName(CreateProfileActivity.this, "Create profile screen");
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mStartRecording is true only while a recording is running, so the recorder is told about
		// the pause only in that case.
		if (mStartRecording)
			recorder.onFocusChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// selectedImgPath is static, so resetting it here keeps the next instance from inheriting
		// this photo. The player is stopped and released with errors printed.
		selectedImgPath = "";
		profileLink = "";
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens ProfileOptionsActivity and finishes this screen.
		super.onBackPressed();
		Intent intent = new Intent(CreateProfileActivity.this, ProfileOptionsActivity.class);
		startActivity(intent);
		finish();
	}

	// Checks if all required fields are filled and valid
	private void checkFields(View v) {


		// Each check shows a message and returns, so only the first failure is reported. The order
		// is name, gender, education reset, state and city, date of birth, about-me, interests,
		// then the photo and audio prompts.
		if (nameFld.getText().toString().trim().length() == 0) {
			Toast.makeText(this, MyUtils.getStringFromResource(this, R.string.validate_name), Toast.LENGTH_LONG).show();
			return;
		} else if (nameFld.getText().toString().trim().length() < 3) {
			Toast.makeText(this, "Please enter minimum 3 characters of your name", Toast.LENGTH_LONG).show();
			return;
		}


		// Position 0 is the unselected entry. performClick opens the dropdown so the user can
		// choose right away.
		if (genderSpinner.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "Please select gender first.", Toast.LENGTH_LONG).show();
			genderSpinner.performClick();
			return;
		}


		if (workeducation.getSelectedItem().toString().equalsIgnoreCase("Choose what you do")) {
			education = "";
		}

		SharedPreferences pref = getSharedPreferences("Yaarri_Preferences",
				Context.MODE_PRIVATE);

		// State and city are required only for India. Elsewhere both values are filled from
		// COUNTRY further down.
		if (pref.getString("COUNTRY","").equalsIgnoreCase("India")) {
			if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
				Toast.makeText(getApplicationContext(), "Please choose your State.", Toast.LENGTH_LONG).show();
				return;
			}

			if (citySpinner.getSelectedItem().toString().equalsIgnoreCase("Select City")) {
				Toast.makeText(this, "Please choose your City.", Toast.LENGTH_LONG).show();
				return;
			}
		}

		if (dayText.getText().toString().trim().length() == 0
				|| monthText.getText().toString().trim().length() == 0 ||
				yearText.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter your date of birth", Toast.LENGTH_LONG).show();
			return;
		}

		// These repeat the range checks from the text watchers, because those watchers only warn
		// and do not block submission.
		if (Integer.parseInt(dayText.getText().toString()) > 31) {
			Toast.makeText(getApplicationContext(), "Please enter valid day", Toast.LENGTH_LONG).show();
			return;
		}

		if (Integer.parseInt(monthText.getText().toString()) > 12) {
			Toast.makeText(getApplicationContext(), "Please enter valid month", Toast.LENGTH_LONG).show();
			return;
		}

		// Checks that the day exists in that month and year, for example 31/04/1990 fails.
		if (!MyUtils.validteDate(dayText.getText().toString(), monthText.getText().toString(), yearText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "Please enter valid day for this month.", Toast.LENGTH_LONG).show();
			return;
		}

		int age = MyUtils.getAge(Integer.parseInt(yearText.getText().toString()), Integer.parseInt(monthText.getText().toString()),
				Integer.parseInt(dayText.getText().toString()));

		if (age < 18) {
			Toast.makeText(getApplicationContext(), "You must be 18+ to use this application.", Toast.LENGTH_LONG).show();
			return;
		}

		// Joined exactly as typed, so the inputs 7, 3 and 1990 give "7/3/1990" with no zero
		// padding.
		dobValue = dayText.getText().toString() + "/" + monthText.getText().toString() + "/" + yearText.getText().toString();


		if (aboutFld.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.validate_aboutme))) {
			Toast.makeText(this, MyUtils.getStringFromResource(this, R.string.validate_aboutme), Toast.LENGTH_LONG).show();
			return;
		}

		// For "Write your own" the free text must be non-blank. That text then replaces the
		// spinner label as aboutMeValue.
		if (aboutFld.getSelectedItem().toString().contains("Write your own")) {
			if (aboutMeEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "Please enter some thing about your self.", Toast.LENGTH_LONG).show();
				return;
			}
		}


		if (!aboutFld.getSelectedItem().toString().contains("Write your own")) {
			aboutMeValue = aboutFld.getSelectedItem().toString();
		} else {
			aboutMeValue = aboutMeEditText.getText().toString();
		}

		// Position 2 maps to "F" and every other position to "M". Position 0 was already rejected
		// above.
		String gender = genderSpinner.getSelectedItemPosition() == 2 ? "F" : "M";


		ArrayList<String> selectedInterests = new ArrayList<String>();
		// If no tag was ever selected, intrests is null, the exception is swallowed and
		// selectedInterests stays empty. The three-interest check below then rejects the form.
		try {
			// The iterator is used up after one pass, so later passes read the saved list
			if (!intrests.hasNext()) {
				for (int i : setList) {
					selectedInterests.add(mValss.get(i));
				}
			} else {
				while (intrests.hasNext()) {
					Integer index = intrests.next();
					selectedInterests.add(mValss.get(Integer.parseInt(index.toString())));
				}
			}
		} catch (Exception e) {
		}

		SharedPreferences pref1 = getSharedPreferences("Yaarri_Preferences",
				Context.MODE_PRIVATE);

		// Outside India both state and city are sent as the country name, for example "Nepal"
		// twice.
		if (!pref1.getString("COUNTRY","").equalsIgnoreCase("India")) {
			stateValue = pref1.getString("COUNTRY","");
			cityValue = pref1.getString("COUNTRY","");
		} else {
			stateValue = stateSpinner.getSelectedItem().toString();
			cityValue = citySpinner.getSelectedItem().toString();
		}

		// A positional argument array read by MyUtils.postFile. Slots 6, 12 and 13 are sent empty,
		// and the last two slots are the here-for choice and the avatar id.
		final String[] args = {
				nameFld.getText().toString().trim(),    //1
				gender, //2
				stateValue, //3
				cityValue, //4
				dobValue, //5
				"", //6
				preferenceSpinner.getSelectedItem().toString(),     //7
				TextUtils.join(",", selectedInterests), //8
				aboutMeValue,        //9
				education,    //10
				relationshipSpinner.getSelectedItem().toString(), //11
				"", //12
				"", //13
				hereforSpinner.getSelectedItem().toString(),
				caricatureImg
		};

		// Fewer than three tags, including the case where none were ever chosen, stops submission
		// here.
		if (selectedInterests.size() < 3) {

			Toast.makeText(this, "Please select atleast three interests", Toast.LENGTH_LONG).show();
			return;
		}


		// The missing-photo prompt comes first and returns afterwards. When both photo and
		// recording are missing, "Continue" submits without showing the recording prompt; "Cancel"
		// just closes. An avatar-only pick still counts as missing here.
		if (!MyUtils.isNotNull(selectedImgPath) && !MyUtils.isNotNull(profileLink)) {
			AlertDialog alertDialog = new AlertDialog.Builder(CreateProfileActivity.this).create();
			alertDialog.setMessage("Hey you have not uploaded your profile picture. Users with complete profile details get better responses");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new CreateProfileAsyncTask().execute(args);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}
			);
			alertDialog.show();
			return;
		}

		// Shown only when a photo exists but no recording. It offers the same Continue or Cancel
		// choice.
		if (recordedAudioPath.equals("")) {

			AlertDialog alertDialog = new AlertDialog.Builder(CreateProfileActivity.this).create();
			alertDialog.setMessage("Hey you have not uploaded your recording. Users with complete profile details get better responses");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new CreateProfileAsyncTask().execute(args);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}
			);
			alertDialog.show();
			return;
		}


		// Reached only when both a photo source and a recording exist.
		new CreateProfileAsyncTask().execute(args);


	}

	// Show options to select profile image from camera, gallery or avatars
	private void showOptionsImgSelectionDialog() {
		// Builds the chooser from items. Each option dismisses the dialog and starts an activity
		// for its matching request code.
		AlertDialog.Builder builder = new AlertDialog.Builder(CreateProfileActivity.this);
		builder.setTitle("Profile photo");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (items[item].equals("Camera")) {
					dialog.dismiss();

					// The camera writes to a fixed file in a hidden folder under external storage.
					// An old file is deleted first so a cancelled capture cannot return the
					// previous picture.
					String path = Environment.getExternalStorageDirectory().toString() + "/yaarri/" + ".profile_images";
					File dir = new File(path);
					dir.mkdirs();
					File file = new File(dir, ".Image" + "-" + ".jpg");
					if (file.exists())
						file.delete();
					imageUri = Uri.fromFile(file);
					Intent cameraImgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraImgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					cameraImgIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(cameraImgIntent, RESULT_LOAD_CAMERA_IMG);
				} else if (items[item].equals("Gallery")) {
					dialog.dismiss();
					// Picks from the shared image store. The chosen Uri arrives in the result
					// intent's data.
					Intent galleryImgIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryImgIntent, RESULT_LOAD_GALLERY_IMG);
				} else if (items[item].equals("Avtaar")) {
					dialog.dismiss();
					startActivityForResult(new Intent(CreateProfileActivity.this, AvtaarActivity.class), RESULT_LOAD_AVTAARS);
				}

			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		try {
			// Gallery result: the picked Uri goes to CropImage as a string, and the avatar id is
			// cleared.
			if (requestCode == RESULT_LOAD_GALLERY_IMG && resultCode == RESULT_OK && imageReturnedIntent != null) {
				Uri selectedImage = imageReturnedIntent.getData();
				Intent cropIntent = new Intent(this, CropImage.class);
				cropIntent.putExtra("imageUri", selectedImage.toString());
				startActivityForResult(cropIntent, RESULT_CROP_IMG);
				caricatureImg = "";
			} else if (requestCode == RESULT_LOAD_CAMERA_IMG && resultCode == RESULT_OK) {
				Intent cropIntent = new Intent(this, CropImage.class);
				cropIntent.putExtra("imageUri", imageUri.toString());
				startActivityForResult(cropIntent, RESULT_CROP_IMG);
				caricatureImg = "";
			} else if (requestCode == RESULT_CROP_IMG && resultCode == RESULT_OK) {
				profileLink = "";
				selectedImgPath = imageReturnedIntent.getExtras().getString("CROPPED_IMAGE");
				caricatureImg = "";
				new LoadImagesFromSDCard().execute();

			} else if (requestCode == RESULT_LOAD_AVTAARS && resultCode == RESULT_OK) {


				// Avatar result: the image URL is built from MyUtils.BASE_URL, "getFile/" and the
				// returned id. Only the id is kept for upload, and both local and remote paths are
				// cleared.
				String imgUrl = "https://" + MyUtils.BASE_URL + "getFile/" + imageReturnedIntent.getExtras().getString("id");

				try {

					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg).showImageOnLoading(defaultImg).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					ImageLoader.getInstance().displayImage(imgUrl, profileImg, options);
					selectedImgPath = "";
					profileLink = "";
					caricatureImg = imageReturnedIntent.getExtras().getString("id");


				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes selectedImgPath in the background, crops it to a square and shows it on the main
	 * thread.
	 */
	public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void> {
		Bitmap mBitmap;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... f_url) {
			try {
				File f = new File(selectedImgPath);
				final Bitmap selectedImgBitmap = decodeFile(f);
				// decodeFile returns null for a missing file, which makes cropBitmap throw. The
				// task is then cancelled, so onPostExecute does not run and the preview stays
				// unchanged.
				mBitmap = cropBitmap(selectedImgBitmap);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// mBitmap stays null if decoding failed, so the current image is left as it was.
			if (mBitmap != null) {
				profileImg.setImageBitmap(mBitmap);
			}
		}
	}

	// Decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image dimensions, so the scale can be chosen before
			// any pixels are loaded.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Finds the largest power of two that keeps both sides at least 70 after one more
			// halving. For 1000x800, scale 8 gives 1000/8/2 = 62, below 70, so decoding uses 8 and
			// yields about 125x100.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			return BitmapFactory.decodeStream(stream2, null, o2);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	// Crops the bitmap to a centred square
	private Bitmap cropBitmap(Bitmap croppedImgBitmap) {
		Bitmap bitmapImg = null;
		// Takes a centred square whose side is the shorter edge. For 125x100 the x offset is 62 -
		// 50 = 12, giving a 100x100 square.
		if (croppedImgBitmap.getWidth() >= croppedImgBitmap.getHeight()) {
			bitmapImg = Bitmap.createBitmap(croppedImgBitmap, croppedImgBitmap.getWidth() / 2 - croppedImgBitmap.getHeight() / 2, 0, croppedImgBitmap.getHeight(), croppedImgBitmap.getHeight());
		} else {
			bitmapImg = Bitmap.createBitmap(croppedImgBitmap, 0, croppedImgBitmap.getHeight() / 2 - croppedImgBitmap.getWidth() / 2, croppedImgBitmap.getWidth(), croppedImgBitmap.getWidth());
		}
		return bitmapImg;
	}

	/**
	 * One MediaPlayer is reused: it is created on first use, otherwise stopped and reset so a new
	 * data source can be set. prepareAsync returns at once and onPrepared starts playback; every
	 * error is swallowed.
	 */
	private void playAudio(String url) {
		Uri myUri = Uri.parse(url);

		try {

			if (mp == null) {
				mp = new MediaPlayer();

			} else {
				mp.stop();
				mp.reset();

			}

			mp.setDataSource(this, myUri);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);

			mp.prepareAsync();
			// When playback ends, the buttons are restored and isPlaying is cleared, which lets
			// the save button work again.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					stopbtncontainer.setVisibility(View.GONE);
					playbtncontainer.setVisibility(View.VISIBLE);
					pauseVoice();
					isPlaying = false;
				}
			});
		} catch (IllegalArgumentException e) {

		} catch (IllegalStateException e) {

		} catch (Throwable e) {
		}
	}

	// Pauses playback
	public void pauseVoice() {
		// Pauses the player that playAudio created.
		mp.pause();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// After the media server dies the player is prepared again. Returning false tells
		// MediaPlayer the error was not handled, which makes it call the completion listener.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			// Prepare again after the media server died
			try {
				mp.prepareAsync();
			} catch (IllegalStateException e) {
			}

		}
		return false;
	}

	// Starts playback once the player is prepared
	@Override
	public void onPrepared(MediaPlayer mp) {

		// Called once asynchronous preparation finishes. This is the only place playback starts.
		mp.start();
	}

	// Returns True if device has Google Play Services installed and updated.
	// If not installed, prompts the User for enabling service
	private boolean checkPlayServices() {
		// A recoverable error shows the Play Services dialog, and anything else finishes the
		// activity. Both cases return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	// Gets GCM Id from Shared Preference
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// An empty id means no registration is stored.
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Integer.MIN_VALUE as the default guarantees a mismatch when no version was ever saved,
		// so the method returns "".
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after BaseActivity's simple class name, so any code using
		// that same name reads these same keys.
		return getSharedPreferences(BaseActivity.class.getSimpleName(), MODE_PRIVATE);
	}

	// Stores GCM id for later use
	private void storeRegistrationId(Context context, String regId) {
		// Saves the id together with the current versionCode. commit writes synchronously.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Adapter that hides its last item by reporting one fewer item than it holds. An empty adapter
	 * still reports 0.
	 */
	public class spinnerAdapter extends ArrayAdapter<String> {
		public spinnerAdapter(Context ctx, int txtViewResourceId) {
			super(ctx, txtViewResourceId);
		}

		@Override
		public int getCount() {
			int count = super.getCount();
			return count > 0 ? count - 1 : count;
		}
	}



	/**
	 * Submits the profile: a loading dialog opens on the main thread, the upload runs in the
	 * background, and onPostExecute routes on responseCode.
	 */
	class CreateProfileAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = MyUtils.startLoading(CreateProfileActivity.this);

				// With a remote link and a cached "profile_pic" image, that cached file's path
				// becomes selectedImgPath, so it is uploaded as the photo.
				if (!profileLink.equals("")) {

					if (MyUtils.checkifImageExists("profile_pic")) {
						String profileImagePath = MyUtils.getImage("/" + "profile_pic" + ".jpg").getAbsolutePath();
						if (profileImagePath != null) {
							selectedImgPath = profileImagePath;
						}
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this);
				// Social login screen names stored earlier are sent along with the form. Each
				// defaults to "".
				String fbScreenName = sharedPrefs.getString("loginViaFacebook", "");
				String googleScreenName = sharedPrefs.getString("loginViaGoogle", "");

				// Sends the fields together with the image path, audio path, link and avatar id.
				// Returns null if posting throws.
				return MyUtils.postFile(CreateProfileActivity.this, params, selectedImgPath, recordedAudioPath, profileLink, caricatureImg, fbScreenName, googleScreenName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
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
				Log.e("create profile result", " ---- in post is ----" + result);
				// The "profile" object and both login keys are read before responseCode is looked
				// at. If any of them is missing, or result is null because the request threw, the
				// catch below shows a message and no branch runs.
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject1 = jsonObject.getJSONObject("profile");
				String loginViaGoogle = jsonObject1.getString("loginViaGoogle");
				String loginViaFacebook = jsonObject1.getString("loginViaFacebook");
				PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this).edit()
						.putString("loginViaFacebook", loginViaFacebook).apply();
				PreferenceManager.getDefaultSharedPreferences(CreateProfileActivity.this).edit()
						.putString("loginViaGoogle", loginViaGoogle).apply();
				// "0000" or "00": register stage 2 is set, the user id, roster id and the whole
				// response are stored, and the subscription plan screen opens with CLEAR_TOP.
				if (jsonObject.get("responseCode").equals("0000") || jsonObject.get("responseCode").equals("00")) {
					SharedPreferences.Editor prefsEditor = getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).edit();
					prefsEditor.putInt("REGISTER_STAGE", 2);
					// get() throws when a key is missing, which falls through to the generic error
					// dialog in the catch.
					prefsEditor.putString("USER_ID", jsonObject.get("userID").toString());
					prefsEditor.putString("ROSTER_ID", jsonObject.get("rosterId").toString());
					prefsEditor.putString("USER_DATA", jsonObject.toString());
					prefsEditor.commit();

					Intent i = new Intent(
							CreateProfileActivity.this,
							SelectSubscriptionPlanActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else if (jsonObject.get("responseCode").equals("300")) {
					SharedPreferences.Editor prefsEditor = getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).edit();
					prefsEditor.putInt("REGISTER_STAGE", 2);
					prefsEditor.putString("CIRCLE_CODE", jsonObject.get("circleCode").toString());
					// MOBILE_NUMBER is written back with its own current value, or "" if none is
					// stored.
					prefsEditor.putString("MOBILE_NUMBER", getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).getString("MOBILE_NUMBER", ""));

					prefsEditor.commit();
					finish();
					Intent i = new Intent(
							CreateProfileActivity.this,
							SelectSubscriptionPlanActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (jsonObject.get("responseCode").equals("299")) {
					SharedPreferences.Editor prefsEditor = getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).edit();
					prefsEditor.putInt("REGISTER_STAGE", 1);
					prefsEditor.putString("CIRCLE_CODE", jsonObject.get("circleCode").toString());
					prefsEditor.putString("MOBILE_NUMBER", getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).getString("MOBILE_NUMBER", ""));

					prefsEditor.commit();
				} else if (jsonObject.get("responseCode").equals("298")) {

					SharedPreferences.Editor prefsEditor = getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).edit();
					prefsEditor.putInt("REGISTER_STAGE", 3);
					prefsEditor.putString("USER_ID", jsonObject.optString("userID"));
					prefsEditor.putString("CIRCLE_CODE", jsonObject.optString("circleCode"));
					prefsEditor.putString("MOBILE_NUMBER", getSharedPreferences("Yaarri_Preferences",
							Context.MODE_PRIVATE).getString("MOBILE_NUMBER", ""));
					prefsEditor.putString("PROFILE_STATUS", "complete");
					prefsEditor.commit();
					try {
						//image notification
						if (selectedImgPath.equals("") && profileLink.equals("")) {


							// The no-image reminder is scheduled when both the local path and the
							// link are empty, which includes the case where only an avatar was
							// picked.
							Resources res = getResources();
							String[] messages = res.getStringArray(R.array.add_image);
							MyUtils.startNoImageAlarm(getApplicationContext(), noImageAlarmManager, messages, "com.jaldeza.apps.yaarri.EditProfileActivity");
						}

						try {
							// Stopping the create-profile reminder and clearing its flag lets
							// onCreate schedule it again on a later visit.
							MyUtils.stopCreateProfileAlarm(context, alarmManager);
							SharedPreferences.Editor editor = getSharedPreferences("Yaarri_Preferences", MODE_PRIVATE).edit();
							editor.putString("create_profile_alarm", "");
							editor.apply();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Resources res = getResources();
						String[] messages = res.getStringArray(R.array.refer_friend);

						// Schedules the refer-a-friend reminder. Failures in any of these reminder
						// steps are logged and do not block navigation.
						MyUtils.startReferAlarm(getApplicationContext(), messages, "com.jaldeza.apps.yaarri.ReferFriendsActivity");


					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}
					// Opens MainActivity with CLEAR_TOP after finishing this screen.
					finish();
					Intent i = new Intent(
							CreateProfileActivity.this,
							MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					// Any other code shows the server's responseMessage. A missing key throws and
					// shows the generic message instead.
					MyUtils.showMsgDialog(CreateProfileActivity.this, jsonObject.get("responseMessage").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyUtils.showMsgDialog(CreateProfileActivity.this, "Unable to process your request. Please try after some time");
			}
		}

	}


	// Loads the city list for the chosen state
	class getCitiesAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the city names for one state and rebuilds the city spinner.
		 */
		private ProgressDialog dialog;
		String state;

		/**
		 * The state name is captured when the task is created, so a later spinner change starts
		 * its own task.
		 */
		public getCitiesAsyncTask(String state) {
			this.state = state;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = MyUtils.startLoading(CreateProfileActivity.this);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Returns null if the request throws. The JSON parse in onPostExecute then fails
				// and leaves the current city list unchanged.
				return MyUtils.getCities(CreateProfileActivity.this, state);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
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

				JSONObject jsonResp = new JSONObject(result);
				JSONArray jsonArray = jsonResp.getJSONArray("citylist");
				// The list is rebuilt with the hint first, and a fresh adapter resets the spinner
				// to the hint. A previously chosen city has to be picked again.
				citiesList.clear();
				citiesList.add("Select City");
				for (int i = 0; i < jsonArray.length(); i++) {
					String city = jsonArray.getString(i);
					citiesList.add(city);
				}
				city_adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, citiesList);
				city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				citySpinner.setAdapter(city_adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a five-checkbox interest dialog and builds interestAre from the checked labels when
	 * the user confirms.
	 */
	public void confirminterest() {
		try {
			final Dialog d = new Dialog(this, R.style.ConfirmDialog);
			d.setCancelable(true);

			d.getWindow().setGravity(Gravity.CENTER);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.user_interest);
			TextView btn_cancel = (TextView) d.findViewById(R.id.btn_cancel);
			TextView btn_confirm = (TextView) d.findViewById(R.id.btn_confirm);

			final CheckBox check_one = (CheckBox) d.findViewById(R.id.check_one);
			CheckBox check_two = (CheckBox) d.findViewById(R.id.check_two);
			CheckBox check_three = (CheckBox) d.findViewById(R.id.check_three);
			CheckBox check_four = (CheckBox) d.findViewById(R.id.check_four);
			CheckBox check_five = (CheckBox) d.findViewById(R.id.check_five);

			// Boxes are pre-checked from the previous confirmation by name: Music, Sports,
			// Singing, Books and Dance map to boxes one to five. This runs before the listeners
			// are attached, so pre-checking does not fill first to fifth.
			if (oldInterestAre != null && !oldInterestAre.equalsIgnoreCase("")) {
				String[] tmp = oldInterestAre.split(",");
				if (tmp.length > 0) {
					for (int h = 0; h < tmp.length; h++) {
						if (tmp[h].equalsIgnoreCase("Music")) {
							check_one.setChecked(true);
						} else if (tmp[h].equalsIgnoreCase("Sports")) {
							check_two.setChecked(true);
						} else if (tmp[h].equalsIgnoreCase("Singing")) {
							check_three.setChecked(true);
						} else if (tmp[h].equalsIgnoreCase("Books")) {
							check_four.setChecked(true);
						} else if (tmp[h].equalsIgnoreCase("Dance")) {
							check_five.setChecked(true);
						}
					}
				}
			}

			// Each listener stores its box's label while checked and "" once unchecked.
			check_one
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,
													 boolean isChecked) {
							if (isChecked) {
								first = check_one.getText().toString();
							} else {
								first = "";
							}
						}
					});

			check_two
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,
													 boolean isChecked) {
							if (isChecked) {
								scnd = check_two.getText().toString();
							} else {
								scnd = "";
							}
						}
					});
			check_three
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,
													 boolean isChecked) {
							if (isChecked) {
								third = check_three.getText().toString();
							} else {
								third = "";
							}
						}
					});
			check_four
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,
													 boolean isChecked) {
							if (isChecked) {
								fourth = check_four.getText().toString();
							} else {
								fourth = "";
							}
						}
					});

			check_five
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,
													 boolean isChecked) {
							if (isChecked) {
								fifth = check_five.getText().toString();
							} else {
								fifth = "";
							}
						}
					});

			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancel hides the dialog without changing interestAre.
					d.hide();

				}
			});

			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// The previous result is kept for pre-checking next time, then the labels
						// are joined in box order, skipping empty ones. For example, with boxes
						// one and three checked the result is "<label one>,<label three>".
						oldInterestAre = interestAre;
						interestAre = "";

						if (!first.equalsIgnoreCase("")) {
							interestAre = first;

						}
						if (!scnd.equalsIgnoreCase("")
								&& !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + scnd;

						} else if (!scnd.equalsIgnoreCase("")
								&& interestAre.equalsIgnoreCase("")) {
							interestAre = scnd;

						}

						if (!third.equalsIgnoreCase("")
								&& !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + third;

						} else if (!third.equalsIgnoreCase("")
								&& interestAre.equalsIgnoreCase("")) {
							interestAre = third;

						}

						if (!fourth.equalsIgnoreCase("")
								&& !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + fourth;

						} else if (!fourth.equalsIgnoreCase("")
								&& interestAre.equalsIgnoreCase("")) {
							interestAre = fourth;

						}

						if (!fifth.equalsIgnoreCase("")
								&& !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + fifth;

						} else if (!fifth.equalsIgnoreCase("")
								&& interestAre.equalsIgnoreCase("")) {
							interestAre = fifth;

						}

					} catch (Exception e) {
					}
					d.hide();
				}
			});

			d.show();

		} catch (Exception e) {
			try {

				e.printStackTrace();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Schedules a daily inexact wake-up broadcast to AlarmReciever carrying the message. The first
	 * trigger is minute 32 of the current hour today, so at 14:05 it fires at 14:32, while at
	 * 14:50 that time has already passed.
	 */
	public static void startCreateProfileAlarm(Context ctx, AlarmManager mgr, String message) {
		try {
			Calendar currentTime = Calendar.getInstance();
			int hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
			currentTime.setTimeInMillis(System.currentTimeMillis());
			currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			currentTime.set(Calendar.MINUTE, 32);
			Intent intent = new Intent(ctx, AlarmReciever.class);
			intent.putExtra("message", message);
			// The request code comes from the current time cast to int, so each call creates a
			// separate PendingIntent instead of replacing an earlier one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
			// 24 hours in milliseconds, which is 86,400,000 and fits in an int.
			long interval = 1000 * 60 * 60 * 24;

			// Set inexact repeating alarm
			mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), interval, pendingIntent);
		} catch (Exception e) {
			Log.d("MyActivity", "Alarm Off");
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Storage permission asked for when the profile image is tapped
		if (requestCode == 1) {
			// Only the first result, read storage, is checked before the image chooser opens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showOptionsImgSelectionDialog();
			} else {
				Toast.makeText(context, "Please give permission to add image.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the avatar list in the background and logs it. onPostExecute only closes the loading
	 * dialog.
	 */
	class FetchAvtarList extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = MyUtils.startLoading(CreateProfileActivity.this);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String result = MyUtils.fetchAvtarsList(CreateProfileActivity.this);
				Log.d(TAG, result);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				MyUtils.stopLoading(dialog);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

	}


}

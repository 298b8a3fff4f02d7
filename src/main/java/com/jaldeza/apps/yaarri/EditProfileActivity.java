/*
 * Lets the signed-in user edit a stored profile: name, gender, date of birth, state and city,
 * preference, interests, about-me text, work or education, relationship, a here-for choice, a
 * profile photo and a voice clip of up to 30 seconds. onCreate wires the views and listeners, and
 * 200 ms later updateData fills them from the USER_DATA JSON in Yaarri_Preferences, starting
 * getCitiesAsyncTask for the saved state. The save button runs checkFields, which validates the
 * form and builds a positional parameter array. It hands that array, with selectedImgPath and
 * recordedAudioPath, to UpdateProfileAsyncTask, whose successful response replaces USER_DATA and
 * opens MyYaarriActivity. Photos come from the camera or gallery through CropImage, or from
 * AvtaarActivity, and the chosen route is kept in selectedImgPath and imageStatus, which the
 * upload reads.
 */
package com.jaldeza.apps.yaarri;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.CountDownTimer;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.Permissions;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.Utils;
import com.jaldeza.apps.yaarri.views.AvtaarActivity;
import com.squareup.picasso.Transformation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own MediaPlayer prepared and error listener, so playAudio can start playback once
 * asynchronous preparation finishes and can react to player errors.
 */
public class EditProfileActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Spinner of about-me phrases; its adapter is installed in updateData, not onCreate, with the
	 * placeholder "Please choose about me" appended as the last item.
	 */
	Spinner aboutFld;
	Context context;
	/**
	 * Iterator over the tag positions last reported by mFlowLayout. It stays null until the user
	 * changes a tag selection; checkFields consumes it, so after one pass hasNext is false and
	 * setList is used instead.
	 */
	Iterator<Integer> intrests;
	LayoutInflater mInflater;
	Spinner workeducation;
	Toolbar mtoolbar;
	LinearLayout stateLayout, cityLayout;
	Spinner relationshipSpinner;
	Spinner hereforSpinner;
	/**
	 * Interest labels sent comma-joined on save. updateData seeds it with the saved interests that
	 * also appear in mValss, a tag selection change clears it, and checkFields refills it.
	 */
	ArrayList interestList;
	/**
	 * Copy of the latest selected tag positions, kept so checkFields can rebuild interestList
	 * after intrests has been used up by an earlier save attempt.
	 */
	List<Integer> setList;
	/**
	 * Read from the default preferences at start; updateData treats "Yes" in any case as the
	 * marker for each login route, and both values are passed on to MyUtils.updateProfile.
	 */
	String loginViaFacebook, loginViaGoogle;
	/**
	 * Saved city from the profile's location field, blanked when the saved state is empty;
	 * getCitiesAsyncTask selects it in the city spinner after the first city load.
	 */
	String city;
	/**
	 * Drawable shown by the image loader while loading, on failure and for an empty URL;
	 * updateData picks cartoon for a female profile and cartoon_male otherwise.
	 */
	int defaultImg;
	/**
	 * Photo dialog choices; showOptionsImgSelectionDialog matches on these exact strings, so
	 * renaming one here needs the same change there.
	 */
	final CharSequence[] items = {"Gallery", "Camera", "Avtaars", "Remove photo"};
	/**
	 * The seven interest tag labels shown in mFlowLayout. Selected tag positions index into this
	 * list, so its order decides which label a position yields.
	 */
	ArrayList<String> mValss;
	/**
	 * citiesList is rebuilt in place by the state listener and by getCitiesAsyncTask, and each
	 * rebuild wraps it in a new city_adapter for the city spinner.
	 */
	ArrayAdapter<String> city_adapter;
	ArrayList<String> citiesList;
	/**
	 * Local path of the photo to upload, or after the facebook branch of updateData the remote
	 * link; empty means no new photo. Being static, it is shared by every instance and outlives a
	 * single activity.
	 */
	private static String selectedImgPath = "";
	private TagFlowLayout mFlowLayout;

	/**
	 * interestAre is assembled by the confirminterest dialog from first through fifth, one slot
	 * per checkbox, and oldInterestAre holds the profile's saved interest string used to pre-check
	 * those boxes.
	 */
	String interestAre = "";
	String oldInterestAre = "";
	String first = "";
	String scnd = "";
	String third = "";
	String fourth = "";
	String fifth = "";
	private Spinner genderSpinner, preferenceSpinner;
	private EditText dayText, monthText, yearText, nameFld;
	private String dobValue;
	private ImageView backBtn;
	private TextView saveBtn;
	private TextView cancel_action;
	private ImageView menuBtn;
	private FrameLayout games_ImageView;
	private TextView title;
	private EditText aboutMeEditText;
	private ImageView notificationBtn;
	private TextView notificationCount;
	private ImageView searchBtn;
	private ImageView imageView2;
	private String TAG = "EditProfileActivity";
	/**
	 * Both start as the profile's voiceURL and a new recording replaces both with the local file.
	 * Playback reads recordedAudioUrl, while the upload reads recordedAudioPath, which checkFields
	 * empties unless isLocalAudio is set.
	 */
	private String recordedAudioPath = "";
	private String recordedAudioUrl = "";
	private LinearLayout recordBtnContainer, playbtncontainer, stopbtncontainer, stoprecordBtnContainer;
	private boolean isRecording = false;
	/**
	 * Toggle passed to AudioRecordTest.onRecord: true starts recording, and each stop path flips
	 * it back to false before calling onRecord again.
	 */
	private boolean mStartRecording;
	private boolean isPlaying = false;
	/**
	 * Set once the record button passes its permission check; only then does checkFields keep
	 * recordedAudioPath for the upload.
	 */
	private boolean isLocalAudio = false;
	private AudioRecordTest recorder;
	private CountDownTimer mTimer;
	private MediaPlayer mp;
	private int editExtra = 0;
	/**
	 * Set by the text watchers and most spinner listeners; when true, the cancel button and back
	 * navigation ask "Exit without saving?" before leaving.
	 */
	private boolean isDataChanged = false;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, and the
	 * camera and gallery results both chain into RESULT_CROP_IMG.
	 */
	private int RESULT_LOAD_GALLERY_IMG = 1;
	private int RESULT_LOAD_CAMERA_IMG = 2;
	private int RESULT_CROP_IMG = 3;
	private int RESULT_LOAD_AVTAARS = 4;
	private Uri imageUri = null;
	private DatePickerDialog dobDatePickerDialog;
	private SimpleDateFormat dateFormatter;
	private CircleImageView profileImg;
	private Pattern pattern;
	private Matcher matcher;
	/**
	 * True when updateData found a remote picture to display, false after Remove photo; together
	 * with a non-empty selectedImgPath it lets save skip the missing-photo prompt.
	 */
	boolean imageFlag = false;
	private ArrayAdapter<CharSequence> aboutMeAdapter;
	private ArrayAdapter<CharSequence> drinkingspinneradapter;
	private ArrayAdapter<CharSequence> smokingspinneradapter;
	private ArrayAdapter<CharSequence> relationshipspinneradapter;
	private ArrayAdapter<CharSequence> hereforspinneradapter;
	private ArrayAdapter<CharSequence> genderspinneradapter;
	private ArrayAdapter<CharSequence> preferencespinneradapter;
	/**
	 * Matches a two-digit day 01 to 31, a two-digit month 01 to 12 and a year from 1900 to 2099,
	 * separated by a dash, space, slash or dot, for example 05/09/1990.
	 */
	private static final String DATE_PATTERN = "^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d\\d$";
	private Spinner editStateSpinner, editCitySpinner;
	private ArrayAdapter<CharSequence> statesAdapter;
	/**
	 * The saved date of birth as numbers, split out of dateOfBirth in updateData.
	 */
	private int birthDay, birthMonth, birthYear;
	/**
	 * Read from the profile in updateData; mobileNumber is also sent to BigQueryUploadService in
	 * onStart.
	 */
	private String dateofBirth, mobileNumber;
	AlarmManager alarmManager;
	private ArrayAdapter<CharSequence> workeducationAdapter;

	/**
	 * Facebook, google or empty, derived in updateData from loginViaFacebook and loginViaGoogle;
	 * it decides how fields are filled and where the cancel dialog and a successful save navigate.
	 */
	String loginVia = "";
	/**
	 * Counts state choices other than Select State. getCitiesAsyncTask restores the saved city
	 * only while it equals 1, so the city is applied for the initial state and not after the user
	 * picks another one.
	 */
	int clickCount = 0;
	/**
	 * The profile's raw gender code from updateData; Remove photo compares it with F to choose the
	 * placeholder image.
	 */
	private String gender = "";
	/**
	 * Last work or education choice other than the placeholder; checkFields resets it to empty
	 * when the placeholder is still selected at save time.
	 */
	String education = "";

	private String aboutMeValue = "";
	/**
	 * Sent as the last save parameter: "remove" after Remove photo, the avatar id after
	 * AvtaarActivity, and empty for a new or unchanged photo or after a cancelled pick.
	 */
	private String imageStatus = "";
	private String stateValue = "";
	private String cityValue = "";
	private String profileLink = "";
	/**
	 * Sent to BigQueryUploadService as opened_Via from onStart.
	 */
	String openedVia = "manual";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before the content view exists, so the window pans rather
		// than resizing when the keyboard opens.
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
		setContentView(R.layout.activity_edit_profile);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		context = this;
		stateLayout = (LinearLayout) findViewById(R.id.editStateLayout);
		cityLayout = (LinearLayout) findViewById(R.id.editCityLayout);
		loginViaFacebook = PreferenceManager.getDefaultSharedPreferences(this).getString("loginViaFacebook", "");
		loginViaGoogle = PreferenceManager.getDefaultSharedPreferences(this).getString("loginViaGoogle", "");
		// Outside India the state and city rows are hidden; checkFields then skips their checks
		// and sends the country name as both state and city.
		SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
		final String country = userDataPref.getString("COUNTRY", "");
		if (!country.equalsIgnoreCase("India")) {
			stateLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
		}

		// editExtra 1 makes back navigation open MainActivity. Whenever EDIT is present, OPENED_VIA
		// replaces "manual", and the value becomes null if that extra is absent.
		if (getIntent().hasExtra("EDIT")) {
			editExtra = getIntent().getExtras().getInt("EDIT");
			openedVia = getIntent().getStringExtra("OPENED_VIA");
		}

		// An optional message from the caller is shown in a dialog as soon as the screen opens.
		String message = getIntent().getStringExtra("SHOW_MESSAGE");
		if (message != null && !message.isEmpty()) {
			MyUtils.showMsgDialog(this, message);
		}
		mInflater = LayoutInflater.from(this);
		mValss = new ArrayList<>();
		mValss.add("Sports");
		mValss.add("Movies & Music");
		mValss.add("Friends & Parties");
		mValss.add("Traveling");
		mValss.add("Cooking");
		mValss.add("Reading");
		mValss.add("Health");


		citiesList = new ArrayList<>();
		mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		MyUtils.setGPSTracker(this);
		dayText = (EditText) findViewById(R.id.editdobDay);
		monthText = (EditText) findViewById(R.id.editdobMonth);
		yearText = (EditText) findViewById(R.id.editdobyear);
		// Once two digits are typed, a day up to 31 moves focus to the month field and a larger
		// one only shows a toast. updateData writes unpadded numbers, so a saved day such as 5 is
		// one character and does not move focus.
		dayText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 2) {
					if (Integer.parseInt(dayText.getText().toString()) > 31) {
						Toast.makeText(getApplicationContext(), "Please enter valid day", Toast.LENGTH_LONG).show();
					} else {
						monthText.requestFocus();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

		// Same rule for the month: at two digits, values up to 12 move focus to the year field and
		// larger ones show a toast that echoes the typed value.
		monthText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 2) {
					if (Integer.parseInt(monthText.getText().toString()) > 12) {
						Toast.makeText(getApplicationContext(), "Please enter valid month" + monthText.getText().toString(), Toast.LENGTH_LONG).show();
					} else {
						yearText.requestFocus();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
		// At four digits all three fields are parsed; a blank or non-numeric day or month ends in
		// NumberFormatException and a toast. An age under 18 from MyUtils.getAge only warns here,
		// and checkFields enforces it on save.
		yearText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					int year = 0;
					int month = 0;
					int day = 0;
					try {
						year = Integer.parseInt(yearText.getText()
								.toString());
						month = Integer.parseInt(monthText.getText().toString());
						day = Integer.parseInt(dayText.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Please enter all fields correctly.", Toast.LENGTH_LONG).show();
						return;
					}

					int myAge = MyUtils.getAge(year, month, day);
					if (myAge < 18) {
						Toast.makeText(getApplicationContext(), "You must be 18+ to use this application.", Toast.LENGTH_LONG).show();

					} else {
						yearText.requestFocus();
					}


				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Record and stop-record share one slot: exactly one of the two containers is visible at a
		// time, swapped by the click handlers and by the timer.
		recordBtnContainer = (LinearLayout) findViewById(R.id.recordvoicebtncontainer);
		stoprecordBtnContainer = (LinearLayout) findViewById(R.id.stoprecordbtncontainer);
		stoprecordBtnContainer.setVisibility(View.GONE);
		mtoolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mtoolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		notificationCount = (TextView) findViewById(R.id.notificationcount);
		notificationCount.setVisibility(View.GONE);
		games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
		games_ImageView.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("EDIT PROFILE");
		notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
		notificationBtn.setVisibility(View.GONE);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);
		searchBtn = (ImageView) findViewById(R.id.searchbtn);
		searchBtn.setVisibility(View.GONE);


		recordBtnContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// After a grant for request code 1234, onRequestPermissionsResult taps this button
				// again (or the play button, which asks for one permission only).
				if (MyUtils.isRequestProvided(EditProfileActivity.this, permissions, 1234)) {
					isLocalAudio = true;
					// The 30 s timer starts before the recorder; if the user never taps stop, the
					// timer's onFinish ends the recording.
					mTimer.start();
					isRecording = true;
					Toast.makeText(EditProfileActivity.this, "Record upto 30 seconds of audio", Toast.LENGTH_LONG).show();
					recordBtnContainer.setVisibility(View.GONE);
					stoprecordBtnContainer.setVisibility(View.VISIBLE);
					// A fresh AudioRecordTest is made for each recording; the stop handler and the
					// timer call onRecord on this same instance to end it.
					recorder = new AudioRecordTest();
					mStartRecording = true;
					recorder.onRecord(mStartRecording);
					try {
						TrackerData.setGAEvent(EditProfileActivity.this, "ui_action", "button_press", "start_recording_button", 1L);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			}

		});


		stoprecordBtnContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// Stopping cancels the timer, flips mStartRecording back to false so onRecord ends
				// the recording, and copies the file path into both audio fields, making the new
				// clip the one played and uploaded.
				if (MyUtils.isRequestProvided(EditProfileActivity.this, permissions, 1234)) {
					try {
						mTimer.cancel();
						isRecording = false;

						recordBtnContainer.setVisibility(View.VISIBLE);
						stoprecordBtnContainer.setVisibility(View.GONE);
						mStartRecording = !mStartRecording;
						recorder.onRecord(mStartRecording);

						recordedAudioPath = recorder.getAudioFilePath();
						recordedAudioUrl = recordedAudioPath;

						if (recordedAudioPath.length() > 0) {
							Toast.makeText(EditProfileActivity.this, "Audio recorded successfully", Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						Crashlytics.logException(e);
					}
					try {
						TrackerData.setGAEvent(EditProfileActivity.this, "ui_action", "button_press", "stop_recording_button", 1L);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			}

		});


		// Caps a recording at 30 seconds with 1 s ticks. onFinish repeats the stop handler's
		// steps, and the stop handler cancels the timer first, so a given recording is ended by
		// one of the two.
		mTimer = new CountDownTimer(30000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				try {
					isRecording = false;

					recordBtnContainer.setVisibility(View.VISIBLE);
					stoprecordBtnContainer.setVisibility(View.GONE);
					mStartRecording = !mStartRecording;
					recorder.onRecord(mStartRecording);

					recordedAudioPath = recorder.getAudioFilePath();
					recordedAudioUrl = recordedAudioPath;

					if (recordedAudioPath.length() > 0) {
						Toast.makeText(EditProfileActivity.this, "Audio recorded successfully", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}

		};

		playbtncontainer = (LinearLayout) findViewById(R.id.playbtncontainer);
		stopbtncontainer = (LinearLayout) findViewById(R.id.stopbtncontainer);
		stopbtncontainer.setVisibility(View.GONE);

		playbtncontainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(recordedAudioPath + "//" + recordedAudioUrl);
				// Play is ignored while recording. recordedAudioPath is non-empty when a clip was
				// just recorded or the profile had a voiceURL, and empty after a save attempt
				// without a new clip.
				if (!isRecording) {
					if (recordedAudioPath.length() > 0) {
						String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
						if (MyUtils.isRequestProvided(EditProfileActivity.this, permissions, 1234)) {
							AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							int media_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							// Stream volume is counted in device steps; below 5 playback still
							// starts, with a hint to turn the volume up.
							if (media_volume < 5) {
								Toast.makeText(EditProfileActivity.this, "Please increase volume level to listen recording", Toast.LENGTH_LONG).show();
							}
							playbtncontainer.setVisibility(View.GONE);
							stopbtncontainer.setVisibility(View.VISIBLE);
							isPlaying = true;
							playAudio(recordedAudioUrl);
						}
					} else {
						MyUtils.showMsgDialog(EditProfileActivity.this, "You have not recorded your voice yet or Your voice has been sent for moderation.");
					}
				}
				try {
					TrackerData.setGAEvent(EditProfileActivity.this, "ui_action", "button_press", "play_button", 1L);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});

		stopbtncontainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping only pauses the player; the next play call stops and resets it before
				// loading the source again.
				isPlaying = false;
				stopbtncontainer.setVisibility(View.GONE);
				playbtncontainer.setVisibility(View.VISIBLE);
				pauseVoice();
				try {
					TrackerData.setGAEvent(EditProfileActivity.this, "ui_action", "button_press", "stop_button", 1L);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});

		profileImg = (CircleImageView) findViewById(R.id.imgProfile);
		profileImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23, storage permission is requested first with code 1, and
				// onRequestPermissionsResult opens the dialog once it is granted; earlier versions
				// open the dialog directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (!Permissions.checkIfAlreadyhavePermission(context)) {
						ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					} else {
						showOptionsImgSelectionDialog();
					}
				} else {
					showOptionsImgSelectionDialog();
				}
			}
		});

		saveBtn = (TextView) findViewById(R.id.savebtn);
		cancel_action = (TextView) findViewById(R.id.cancel_action);
		cancel_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no unsaved changes the button only logs the event. After OK, social-login
				// users also get MainActivity started in a new task before this activity finishes.
				if (isDataChanged) {
					AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this).create();
					alertDialog.setMessage("Exit without saving?");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							clickCount = 0;
							if (loginVia.equalsIgnoreCase("facebook") || loginVia.equalsIgnoreCase("google")) {
								Intent i = new Intent(EditProfileActivity.this, MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
							}
							finish();
						}
					});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
				try {
					TrackerData.setGAEvent(EditProfileActivity.this, "ui_action", "button_press", "cancel_button", 1L);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save is ignored while a clip is being recorded or played, and without a network
				// connection it only shows a message.
				if (!(isRecording || isPlaying)) {
					if (MyUtils.isNetworkAvailable(EditProfileActivity.this)) {
						checkFields(v);
					} else {
						MyUtils.showMsgDialog(EditProfileActivity.this, "We've lost our connection. Please check your internet.");
					}
				}

				try {
					TrackerData.setGAEvent(EditProfileActivity.this, "ui_action", "button_press", "save_button", 1L);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});


		genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
		// Spinners also report their initial and programmatic selections, so setting adapters and
		// selections in onCreate and updateData can raise isDataChanged as well as user choices.
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		relationshipSpinner = (Spinner) findViewById(R.id.relationshipSpinner);
		relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		workeducation = (Spinner) findViewById(R.id.workeducation);
		workeducationAdapter = ArrayAdapter.createFromResource(this, R.array.education, R.layout.spinner_item);
		workeducation.setAdapter(workeducationAdapter);
		// A placeholder selection leaves education unchanged here; checkFields clears it when the
		// placeholder is still selected on save. Unlike most spinners here, this one does not set
		// isDataChanged.
		workeducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!parent.getSelectedItem().toString().equalsIgnoreCase("Choose what you do")) {
					education = parent.getSelectedItem().toString();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		editStateSpinner = (Spinner) findViewById(R.id.editStateSpinner);
		statesAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.states, R.layout.spinner_item);
		editStateSpinner.setAdapter(statesAdapter);
		// A real state bumps clickCount and loads its cities asynchronously; the placeholder
		// resets the city spinner to a single Select City entry, which checkFields rejects for
		// India.
		editStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isDataChanged = true;
				String state = parent.getSelectedItem().toString();
				if (!state.equalsIgnoreCase("Select State")) {
					clickCount++;
					new getCitiesAsyncTask(state).execute();
				} else {
					citiesList.clear();
					citiesList.add("Select City");
					city_adapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, citiesList);
					city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					editCitySpinner.setAdapter(city_adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		editCitySpinner = (Spinner) findViewById(R.id.editCitySpinner);
		editCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		hereforSpinner = (Spinner) findViewById(R.id.hereforSpinner);
		hereforSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		aboutFld = (Spinner) findViewById(R.id.aboutFld);
		// The placeholder hides and clears the free-text box, Write your own shows it and sets
		// aboutMeValue to Other, and any other phrase becomes aboutMeValue directly; checkFields
		// recomputes aboutMeValue from the selection on save.
		aboutFld.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedItem = parent.getSelectedItem().toString();
				if (selectedItem.equalsIgnoreCase("Please choose about me")) {
					aboutMeEditText.setText("");
					aboutMeEditText.setVisibility(View.GONE);
				} else if (selectedItem.equalsIgnoreCase("Write your own")) {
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

		preferenceSpinner = (Spinner) findViewById(R.id.preferenceSpinner);
		preferenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Gender and preference both use preference_array; checkFields reads gender by position
		// and preference by its text.
		genderspinneradapter = ArrayAdapter.createFromResource(this, R.array.preference_array, R.layout.spinner_item);
		preferencespinneradapter = ArrayAdapter.createFromResource(this, R.array.preference_array, R.layout.spinner_item);
		genderSpinner.setAdapter(genderspinneradapter);
		preferenceSpinner.setAdapter(preferencespinneradapter);

		relationshipspinneradapter = ArrayAdapter.createFromResource(this, R.array.relationship, R.layout.spinner_item);
		relationshipSpinner.setAdapter(relationshipspinneradapter);

		hereforspinneradapter = ArrayAdapter.createFromResource(this, R.array.herefor_array, R.layout.spinner_item);
		hereforSpinner.setAdapter(hereforspinneradapter);

		nameFld = (EditText) findViewById(R.id.nameFld);
		// updateData's setText on this field also fires this watcher, so filling the form raises
		// isDataChanged.
		nameFld.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isDataChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		aboutMeEditText = (EditText) findViewById(R.id.aboutEditText);
		aboutMeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isDataChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Runs updateData on the main thread 200 ms after onCreate, once every spinner set up
		// above has its adapter; the about-me adapter itself is installed inside updateData.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				updateData();
			}
		}, 200);


	}


	/**
	 * Fills the form from the USER_DATA JSON, whose profile object supplies state, dateOfBirth,
	 * mobileNumber, gender, userName, profilePic, location, interest, workEdu, about, voiceURL,
	 * preference, iamhere and relationship. Keys read with getString throw JSONException when
	 * missing, and the outer catch only prints it, leaving later fields unset. Without USER_DATA
	 * only the about-me spinner is set up.
	 */
	private void updateData() {
		// The placeholder is appended after the preset phrases, so selecting getCount() - 1 shows
		// it; with 10 phrases it sits at index 10.
		spinnerAdapter arrayAdapter1 = new spinnerAdapter(EditProfileActivity.this, R.layout.spinner_item);
		arrayAdapter1.addAll(getResources().getStringArray(R.array.about_me_full));
		arrayAdapter1.add("Please choose about me");
		aboutFld.setAdapter(arrayAdapter1);
		Log.e("LOG_SELECTION", "About :" + arrayAdapter1.getCount());
		if (aboutFld.getAdapter() != null && !aboutFld.getAdapter().isEmpty()) {
			aboutFld.setSelection(arrayAdapter1.getCount() - 1);
		}
		SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
		String userData = userDataPref.getString("USER_DATA", null);
		if (userData != null) {
			try {

				JSONObject userProfile = new JSONObject(userData);
				JSONObject profileObj = userProfile.getJSONObject("profile");

				String state = profileObj.getString("state");
				dateofBirth = profileObj.getString("dateOfBirth");
				mobileNumber = profileObj.getString("mobileNumber");
				gender = profileObj.optString("gender");

				// dateOfBirth is split on slashes as day/month/year: 05/09/1990 gives 5, 9 and
				// 1990, which are written back without leading zeros.
				String[] dob = dateofBirth.split("/");
				String dd = dob[0];
				String mm = dob[1];
				String yy = dob[2];
				birthDay = Integer.parseInt(dd);
				birthMonth = Integer.parseInt(mm);
				birthYear = Integer.parseInt(yy);
				dayText.setText("" + birthDay);
				monthText.setText("" + birthMonth);
				yearText.setText("" + birthYear);

				// Facebook wins when both flags are Yes; when neither is Yes in any case, loginVia
				// stays empty and the plain branch further down fills the form.
				loginVia = "Yes".equalsIgnoreCase(loginViaFacebook) ? "Facebook" : "Yes".equalsIgnoreCase(loginViaGoogle) ? "google" : "";
				if (!loginVia.isEmpty()) {
					if (loginVia.equalsIgnoreCase("Facebook")) {
						// Name and gender prefer values saved in the default preferences by the
						// social login, falling back to the profile's userName and to its gender
						// code, where F means female.
						String name = PreferenceManager.getDefaultSharedPreferences(this).getString("name", "");
						if (name.length() != 0) {
							nameFld.setText(name);
						} else {
							nameFld.setText(profileObj.getString("userName"));
						}

						String facebookGender = PreferenceManager.getDefaultSharedPreferences(this).getString("gender", "");
						if (facebookGender.length() != 0) {
							String genderText = "Male";
							if (facebookGender.equalsIgnoreCase("female")) {
								genderText = "Female";
							} else {
								genderText = "Male";
							}
							Log.e("LOG_SELECTION", "Gender3 :" + genderspinneradapter.getPosition(genderText));
							if (!genderSpinner.getAdapter().isEmpty()) {
								genderSpinner.setSelection(genderspinneradapter.getPosition(genderText));
							}
						} else {
							facebookGender = profileObj.getString("gender");
							String genderText = "Male";
							if (profileObj.getString("gender").equals("F")) {
								genderText = "Female";
							} else {
								genderText = "Male";
							}

							Log.e("LOG_SELECTION", "Gender4 :" + genderspinneradapter.getPosition(genderText));
							if (!genderSpinner.getAdapter().isEmpty()) {
								genderSpinner.setSelection(genderspinneradapter.getPosition(genderText));
							}
						}

						// The link is handed to MyUtils.downloadFile and also kept as
						// selectedImgPath; UpdateProfileAsyncTask later swaps in the cached
						// profile_pic.jpg when it exists.
						profileLink = PreferenceManager.getDefaultSharedPreferences(this).getString("link", "");

						MyUtils.downloadFile(profileLink, this);
						selectedImgPath = profileLink;
						if (profileLink.length() != 0) {

							// facebookGender holds either the preference value or the profile's
							// raw code, so in this branch only the word female, in any case,
							// selects the female placeholder.
							if (facebookGender.equalsIgnoreCase("female")) {
								defaultImg = R.drawable.cartoon;
							} else {
								defaultImg = R.drawable.cartoon_male;
							}

							imageFlag = true;
							try {
								// The placeholder covers an empty URL, loading and failure;
								// RGB_565 uses two bytes per pixel instead of four, and EXIF
								// orientation is applied when decoding.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(defaultImg)
										.showImageOnFail(defaultImg)
										.showImageOnLoading(defaultImg)
										.cacheOnDisk(true).cacheInMemory(true)
										.considerExifParams(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(profileLink, profileImg, options);

							} catch (Exception e) {
							}


						} else {
							if (profileObj.getString("gender").equals("F")) {
								defaultImg = R.drawable.cartoon;
							} else {
								defaultImg = R.drawable.cartoon_male;
							}
							if (profileObj.getString("profilePic").length() > 0) {
								imageFlag = true;
								try {
									DisplayImageOptions options = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(defaultImg)
											.showImageOnFail(defaultImg)
											.showImageOnLoading(defaultImg)
											.cacheOnDisk(true).cacheInMemory(true)
											.considerExifParams(true)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.build();
									ImageLoader.getInstance().displayImage(profileObj.getString("profilePic"), profileImg, options);

								} catch (Exception e) {
								}
							} else {
								profileImg.setImageResource(defaultImg);
							}

						}
					} else if (loginVia.equalsIgnoreCase("google")) {
						String name = PreferenceManager.getDefaultSharedPreferences(this).getString("name", "");
						if (name.length() != 0) {
							nameFld.setText(name);
						} else {
							nameFld.setText(profileObj.getString("userName"));
						}

						// This branch takes gender only from the profile code and selects it
						// without the adapter-empty guard used by the other branches.
						genderSpinner.setSelection(genderspinneradapter.getPosition(profileObj.getString("gender").equals("F") ? "Female" : "Male"));
						if (profileObj.getString("gender").equals("F")) {
							defaultImg = R.drawable.cartoon;
						} else {
							defaultImg = R.drawable.cartoon_male;
						}
						if (profileObj.getString("profilePic").length() > 0) {
							imageFlag = true;
							try {
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageForEmptyUri(defaultImg)
										.showImageOnFail(defaultImg)
										.showImageOnLoading(defaultImg)
										.cacheOnDisk(true).cacheInMemory(true)
										.considerExifParams(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(profileObj.getString("profilePic"), profileImg, options);

							} catch (Exception e) {
							}
						} else {
							profileImg.setImageResource(defaultImg);
						}
					}
				} else {
					// Without a social login everything comes from the profile: name, gender (F is
					// female, anything else male) and profilePic, or the gender placeholder when
					// it is empty.
					nameFld.setText(profileObj.getString("userName"));
					String genderText = "Male";
					if (profileObj.getString("gender").equals("F")) {
						genderText = "Female";
					} else {
						genderText = "Male";
					}
					Log.e("LOG_SELECTION", "Gender2 :" + genderspinneradapter.getPosition(genderText));
					if (!genderSpinner.getAdapter().isEmpty()) {
						genderSpinner.setSelection(genderspinneradapter.getPosition(genderText));
					}

					if (profileObj.getString("gender").equals("F")) {
						defaultImg = R.drawable.cartoon;
					} else {
						defaultImg = R.drawable.cartoon_male;
					}
					if (profileObj.getString("profilePic").length() > 0) {
						imageFlag = true;
						try {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(defaultImg)
									.showImageOnFail(defaultImg)
									.showImageOnLoading(defaultImg)
									.cacheOnDisk(true).cacheInMemory(true)
									.considerExifParams(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
							ImageLoader.getInstance().displayImage(profileObj.getString("profilePic"), profileImg, options);
						} catch (Exception e) {
						}
					} else {
						profileImg.setImageResource(defaultImg);
					}

				}


				// With an empty state the saved location is dropped; otherwise the state is
				// selected, which can also fire the state listener and start a second fetch, and
				// each fetched result rebuilds citiesList.
				city = profileObj.getString("location");
				if (state.length() == 0) {
					city = "";
				} else {
					int pos = statesAdapter.getPosition(state);
					Log.e("LOG_SELECTION", "State :" + pos);
					if (!editStateSpinner.getAdapter().isEmpty()) {
						editStateSpinner.setSelection(pos);
					}
					new getCitiesAsyncTask(state).execute();
				}


				// setSelected preselects a tag when its label exactly equals one of the
				// comma-separated saved interests; case or spacing differences stop a match, so a
				// saved "Sports, Cooking" preselects only Sports.
				mFlowLayout.setAdapter(new TagAdapter<String>(mValss) {
					@Override
					public View getView(FlowLayout parent, int position, String s) {
						TextView tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
						tv.setText(s);
						return tv;
					}

					@Override
					public boolean setSelected(int position, String s) {
						try {
							String[] list = profileObj.getString("interest").split(",");
							for (int i = 0; i < list.length; i++) {
								String string = list[i];
								if (s.equals(string)) {
									return true;
								}
							}
						} catch (Exception e) {

						}
						return false;
					}
				});

				// Saved interests that are not among the seven labels are dropped, so a save
				// without touching the tags resends only recognised ones.
				String[] savedInterests = profileObj.getString("interest").split(",");
				interestList = new ArrayList();
				for (int j = 0; j < savedInterests.length; j++) {
					if (mValss.contains(savedInterests[j])) {
						interestList.add(savedInterests[j]);
					}
				}
				mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					@Override
					public boolean onTagClick(View view, int position, FlowLayout parent) {
						return true;
					}
				});
				// A selection change empties interestList and parks the new positions in intrests
				// and setList; checkFields maps them to labels on save.
				mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						interestList.clear();
						intrests = selectPosSet.iterator();
						setList = new ArrayList(selectPosSet);
					}
				});
				try {
					oldInterestAre = profileObj.getString("interest");
				} catch (Exception e) {
				}

				/**********   Select workeducation and about me ********/

				if (profileObj.optString("workEdu") != null && profileObj.optString("workEdu").length() > 1 && !profileObj.optString("workEdu").equalsIgnoreCase("")) {
					Log.e("LOG_SELECTION", "Edu :" + workeducationAdapter.getPosition(profileObj.optString("workEdu")));
					if (!workeducation.getAdapter().isEmpty()) {
						workeducation.setSelection(workeducationAdapter.getPosition(profileObj.optString("workEdu")));
					}
				} else {
					Log.e("LOG_SELECTION", "Edu :None");
					if (!workeducation.getAdapter().isEmpty()) {
						workeducation.setSelection(0);
					}
				}

				// A saved about text equal, ignoring case, to a preset phrase selects that phrase;
				// any other text selects Write your own and is put in the free-text box; blank or
				// one-character values select the last entry, the placeholder.
				if (profileObj.optString("about") != null && profileObj.optString("about").length() > 1 && !profileObj.optString("about").equalsIgnoreCase("")) {
					boolean found = false;
					String[] aboutmeArray = getResources().getStringArray(R.array.about_me_full);
					if (aboutFld.getAdapter() == null) {
						aboutFld = (Spinner) findViewById(R.id.aboutFld);
						spinnerAdapter arrayAdapter2 = new spinnerAdapter(EditProfileActivity.this, R.layout.spinner_item);
						arrayAdapter2.addAll(aboutmeArray);
						arrayAdapter2.add("Please choose about me");
						aboutFld.setAdapter(arrayAdapter2);

					}
					for (int i = 0; i < aboutmeArray.length; i++) {
						if (aboutmeArray[i].equalsIgnoreCase(profileObj.optString("about"))) {
							Log.e("LOG_SELECTION", "About1 :" + arrayAdapter1.getPosition(profileObj.optString("about")));
							if (!aboutFld.getAdapter().isEmpty()) {
								aboutFld.setSelection(arrayAdapter1.getPosition(profileObj.optString("about")));
							}
							aboutMeEditText.setVisibility(View.GONE);
							found = true;
							break;
						}
					}

					if (!found) {
						Log.e("LOG_SELECTION", "About2 :Write Own");
						if (!aboutFld.getAdapter().isEmpty()) {
							aboutFld.setSelection(arrayAdapter1.getPosition("Write your own"));
						}
						aboutMeEditText.setVisibility(View.VISIBLE);
						aboutMeEditText.setText(profileObj.optString("about"));
					}
				} else {
					Log.e("LOG_SELECTION", "About :Zero");
					if (!aboutFld.getAdapter().isEmpty()) {
						aboutFld.setSelection(aboutFld.getAdapter().getCount() - 1);
					}
				}


				// The saved voice clip is kept for playback; checkFields drops recordedAudioPath
				// before the upload unless a new clip was recorded.
				recordedAudioUrl = profileObj.optString("voiceURL");
				recordedAudioPath = profileObj.optString("voiceURL");

				Log.e("LOG_SELECTION", "Gender1 :" + genderspinneradapter.getPosition(profileObj.optString("preference")));
				// Preference is selected by matching its saved text against the spinner's own
				// adapter.
				if (!preferenceSpinner.getAdapter().isEmpty()) {
					int pos = ((ArrayAdapter<CharSequence>) preferenceSpinner.getAdapter()).getPosition(profileObj.optString("preference"));
					if (pos < preferenceSpinner.getAdapter().getCount())
						preferenceSpinner.setSelection(pos);
				}


				try {
					// here-for and relationship are matched by text like preference; an absent
					// relationship selects the first entry, while an absent here-for leaves that
					// spinner as it was.
					if (profileObj.optString("iamhere") != null && profileObj.optString("iamhere").length() > 1 && !profileObj.optString("iamhere").equalsIgnoreCase("")) {
						if (!relationshipSpinner.getAdapter().isEmpty()) {
							int index = hereforspinneradapter.getPosition(profileObj.optString("iamhere"));
							Log.e("LOG_SELECTION", "IamHere :" + index);
							if (index < hereforSpinner.getAdapter().getCount())
								hereforSpinner.setSelection(index);
						}
					}

					if (profileObj.optString("relationship") != null && profileObj.optString("relationship").length() > 1 && !profileObj.optString("relationship").equalsIgnoreCase("")) {
						if (!relationshipSpinner.getAdapter().isEmpty()) {
							int index = relationshipspinneradapter.getPosition(profileObj.optString("relationship"));
							Log.e("LOG_SELECTION", "Relationship :" + index);
							if (index < relationshipSpinner.getAdapter().getCount())
								relationshipSpinner.setSelection(index);
						}

					} else {
						Log.e("LOG_SELECTION", "Relationship :None");
						if (!relationshipSpinner.getAdapter().isEmpty()) {
							relationshipSpinner.setSelection(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		// Logs the screen view and starts BigQueryUploadService with the mobile number, an
		// EDIT_SCREEN remark and openedVia. On the first start this runs before updateData, so
		// mobileNumber is still null then.
		super.onStart();

		try {
			TrackerData.setGAScreenName(EditProfileActivity.this, "Edit profile screen.");
			Intent intent = new Intent(EditProfileActivity.this, BigQueryUploadService.class);
			intent.putExtra("clicked_monbile", mobileNumber);
			intent.putExtra("remarks", "EDIT_SCREEN");
			intent.putExtra("opened_Via", openedVia);
			startService(intent);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow goes through onBackPressed so it gets the same unsaved-changes
		// prompt as the back key.
		int id = item.getItemId();

		if (id == android.R.id.home) {
			try {
				onBackPressed();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// editExtra 1 reopens MainActivity after finishing. Any other value just
		// finishes.
		if (isDataChanged) {
			AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this).create();
			alertDialog.setMessage("Exit without saving?");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (editExtra == 1) {
						finish();
						Intent passIntent = new Intent(EditProfileActivity.this, MainActivity.class);
						passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						EditProfileActivity.this.startActivity(passIntent);
					} else {
						finish();
					}
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		} else if (editExtra == 1) {
			finish();
			Intent passIntent = new Intent(EditProfileActivity.this, MainActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			EditProfileActivity.this.startActivity(passIntent);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player if playback was ever started; exceptions from stop or release are
		// only printed.
		super.onDestroy();
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates the form in order and stops at the first failure with a toast: a name of at least
	 * 3 characters, state and city for India, a complete and valid date of birth at age 18 or
	 * more, an about-me choice, then at least three interests. Passing input goes to
	 * UpdateProfileAsyncTask, possibly after a prompt about a missing photo or voice clip.
	 */
	private void checkFields(View view) {


		// The name is trimmed before counting, so "  Al " counts as 2 characters and gets the
		// minimum-length toast.
		if (nameFld.getText().toString().trim().length() == 0) {
			Toast.makeText(EditProfileActivity.this, MyUtils.getStringFromResource(EditProfileActivity.this, R.string.validate_name), Toast.LENGTH_LONG).show();
			return;
		} else if (nameFld.getText().toString().trim().length() < 3) {
			Toast.makeText(EditProfileActivity.this, "Please enter minimum 3 characters of your name", Toast.LENGTH_LONG).show();
			return;
		}

		String edu = workeducation.getSelectedItem() != null ? workeducation.getSelectedItem().toString() : "";
		if (edu.equalsIgnoreCase("Choose what you do")) {
			education = "";
		}

		SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
		final String country = userDataPref.getString("COUNTRY", "");
		// Indian profiles need a real state and city; the placeholder entries Select State and
		// Select City are rejected.
		if (country.equalsIgnoreCase("India")) {
			if (editStateSpinner.getSelectedItem() == null || editStateSpinner.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
				Toast.makeText(EditProfileActivity.this, "Please choose your State.", Toast.LENGTH_LONG).show();
				return;
			}
			if (editCitySpinner.getSelectedItem() == null || editCitySpinner.getSelectedItem().toString().equalsIgnoreCase("Select City")) {
				Toast.makeText(EditProfileActivity.this, "Please choose your City.", Toast.LENGTH_LONG).show();
				return;
			}
		}


		// Blank parts stop here; then the day must be at most 31, the month at most 12,
		// MyUtils.validteDate must accept the three strings and MyUtils.getAge must give 18 or
		// more. dobValue joins the raw texts, so 5, 9 and 1990 become 5/9/1990.
		if (dayText.getText().toString().trim().length() == 0 || monthText.getText().toString().trim().length() == 0 || yearText.getText().toString().trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter your date of birth", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (Integer.parseInt(dayText.getText().toString()) > 31) {
				Toast.makeText(getApplicationContext(), "Please enter valid day", Toast.LENGTH_LONG).show();
				return;
			} else if (Integer.parseInt(monthText.getText().toString()) > 12) {
				Toast.makeText(getApplicationContext(), "Please enter valid month", Toast.LENGTH_LONG).show();
				return;
			} else if (MyUtils.validteDate(dayText.getText().toString(), monthText.getText().toString(), yearText.getText().toString())) {
				int myAge = MyUtils.getAge(Integer.parseInt(yearText.getText().toString()), Integer.parseInt(monthText.getText().toString()), Integer.parseInt(dayText.getText().toString()));
				if (myAge < 18) {
					Toast.makeText(getApplicationContext(), "You must be 18+ to use this application.", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please enter valid day for this month.", Toast.LENGTH_LONG).show();
				return;
			}
			dobValue = dayText.getText().toString() + "/" + monthText.getText().toString() + "/" + yearText.getText().toString();


		}

		// The resource string validate_aboutme serves both as the placeholder text to compare
		// against and as the toast shown.
		if (aboutFld.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.validate_aboutme))) {
			Toast.makeText(EditProfileActivity.this, MyUtils.getStringFromResource(EditProfileActivity.this, R.string.validate_aboutme), Toast.LENGTH_LONG).show();
			return;
		} else if (aboutFld.getSelectedItem().toString().equalsIgnoreCase("Write your own") && aboutMeEditText.getText().toString().trim().length() == 0) {
			Toast.makeText(EditProfileActivity.this, "Please enter some thing about your self.", Toast.LENGTH_LONG).show();
			return;
		} else if (!aboutFld.getSelectedItem().toString().equalsIgnoreCase("Write your own")) {
			aboutMeValue = aboutFld.getSelectedItem().toString();
		} else {
			aboutMeValue = aboutMeEditText.getText().toString();
		}


		String genderFld;

		// Position 1 of the gender spinner maps to F and every other position to M.
		if (genderSpinner.getSelectedItemPosition() == 1)
			genderFld = "F";
		else
			genderFld = "M";

		// No tag change since loading leaves intrests null, the exception is swallowed and
		// interestList keeps the saved interests. A fresh change is read through intrests, and a
		// later save after the iterator was used rebuilds from setList. Positions 0, 3 and 5
		// become Sports, Traveling and Reading, in the set's iteration order.
		try {
			if (!intrests.hasNext()) {
				interestList.clear();
				for (int i : setList) {
					interestList.add(mValss.get(i));
				}
			} else {
				while (intrests.hasNext()) {
					Integer i = intrests.next();
					interestList.add(mValss.get(Integer.parseInt(i.toString())));
				}
			}
		} catch (Exception e) {
		}

		if (!country.equalsIgnoreCase("India")) {
			stateValue = getSharedPreferences("Yaarri_Preferences", 0).getString("COUNTRY", "");
			cityValue = getSharedPreferences("Yaarri_Preferences", 0).getString("COUNTRY", "");
		} else {
			stateValue = editStateSpinner.getSelectedItem().toString();
			cityValue = editCitySpinner.getSelectedItem().toString();
		}

		String video = "";
		String friendCode = "";

		// Positional array passed to MyUtils.updateProfile: name, gender code, state, city, dob,
		// an empty slot, preference, comma-joined interests, about-me, education, relationship,
		// empty video, empty friend code, here-for and imageStatus. It is final so the dialog
		// callbacks below can reuse it.
		final String[] params = {nameFld.getText().toString().trim(), genderFld, stateValue, cityValue, dobValue, "", preferenceSpinner.getSelectedItem().toString(), TextUtils.join(",", interestList), aboutMeValue, education, relationshipSpinner.getSelectedItem().toString(), video, friendCode, hereforSpinner.getSelectedItem().toString(), imageStatus};
		// Only a clip recorded in this session is uploaded; otherwise the path is emptied, so the
		// voice check below sees an empty path and the play button afterwards reports that nothing
		// is recorded.
		if (isLocalAudio)
			Log.d(TAG, recordedAudioPath);
		else
			recordedAudioPath = "";
		// Fewer than three interests clears the list so the next attempt rebuilds it from the
		// current selection. With a photo path or an existing picture, a missing clip prompts
		// before saving; with neither, the photo prompt shows instead and the clip is not checked.
		if (interestList.size() < 3) {
			Toast.makeText(EditProfileActivity.this, "Please select atleast three interests", Toast.LENGTH_LONG).show();
			interestList.clear();
			return;
		} else if (Utils.isNotNull(selectedImgPath) || imageFlag) {
			if (Utils.isNotNull(recordedAudioPath)) {
				new UpdateProfileAsyncTask().execute(params);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this).create();
				alertDialog.setMessage("Hey you have not uploaded your recording. Users with complete profile details get better responses");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new UpdateProfileAsyncTask().execute(params);
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this).create();
			alertDialog.setMessage("Hey you have not uploaded your profile picture. Users with complete profile details get better responses");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new UpdateProfileAsyncTask().execute(params);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}


	}

	/**
	 * Offers the four choices in items. Camera, gallery and avatar start activities whose results
	 * arrive in onActivityResult; Remove photo acts at once, clearing selectedImgPath, setting
	 * imageStatus to remove, showing the gender placeholder and storing USER_GENDER and IMAGE_TYPE
	 * Default.
	 */
	private void showOptionsImgSelectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
		builder.setTitle("Profile photo");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Camera")) {
					dialog.dismiss();
					// Camera output goes to one fixed hidden file under the external storage
					// yaarri folder; deleting an older copy first means the file only exists after
					// a new capture.
					String path = Environment.getExternalStorageDirectory().toString() + "/yaarri/.profile_images";
					File parent = new File(path);
					parent.mkdirs();

					File tempFile = new File(parent, ".Image-" + ".jpg");
					if (tempFile.exists()) {
						tempFile.delete();
					}
					imageUri = Uri.fromFile(tempFile);
					Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					camera_intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(camera_intent, RESULT_LOAD_CAMERA_IMG);
				} else if (items[item].equals("Gallery")) {
					dialog.dismiss();
					Uri myUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					Intent i = new Intent(Intent.ACTION_PICK, myUri);
					startActivityForResult(i, RESULT_LOAD_GALLERY_IMG);
				} else if (items[item].equals("Avtaars")) {
					dialog.dismiss();
					Intent galleryIntent = new Intent(EditProfileActivity.this, AvtaarActivity.class);
					startActivityForResult(galleryIntent, RESULT_LOAD_AVTAARS);
				} else if (items[item].equals("Remove photo")) {
					dialog.dismiss();
					selectedImgPath = "";
					imageStatus = "remove";
					// gender is the raw profile code from updateData, so only F, in any case,
					// selects the female placeholder and stores Female.
					if (gender.equalsIgnoreCase("F")) {
						profileImg.setImageResource(R.drawable.cartoon);
						SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
						SharedPreferences.Editor editor = userDataPref.edit();
						editor.putString("USER_GENDER", "Female");
						editor.putString("IMAGE_TYPE", "Default");
						editor.apply();
					} else {
						profileImg.setImageResource(R.drawable.cartoon_male);
						SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
						SharedPreferences.Editor editor = userDataPref.edit();
						editor.putString("USER_GENDER", "Male");
						editor.putString("IMAGE_TYPE", "Default");
						editor.apply();
					}
					imageFlag = false;
				}
			}
		});

		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == RESULT_LOAD_AVTAARS && resultCode == RESULT_OK) {
				// The avatar is loaded over https from MyUtils.BASE_URL plus getFile/ and the
				// returned id; selectedImgPath is cleared so no local file is sent alongside the
				// id.
				String fileUri = "https://" + MyUtils.BASE_URL + "getFile/" + data.getExtras().getString("id");
				try {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(defaultImg)
							.showImageOnFail(defaultImg)
							.showImageOnLoading(defaultImg)
							.cacheOnDisk(true).cacheInMemory(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					ImageLoader.getInstance().displayImage(fileUri, profileImg, options);
					selectedImgPath = "";
					imageStatus = data.getExtras().getString("id");
					SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
					SharedPreferences.Editor editor = userDataPref.edit();
					editor.putString("IMAGE_TYPE", "Other");
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == RESULT_LOAD_GALLERY_IMG && resultCode == RESULT_OK && data != null) {
				Uri _uri = data.getData();
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra("imageUri", _uri.toString());
				startActivityForResult(intent, RESULT_CROP_IMG);
				imageStatus = "";
			}
			// This if starts a new chain, so the RESULT_CANCELED branch below also catches
			// cancelled gallery and avatar requests and empties imageStatus for them.
			if (requestCode == RESULT_LOAD_CAMERA_IMG && resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra("imageUri", imageUri.toString());
				startActivityForResult(intent, RESULT_CROP_IMG);
				imageStatus = "";
			} else if (requestCode == RESULT_CROP_IMG && resultCode == RESULT_OK) {

				SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
				SharedPreferences.Editor editor = userDataPref.edit();
				editor.putString("IMAGE_TYPE", "Other");
				editor.apply();
				imageStatus = "";
				selectedImgPath = data.getExtras().getString("CROPPED_IMAGE");

				LoadImagesFromSDCard loadimage = new LoadImagesFromSDCard();
				loadimage.execute();

			} else if (resultCode == RESULT_CANCELED) {
				imageStatus = "";

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the bounds first, then decodes with the largest power-of-two inSampleSize that keeps
	 * both halved sides at least 70 px. For 1000 x 800, the halves 500/400, 250/200 and 125/100
	 * pass and 62/50 fails, so scale is 8 and the result is about 125 x 100. Returns null when the
	 * file is missing.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
					break;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Cuts the centred square whose side is the shorter edge: a 125 x 100 bitmap gives x = 62 - 50
	 * = 12 and a 100 x 100 square.
	 */
	private Bitmap cropBitmap(Bitmap bitmap) {
		Bitmap cropedBitmap;
		if (bitmap.getWidth() >= bitmap.getHeight()) {

			cropedBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(),
					bitmap.getHeight()
			);

		} else {

			cropedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(),
					bitmap.getWidth()
			);
		}
		return cropedBitmap;

	}

	/**
	 * Reuses one MediaPlayer: stop and reset return it to idle before the new source is set.
	 * Preparation runs asynchronously and onPrepared starts playback; on completion the buttons
	 * swap back. Any failure here is swallowed, and the buttons keep the state set by the caller.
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
			mp.setDataSource(this, myUri); // Go to Initialized state
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);
			mp.prepareAsync();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
					stopbtncontainer.setVisibility(View.GONE);
					playbtncontainer.setVisibility(View.VISIBLE);
					pauseVoice();
				}
			});

		} catch (Throwable t) {
		}
	}

	public void pauseVoice() {
		mp.pause();

	}

	/**
	 * A server-died error triggers a new prepareAsync. Returning false reports the error as
	 * unhandled, so MediaPlayer then calls the completion listener, which swaps the buttons back.
	 */
	public boolean onError(MediaPlayer player, int what, int extra) {
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			player.prepareAsync();
		}
		return false;
	}

	public void onPrepared(MediaPlayer player) {
		player.start();
	}

	/**
	 * Builds a dialog of five checkboxes, pre-checked from oldInterestAre by the labels Music,
	 * Sports, Singing, Books and Dance before the listeners attach, so first to fifth only change
	 * when the user toggles a box. Confirm joins the non-empty slots with commas in box order into
	 * interestAre; with only boxes one and three checked it gives first + "," + third.
	 */
	public void confirminterest() {
		try {
			final Dialog interestDialog = new Dialog(EditProfileActivity.this, R.style.ConfirmDialog);
			interestDialog.setCancelable(true);
			interestDialog.getWindow().setGravity(Gravity.CENTER);
			interestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			interestDialog.setContentView(R.layout.user_interest);
			TextView btn_cancel = (TextView) interestDialog.findViewById(R.id.btn_cancel);
			TextView btn_confirm = (TextView) interestDialog.findViewById(R.id.btn_confirm);

			final CheckBox check_one = (CheckBox) interestDialog.findViewById(R.id.check_one);
			final CheckBox check_two = (CheckBox) interestDialog.findViewById(R.id.check_two);
			final CheckBox check_three = (CheckBox) interestDialog.findViewById(R.id.check_three);
			final CheckBox check_four = (CheckBox) interestDialog.findViewById(R.id.check_four);
			final CheckBox check_five = (CheckBox) interestDialog.findViewById(R.id.check_five);


			if (oldInterestAre != null && !oldInterestAre.equalsIgnoreCase("")) {

				if (oldInterestAre.contains(",")) {
					String[] interests = oldInterestAre.split(",");
					if (interests.length > 0) {
						for (int i = 0; i < interests.length; i++) {
							if (interests[i].equalsIgnoreCase("Music")) {
								check_one.setChecked(true);
							} else if (interests[i].equalsIgnoreCase("Sports")) {
								check_two.setChecked(true);
							} else if (interests[i].equalsIgnoreCase("Singing")) {
								check_three.setChecked(true);
							} else if (interests[i].equalsIgnoreCase("Books")) {
								check_four.setChecked(true);
							} else if (interests[i].equalsIgnoreCase("Dance")) {
								check_five.setChecked(true);
							}

						}

					}
				} else if (oldInterestAre.trim().equalsIgnoreCase("Music")) {
					check_one.setChecked(true);
				} else if (oldInterestAre.trim().equalsIgnoreCase("Sports")) {
					check_two.setChecked(true);
				} else if (oldInterestAre.trim().equalsIgnoreCase("Singing")) {
					check_three.setChecked(true);
				} else if (oldInterestAre.trim().equalsIgnoreCase("Books")) {
					check_four.setChecked(true);
				} else if (oldInterestAre.trim().equalsIgnoreCase("Dance")) {
					check_five.setChecked(true);
				}
			}
			check_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						first = check_one.getText().toString();
					} else {
						first = "";
					}
				}
			});
			check_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						scnd = check_two.getText().toString();
					} else {
						scnd = "";
					}
				}
			});
			check_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						third = check_three.getText().toString();
					else
						third = "";
				}
			});
			check_four.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						fourth = check_four.getText().toString();
					else
						fourth = "";
				}
			});
			check_five.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						fifth = check_five.getText().toString();
					else
						fifth = "";
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interestDialog.hide();
				}
			});
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						interestAre = "";

						if (!first.equalsIgnoreCase("")) {
							interestAre = first;
						}
						if (!scnd.equalsIgnoreCase("") && !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + scnd;
						} else if (!scnd.equalsIgnoreCase("") && interestAre.equalsIgnoreCase("")) {
							interestAre = scnd;
						}
						if (!third.equalsIgnoreCase("") && !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + third;
						} else if (!third.equalsIgnoreCase("") && interestAre.equalsIgnoreCase("")) {
							interestAre = third;
						}
						if (!fourth.equalsIgnoreCase("") && !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + fourth;
						} else if (!fourth.equalsIgnoreCase("") && interestAre.equalsIgnoreCase("")) {
							interestAre = fourth;
						}
						if (!fifth.equalsIgnoreCase("") && !interestAre.equalsIgnoreCase("")) {
							interestAre = interestAre + "," + fifth;
						} else if (!fifth.equalsIgnoreCase("") && interestAre.equalsIgnoreCase("")) {
							interestAre = fifth;
						}

						interestAre.equalsIgnoreCase("");
					} catch (Exception e) {
					}

					interestDialog.hide();
				}
			});
			interestDialog.show();
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {

		if (view.isShown()) {
			Calendar myCalendar = Calendar.getInstance();
			myCalendar.set(year, monthOfYear, dayOfMonth);
			Calendar maxdate = Calendar.getInstance();
			maxdate.get(Calendar.YEAR);
			myCalendar.get(Calendar.YEAR);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 comes from the profile picture tap, code 1234 from the record and play buttons.
		// Only the first result is checked.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showOptionsImgSelectionDialog();
			} else {
				Toast.makeText(context, "Please give permission to add image.", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 1234 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			(permissions.length > 1 ? recordBtnContainer : playbtncontainer).performClick();
		}
	}

	/**
	 * Decodes selectedImgPath off the main thread with decodeFile, crops it square with cropBitmap
	 * and shows it in profileImg. A failed decode makes cropBitmap throw; the task then cancels
	 * itself, so onPostExecute is skipped and the old image stays.
	 */
	public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void> {
		Bitmap mBitmap;

		@Override
		protected Void doInBackground(String... urls) {
			Bitmap bitmap = null;
			try {
				File f = new File(selectedImgPath);

				bitmap = EditProfileActivity.this.decodeFile(f);

				mBitmap = EditProfileActivity.this.cropBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void img) {
			if (mBitmap != null) {
				profileImg.setImageBitmap(mBitmap);

			}

		}
	}


	/**
	 * Picasso transformation that crops the centred square and draws it as an anti-aliased circle;
	 * key names the result for Picasso's cache. For 300 x 200, size is 200, x = 50, y = 0 and the
	 * radius is 100.
	 */
	public class CircleTransform implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap can return the source itself when the square covers all of it;
			// recycling only in the other case keeps squaredBitmap usable for the shader.
			if (squaredBitmap != source) {
				source.recycle();
			}

			Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			BitmapShader shader = new BitmapShader(squaredBitmap,
					BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);

			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			squaredBitmap.recycle();
			return bitmap;
		}

		@Override
		public String key() {
			return "circle";
		}
	}

	/**
	 * Uploads the form in the background behind a loading dialog. Response codes 0000 and 00
	 * trigger cleanup and navigation, any other code shows responseMessage, and a null or
	 * malformed response lands in the catch and shows a generic toast.
	 */
	class UpdateProfileAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = MyUtils.startLoading(EditProfileActivity.this);
				// When a profile link was found, selectedImgPath holds that link; if a cached
				// profile_pic.jpg exists (checked through MyUtils), its path replaces the link so
				// a file is uploaded.
				if (!profileLink.equals("")) {
					if (MyUtils.checkifImageExists("profile_pic")) {
						File destFile = MyUtils.getImage("/" + "profile_pic" + ".jpg");
						String filePath = destFile.getAbsolutePath();
						if (filePath != null)
							selectedImgPath = filePath;
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				response = MyUtils.updateProfile(EditProfileActivity.this, params, selectedImgPath, recordedAudioPath, loginViaFacebook, loginViaGoogle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				MyUtils.stopLoading(dialog);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			try {
				JSONObject objResp = new JSONObject(s);
				// On success a non-empty photo path stops the no-image alarm, the local clip and
				// photo files are deleted, the login flags are saved, and the whole response
				// becomes the USER_DATA that updateData reads next time.
				if (objResp.get("responseCode").equals("0000") || (objResp.get("responseCode").equals("00"))) {
					if (!selectedImgPath.equals("")) {
						MyUtils.stopNoImageAlarm(getApplicationContext(), alarmManager);
					}
					Toast.makeText(EditProfileActivity.this, "Profile updated successfully.", Toast.LENGTH_LONG).show();

					//Delete audio from sd card
					File recordFile = new File(recordedAudioPath);
					if (recordFile.exists()) {
						recordFile.delete();
					}

					//Delete profile picture
					File imageFile = new File(selectedImgPath);
					if (imageFile.exists()) {
						imageFile.delete();
					}

					JSONObject userObj = objResp.getJSONObject("profile");
					String google_login = userObj.getString("loginViaGoogle");
					String facebook_login = userObj.getString("loginViaFacebook");
					PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this).edit().putString("loginViaFacebook", facebook_login).apply();
					PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this).edit().putString("loginViaGoogle", google_login).apply();
					SharedPreferences userDataPref = getSharedPreferences("Yaarri_Preferences", 0);
					SharedPreferences.Editor editor = userDataPref.edit();
					editor.putString("USER_DATA", objResp.toString());
					editor.apply();
					imageStatus = "";
					selectedImgPath = "";
					// Social-login users reach MyYaarriActivity in a new task and this screen
					// finishes; others reach it with CLEAR_TOP, and this activity is not finished
					// here.
					if (loginVia.equalsIgnoreCase("Facebook") || loginVia.equalsIgnoreCase("Google")) {
						Intent intent = new Intent(EditProfileActivity.this, MyYaarriActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();

					} else {
						Intent i = new Intent(EditProfileActivity.this, MyYaarriActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				} else {
					MyUtils.showMsgDialog(EditProfileActivity.this, objResp.get("responseMessage").toString());
				}
			} catch (Exception e) {
				Toast.makeText(EditProfileActivity.this, "Something went wrong.please try again.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * ArrayAdapter whose getItem returns an empty string for a position at or beyond the count
	 * instead of delegating; with 11 items, position 11 gives an empty string.
	 */
	public class spinnerAdapter extends ArrayAdapter<String> {

		public spinnerAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);


		}

		@Override
		public String getItem(int position) {
			if (position >= getCount()) {
				return "";
			} else {
				return super.getItem(position);
			}
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
	}

	/**
	 * Fetches the city list for one state, rebuilds citiesList with Select City first and installs
	 * a new adapter on the city spinner; a null or malformed response is only printed and leaves
	 * the list as it was.
	 */
	class getCitiesAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		String state;

		public getCitiesAsyncTask(String state) {
			this.state = state;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = MyUtils.startLoading(EditProfileActivity.this);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				response = MyUtils.getCities(EditProfileActivity.this, state);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				MyUtils.stopLoading(dialog);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

			try {
				JSONObject objResp = new JSONObject(s);
				JSONArray array = objResp.getJSONArray("citylist");
				citiesList.clear();
				citiesList.add("Select City");
				for (int i = 0; i < array.length(); i++) {
					String citiesName = array.getString(i);
					citiesList.add(citiesName);
				}


				city_adapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, citiesList);
				city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				editCitySpinner.setAdapter(city_adapter);

				// clickCount is 1 right after updateData's state selection, so the first load
				// restores the saved city; later state choices raise the count and leave Select
				// City selected.
				if (clickCount == 1 && city.length() != 0 && editCitySpinner.getAdapter() != null && !editCitySpinner.getAdapter().isEmpty()) {
					int pos = ((ArrayAdapter<CharSequence>) editCitySpinner.getAdapter()).getPosition(city);
					Log.e("LOG_SELECTION", "City :" + pos + "Size:" + editCitySpinner.getAdapter().getCount());

					if (!editCitySpinner.getAdapter().isEmpty()) {
						editCitySpinner.setSelection(pos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


	}

}

/*
 * Checks CreateProfileActivity's form against the backend. One test fixes fields one at a time, so
 * each save click reveals the next rule's toast. Others cover hiding state and city outside India,
 * the 30-second voice-clip limit, and a paid user's full save that opens the main screen. setUp
 * starts the backend and stores India as COUNTRY before each test opens the activity. save clicks
 * the button and returns the newest toast, and text, dob and fillValid write the fields the rules
 * read.
 */
package com.jaldeza.apps.yaarri.onboarding;

import static android.os.Looper.getMainLooper;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.dialog;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.open;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.started;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.toast;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.waitFor;
import static com.jaldeza.apps.yaarri.onboarding.Onboard.yp;
import static com.jaldeza.apps.yaarri.onboarding.OnboardingJobsTest.pickStateAndCity;
import static com.jaldeza.apps.yaarri.onboarding.OnboardingJobsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldeza.apps.yaarri.CreateProfileActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

/** The checks of the create-profile form, in the order the save button applies them, and its reply routes. */
@RunWith(RobolectricTestRunner.class)
public class CreateProfileRulesTest {

    /**
     * Opened by each test before any helper runs, since they all read it.
     */
    private CreateProfileActivity create;

    @Before
    public void setUp() {
        Backend.ensureStarted();
        // Under India the state and city rules apply; one test overrides the country.
        yp().edit().putString("COUNTRY", "India").commit();
    }

    private String save() {
        create.findViewById(R.id.savebtn).performClick();
        // This is the latest toast text, so it identifies a rule only when the click raised a new
        // toast.
        return toast();
    }

    private void text(int id, String value) {
        ((EditText) create.findViewById(id)).setText(value);
    }

    private void dob(String day, String month, String year) {
        text(R.id.dobDay, day);
        text(R.id.dobMonth, month);
        text(R.id.dobyear, year);
    }

    /**
     * Fills every field with valid values and taps the first interests tags; three is the least
     * the rules accept.
     */
    private void fillValid(int interests) {
        text(R.id.nameFld, "Alka");
        select(create, R.id.genderSpinner, 2);
        pickStateAndCity(create, 10);
        dob("05", "07", "1990");
        // Choice 0 of aboutFld is a fixed answer, while choice 4 opens the free-text field, as the
        // main test shows.
        select(create, R.id.aboutFld, 0);
        ViewGroup tags = create.findViewById(R.id.id_flowlayout);
        for (int i = 0; i < interests; i++) tags.getChildAt(i).performClick();
    }

    @Test
    public void eachFieldIsCheckedBeforeUpload() {
        create = open(CreateProfileActivity.class, null);
        assertEquals(create.getString(R.string.validate_name), save());
        text(R.id.nameFld, "Al");
        assertEquals("Please enter minimum 3 characters of your name", save());
        text(R.id.nameFld, "Alka");
        assertEquals("Please select gender first.", save());
        select(create, R.id.genderSpinner, 2);
        assertEquals("Please choose your State.", save());
        select(create, R.id.statesSpinner, 10);
        // Cities load after the state is chosen, and a count above one means the list has loaded
        // past its initial entry.
        waitFor(() -> ((Spinner) create.findViewById(R.id.citySpinner)).getCount() > 1, false);
        assertEquals("Please choose your City.", save());
        pickStateAndCity(create, 10);
        assertEquals("Please enter your date of birth", save());
        // Day 45 fails the day range, month 13 fails the month range, and 31 February fails that
        // month's day count, each before the age rule.
        dob("45", "01", "1990");
        assertEquals("Please enter valid day", save());
        dob("12", "13", "1990");
        assertEquals("Please enter valid month", save());
        dob("31", "02", "1990");
        assertEquals("Please enter valid day for this month.", save());
        // Born on 1 January seventeen years back, the user is at most 17, one short of the 18 the
        // form demands.
        dob("01", "01", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 17));
        assertEquals("You must be 18+ to use this application.", save());
        dob("01", "01", "1990");
        assertEquals(create.getString(R.string.validate_aboutme), save());
        select(create, R.id.aboutFld, 4);
        assertEquals(View.VISIBLE, create.findViewById(R.id.aboutEditText).getVisibility());
        // With the free-text choice picked and its field left empty, save asks for that text.
        assertEquals("Please enter some thing about your self.", save());
        select(create, R.id.aboutFld, 0);
        ViewGroup tags = create.findViewById(R.id.id_flowlayout);
        tags.getChildAt(0).performClick();
        tags.getChildAt(3).performClick();
        // Only two tags are chosen; a third is needed before the picture dialog.
        assertEquals("Please select atleast three interests", save());
        tags.getChildAt(5).performClick();
        // Every rule now passes, so save shows the no-picture confirmation instead of a toast.
        save();
        assertTrue(dialog().startsWith("Hey you have not uploaded your profile picture"));
        // No registered user: the reply lacks the profile, and the user is told.
        Onboard.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> dialog().startsWith("Unable to process your request"), false);
    }

    @Test
    public void outsideIndiaStateAndCityAreNotAsked() {
        yp().edit().putString("COUNTRY", "Nepal").commit();
        create = open(CreateProfileActivity.class, null);
        assertEquals(View.GONE, create.findViewById(R.id.stateLayout).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.cityLayout).getVisibility());
        text(R.id.nameFld, "Alka");
        select(create, R.id.genderSpinner, 1);
        // With name and gender given, the next rule hit is date of birth, so no state or city
        // toast came between.
        assertEquals("Please enter your date of birth", save());
    }

    @Test
    public void voiceClipStopsByItselfAtThirtySeconds() {
        // Audio and storage permissions are granted, so the record button starts recording without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create = open(CreateProfileActivity.class, null);
        View record = create.findViewById(R.id.recordvoicebtncontainer), stop = create.findViewById(R.id.stoprecordbtncontainer);
        record.performClick();
        assertEquals(View.VISIBLE, stop.getVisibility());
        // 31 seconds of clock passes the 30 s limit, so recording has ended and record is offered
        // again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals("Audio recorded successfully", toast());

        // Stopped by hand, the clip is kept: the 30 s timer starts no new recording over it.
        record.performClick();
        stop.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        create.findViewById(R.id.playbtncontainer).performClick();
        // The play control showing its stop button proves the hand-stopped clip is there to play.
        assertEquals(View.VISIBLE, create.findViewById(R.id.stopbtncontainer).getVisibility());
    }

    @Test
    public void paidUserCompletesTheProfileAndGetsTheNoPictureReminder() {
        // Reply 298: the user has paid already, so the main screen opens.
        String id = BackendStandIn.createUser("9100000021", "userName", "Old");
        BackendStandIn.markPaid(id);
        // The alarm key is written empty and read back later with default "x", so the check proves
        // it is still stored and still empty.
        yp().edit().putString("USER_ID", id).putString("MOBILE_NUMBER", "9100000021").putString("create_profile_alarm", "").commit();
        create = open(CreateProfileActivity.class, null);
        fillValid(3);
        save();
        Onboard.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        started(MainActivity.class, false);
        // Stage 3 and status "complete" are what the successful save stores.
        assertEquals(3, yp().getInt("REGISTER_STAGE", 0));
        assertEquals("complete", yp().getString("PROFILE_STATUS", ""));
        assertEquals("", yp().getString("create_profile_alarm", "x"));
        boolean noImageReminder = false;
        // Looks through every scheduled alarm for one whose saved intent names
        // EditProfileActivity, the no-picture reminder.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) create.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            // |= keeps the flag true once any alarm matches.
            noImageReminder |= "com.jaldeza.apps.yaarri.EditProfileActivity".equals(saved.getStringExtra("\u00e4ctivityName"));
        }
        assertTrue(noImageReminder);
    }
}

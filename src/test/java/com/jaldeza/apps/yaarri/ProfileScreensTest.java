package com.jaldeza.apps.yaarri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.jaldeza.apps.yaarri.utils.DataBaseAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.AvtaarActivity;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Viewing a profile: ProfileViewActivity.onCreate always ends in setViews reading the block table
 * (ProfileViewActivity.java:1156), so setListeners never runs and the block, chat, call, voice and
 * rate buttons get no listener. What still works on the screen as far as it is built: the fetch by
 * PROFILE_ID, the login badges and love meter, and the like and favourite buttons and the header
 * rating bar, whose listeners are set before that point. Editing my profile and picking an avatar
 * use no hidden table and run whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends ListsTestSupport {

    private ProfileViewActivity open(Intent intent) {
        // Every profile screen must fail at the block-table lookup made from setViews. A screen
        // that gets further, or fails anywhere else, fails the test.
        return failingAt("getRecordExistsFromBlock", "ProfileViewActivity.setViews", ProfileViewActivity.class, intent);
    }

    private Intent byId(String id) {
        // With only an id, the screen fetches the profile itself.
        return new Intent(app, ProfileViewActivity.class).putExtra("PROFILE_ID", id);
    }

    /** Opened as the lists do, with the profile JSON in the "data" extra. */
    private Intent withData(String[] u) throws Exception {
        // Only the inner "profile" object is passed, as a JSON string.
        return new Intent(app, ProfileViewActivity.class).putExtra("data", profile(MyUtils.fetchProfile(app, u[0])).toString());
    }

    private static JSONObject profile(String reply) throws Exception {
        // The reply must hold a "profile" object; otherwise getJSONObject throws JSONException.
        return new JSONObject(reply).getJSONObject("profile");
    }

    /** A tap released on the header rating bar. */
    private static void release(View v) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (5, 5), with equal down and event times and no preceding DOWN, is
        // enough for the header's touch handling, which opens the rating dialog.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void openingAProfileFillsWhatComesBeforeTheBlockTable() throws Exception {
        String[] me = user("Me", "interest", "Sports, Cooking"), her = user("Asha", "loginViaGoogle", "Yes");
        signIn(me, "Other");
        ProfileViewActivity fetched = open(byId(her[0]));
        // The fetch by id is asynchronous; the container turning visible marks that its reply was
        // applied.
        waitFor(shown(fetched.findViewById(R.id.container_coardinate)));
        // Two shared interests (mine trimmed): the love meter shows love4. The rest of the fill stops at the
        // favourite table (getRecordExists, caught), before the interest tags and the name.
        assertEquals(R.drawable.love4, shadowOf(((ImageView) fetched.findViewById(R.id.loveImageView)).getDrawable()).getCreatedFromResId());
        ProfileViewActivity fromList = open(withData(her));
        assertEquals(R.drawable.love4, shadowOf(((ImageView) fromList.findViewById(R.id.loveImageView)).getDrawable()).getCreatedFromResId());
        // Her loginViaGoogle "Yes" makes that badge visible.
        assertEquals(View.VISIBLE, fromList.findViewById(R.id.google_imageView).getVisibility());
        for (ProfileViewActivity a : new ProfileViewActivity[]{fetched, fromList}) {
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.id_flowlayout)).getChildCount());
            assertEquals("", text(a, R.id.profileName));
        }

        // No created user has this id, so the fetch reply ends in the unavailable dialog.
        open(byId("404"));
        waitFor(dialogShows("This profile is not available."));
    }

    @Test
    public void backClosesAProfileOpenedFromAnyScreen() throws Exception {
        signIn(user("Me"), "Other");
        // The "activity" extra names the screen the profile came from; back still finishes.
        ProfileViewActivity a = open(withData(user("Asha")).putExtra("activity", "MainActivity"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void likeFavouriteAndRateReachTheServerButOnlyTheButtonsBeforeTheBlockTableWork() throws Exception {
        String[] me = user("Me"), her = user("Asha");
        signIn(me, "Other");
        ProfileViewActivity a = open(withData(her));

        a.findViewById(R.id.like_unlike_image).performClick();
        // The label turns to "Unlike" only after the server accepts the like, so the wait also
        // covers the request.
        waitFor(() -> "Unlike".equals(text(a, R.id.frameLayoutpoke)));
        assertEquals("1", text(a, R.id.like_num));
        assertEquals("1", profile(MyUtils.fetchProfile(app, her[0])).getString("proLike"));

        // The favourite request goes out, then the local copy fails on the hidden tables.
        failsOnHiddenTables("getRecordExists", "ProfileViewActivity.liked", a.findViewById(R.id.favbtnicon)::performClick);
        // post waits for each reply, and the outer wait posts again until her id appears in my
        // favourites.
        waitFor(() -> post("FavouritesProfileDetails", MyUtils.newFetchProfileDetails(app, me[0])).contains(her[0]));

        RatingBar header = (RatingBar) a.findViewById(R.id.ratingBar1);
        release(header);
        // Saving with no stars set only shows the validation toast and keeps the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateusButton).performClick();
        assertEquals(app.getString(R.string.rate_validation), ShadowToast.getTextOfLatestToast());
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.userRating)).setRating(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateusButton).performClick();
        assertEquals("Thanks for rating.", ShadowToast.getTextOfLatestToast());
        // After one rating the header bar is disabled.
        assertFalse(header.isEnabled());
        waitFor(() -> "4.0".equals(profile(MyUtils.fetchProfile(app, her[0])).getString("userRating")));
        // The rated-once record (insertRateId) needs the DataBaseAdapter that setViews opens
        // after the failing favourite lookup, so it is never made.
        long replied = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > replied);
        assertFalse(new DataBaseAdapter(app).open().getRatingIds(her[0]));

        // No listener for block, chat, call or voice.
        for (int id : new int[]{R.id.frameLayoutblock, R.id.msgbtnicon, R.id.callbtnicon, R.id.frameLayoutplay}) {
            // performClick returns false when no click listener is set, which is how the missing
            // listeners show.
            assertFalse(a.findViewById(id).performClick());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void eachActionShowsTheServersFailureReply() throws Exception {
        String[] me = user("Me");
        signIn(me, "Other");
        // A profile whose userID the server has no user for, so each action gets a failure reply.
        String gone = "{\"userID\":\"404\",\"userName\":\"gone\",\"gender\":\"M\",\"interest\":\"\",\"loginViaFacebook\":\"No\",\"loginViaGoogle\":\"No\"}";
        ProfileViewActivity a = open(new Intent(app, ProfileViewActivity.class).putExtra("data", gone));
        a.findViewById(R.id.like_unlike_image).performClick();
        waitFor(dialogShows("This profile is not available."));
        // A failed like leaves the label at "Like".
        assertEquals("Like", text(a, R.id.frameLayoutpoke));
        // Clearing the dialogs makes each later check see only the dialog of the next action.
        ShadowDialog.reset();
        // The favourite still fails locally on the hidden table before the server's failure dialog
        // arrives.
        failsOnHiddenTables("getRecordExists", "ProfileViewActivity.liked", a.findViewById(R.id.favbtnicon)::performClick);
        waitFor(dialogShows("This profile is not available."));
        ShadowDialog.reset();
        release(a.findViewById(R.id.ratingBar1));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.userRating)).setRating(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateusButton).performClick();
        waitFor(dialogShows("This profile is not available."));
    }

    @Test
    public void guestGetsTheCreateProfilePrompt() throws Exception {
        String[] me = user("Me"), her = user("Asha");
        signIn(me, "Guest");
        ProfileViewActivity a = open(withData(her));
        // A guest gets no favourite button.
        assertEquals(View.GONE, a.findViewById(R.id.favbtnicon).getVisibility());
        a.findViewById(R.id.like_unlike_image).performClick();
        // The guest prompt appears at once, without a request, and the server's like count stays
        // "0".
        assertTrue(dialogText().contains("Please create your profile to use this feature."));
        ShadowDialog.reset();
        release(a.findViewById(R.id.ratingBar1));
        assertTrue(dialogText().contains("Please create your profile to use this feature."));
        assertEquals("0", profile(MyUtils.fetchProfile(app, her[0])).getString("proLike"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private EditProfileActivity openEditor(String[] me) throws Exception {
        signIn(me, "Other");
        EditProfileActivity a = start(EditProfileActivity.class, new Intent(app, EditProfileActivity.class));
        // The first 300 ms let the screen start its loads before the newest dialog is taken as the
        // loading one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The stored state's cities load (the last load started is the last to end).
        Dialog loading = ShadowDialog.getLatestDialog();
        Spinner city = (Spinner) a.findViewById(R.id.editCitySpinner);
        // Done when the loading dialog has closed and the city spinner holds 7 entries for the
        // stored state.
        waitFor(() -> !loading.isShowing() && city.getCount() == 7);
        // The state comes from the profile that user() created.
        assertEquals("Maharashtra", ((Spinner) a.findViewById(R.id.editStateSpinner)).getSelectedItem());
        // The stored city is restored only for the first state selection, and Robolectric's
        // Spinner.setSelection reports the selection twice, so the city is picked here.
        city.setSelection(((ArrayAdapter<String>) city.getAdapter()).getPosition("Pune"));
        // No stored about text: the placeholder shows, and a preset is picked here.
        Spinner about = (Spinner) a.findViewById(R.id.aboutFld);
        assertEquals("Please choose about me", about.getSelectedItem());
        about.setSelection(0);
        return a;
    }

    /** Taps save, continues past the question about a missing picture or recording; returns that question. */
    private static String save(Activity a) throws Exception {
        // Both shadows are reset so the question and toast read are the ones this save produced.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        a.findViewById(R.id.savebtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null) {
            // The positive button continues the save despite the missing picture or recording.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Only the exact success toast ends the wait.
        waitFor(() -> "Profile updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // "" when the save asked nothing.
        return ask == null ? "" : shadowOf(ask).getMessage().toString();
    }

    private JSONObject saved(String[] me) throws Exception {
        return profile(MyUtils.fetchProfile(app, me[0]));
    }

    @Test
    public void editProfileFillsTheFormSavesAndReturnsToMyYaarri() throws Exception {
        String[] me = user("Me");
        // Signed in with Google: the form takes the name Google gave.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("loginViaGoogle", "Yes").putString("name", "Meera G").commit();
        EditProfileActivity a = openEditor(me);
        assertEquals("Meera G", ((EditText) a.findViewById(R.id.nameFld)).getText().toString());
        assertEquals("1995", ((EditText) a.findViewById(R.id.editdobyear)).getText().toString());
        Spinner work = (Spinner) a.findViewById(R.id.workeducation);
        work.setSelection(1);
        // A tag added, the save cancelled at the picture question, then saved.
        ((ViewGroup) a.findViewById(R.id.id_flowlayout)).getChildAt(6).performClick();
        a.findViewById(R.id.savebtn).performClick();
        // The negative button stops the save and leaves the form open, so save below starts over.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        save(a);
        JSONObject saved = saved(me);
        assertEquals("Meera G", saved.getString("userName"));
        assertEquals("F", saved.getString("gender"));
        assertEquals("Pune", saved.getString("city"));
        assertEquals(work.getSelectedItem().toString(), saved.getString("workEdu"));
        assertEquals("Sports,Cooking,Reading,Health", saved.getString("interest"));
        // The local USER_DATA is updated with the saved profile too.
        assertEquals("Meera G", profile(app.getSharedPreferences("Yaarri_Preferences", 0).getString("USER_DATA", "")).getString("userName"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyYaarriActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After a save, My Yaarri opens in a new task and the editor finishes.
        assertTrue(a.isFinishing());
    }

    private void photoOption(EditProfileActivity a, int item) {
        a.findViewById(R.id.imgProfile).performClick();
        // The photo dialog's items, as this file uses them: 0 gallery, 2 avatar, 3 remove.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void changeThePhotoByAvatarGalleryOrRemove() throws Exception {
        String[] me = user("Me");
        EditProfileActivity a = openEditor(me);
        a.findViewById(R.id.imgProfile).performClick();
        // With storage not granted, the first tap asks for permission with code 1; the grant then
        // opens the photo dialog.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AvtaarActivity.class.getName(), pick.getComponent().getClassName());

        AvtaarActivity avatars = start(AvtaarActivity.class, pick);
        RecyclerView grid = (RecyclerView) avatars.findViewById(R.id.recycler_view);
        // The grid is done loading when all 8 avatars are there.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        // The second avatar is returned as caricature_2.png, with RESULT_OK, and the picker
        // finishes.
        row(grid, 1).performClick();
        assertTrue(avatars.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(avatars).getResultCode());
        Intent chosen = shadowOf(avatars).getResultIntent();
        assertEquals("caricature_2.png", chosen.getStringExtra("id"));
        // The result is handed back to the editor by hand, since the two activities run
        // separately.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, chosen);
        save(a);
        assertTrue(saved(me).getString("profilePic").endsWith("getFile/caricature_2.png"));

        photoOption(a, 0);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A gallery pick goes on to the crop screen, with the picked URI as a string extra.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals("content://media/external/images/media/7", crop.getStringExtra("imageUri"));

        // Remove: her cartoon (gender F from USER_DATA), then the save asks about the missing picture.
        photoOption(a, 3);
        // The removal shows the default cartoon for her gender; USER_GENDER "Female" is written
        // from USER_DATA.
        assertEquals(R.drawable.cartoon, shadowOf(((ImageView) a.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());
        assertEquals("Female", app.getSharedPreferences("Yaarri_Preferences", 0).getString("USER_GENDER", ""));
        assertTrue(save(a).contains("not uploaded your profile picture"));
        // A removed picture is saved as an empty profilePic.
        assertEquals("", saved(me).getString("profilePic"));
    }

    @Test
    public void recordTheVoiceIntroOnceTheMicrophoneIsAllowed() throws Exception {
        String[] me = user("Me");
        EditProfileActivity a = openEditor(me);
        View record = a.findViewById(R.id.recordvoicebtncontainer), stop = a.findViewById(R.id.stoprecordbtncontainer);
        record.performClick();
        // With the microphone not granted, the first tap asks for permission with code 1234 and
        // recording does not start.
        assertEquals(1234, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(View.GONE, stop.getVisibility());
        // The grant taps the record button again.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The grant array has one result for each of the three requested permissions.
        a.onRequestPermissionsResult(1234, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals("Record upto 30 seconds of audio", ShadowToast.getTextOfLatestToast());
        // The microphone's clip lands in the recorder's file.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "yaarri/.profile_audio/voice.3gp"))) {
            out.write(new byte[]{1, 2, 3});
        }
        stop.performClick();
        assertEquals("Audio recorded successfully", ShadowToast.getTextOfLatestToast());

        save(a);
        JSONObject saved = saved(me);
        // The uploaded recording is saved as a file URL.
        assertTrue(saved.getString("voiceURL").contains("getFile/"));
        // Work left at "Choose what you do" goes out as the cleaned, empty value.
        assertEquals("", saved.getString("workEdu"));
    }

    @Test
    public void editFormValidationsAndLeavingUnsaved() throws Exception {
        String[] me = user("Me");
        EditProfileActivity a = openEditor(me);
        EditText name = (EditText) a.findViewById(R.id.nameFld);
        // The save rules are checked in order: name length, age, city, interests. Each field is
        // put back before the next check, so the save gets past it to the next rule.
        name.setText("Ab");
        a.findViewById(R.id.savebtn).performClick();
        assertEquals("Please enter minimum 3 characters of your name", ShadowToast.getTextOfLatestToast());
        name.setText("Abc");

        ((EditText) a.findViewById(R.id.editdobyear)).setText("2020");
        a.findViewById(R.id.savebtn).performClick();
        assertEquals("You must be 18+ to use this application.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editdobyear)).setText("1995");

        ((Spinner) a.findViewById(R.id.editCitySpinner)).setSelection(0);
        a.findViewById(R.id.savebtn).performClick();
        assertEquals("Please choose your City.", ShadowToast.getTextOfLatestToast());
        ((Spinner) a.findViewById(R.id.editCitySpinner)).setSelection(1);

        ((ViewGroup) a.findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
        a.findViewById(R.id.savebtn).performClick();
        assertEquals("Please select atleast three interests", ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit without saving?", shadowOf(leave).getMessage().toString());
        // The negative button keeps the editor open.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the finish posted by the positive button run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Leaving unsaved keeps the server's name as user() created it.
        assertEquals(me[2], saved(me).getString("userName"));
    }
}

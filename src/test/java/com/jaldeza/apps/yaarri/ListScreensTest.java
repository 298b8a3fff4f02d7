/*
 * Robolectric tests drive the app's list screens (search inside MainActivity, favourites, star
 * profiles, recent visitors, blocked users and shake-to-match) against server data the tests
 * create themselves, then check the rows shown, the intents started, the toasts and dialogs, and
 * what the server holds afterwards. Most tests follow the same order: create users, sign in, open
 * a screen, poll until the list holds the expected number of rows, then click and assert. The
 * local helpers open the search bar, type a keyword and read a row's name. The static clock keeps
 * sensor timestamps rising across every shake.
 */
package com.jaldeza.apps.yaarri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.utils.DataBaseAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.FavoritiesFragment;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.jaldeza.apps.yaarri.views.RecentVisitorsActivity;
import com.jaldeza.apps.yaarri.views.StarProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ListsTestSupport {

    /**
     * MainActivity's search bar, opened while the home grid is empty (a home row fails on the
     * hidden tables when it binds); the people searched for are made afterwards.
     */
    private MainActivity openSearch(String[] me) throws Exception {
        signIn(me, "Other");
        // Set before MainActivity starts, so the screens see the account as paid from their first
        // load.
        BackendStandIn.markPaid(me[0]);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Six pager pages is taken as the sign that MainActivity has finished building its tabs,
        // so the static search button is not used too early.
        waitFor(() -> pager.getAdapter().getCount() == 6);
        MainActivity.searchBtn.performClick();
        // Runs the queued main-thread work so the search bar is already open when the caller types
        // a keyword.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Clicking with an empty keyword does not search: it shows the recent-search list, as
     * searchHistoryAndPaging checks.
     */
    private static void search(String keyword) {
        MainActivity.inputSearch.setText(keyword);
        MainActivity.searchBtn.performClick();
    }

    /**
     * Passing no convertView builds a fresh row for the position, so the adapter's data can be
     * read without the list having been laid out.
     */
    private static String nameAt(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.profilename);
    }

    @Test
    public void searchByNameThenOpenChatCallAndPokeFromARow() throws Exception {
        String[] me = user("Me");
        MainActivity main = openSearch(me);
        String[] her = user("Zoya");
        search("zoya");
        ListView results = (ListView) main.findViewById(R.id.starprofileview);
        waitFor(rows(results, 1));
        assertEquals(1, results.getAdapter().getCount());
        // The keyword is stored as typed, and the newest keyword is at index 0.
        assertEquals("zoya", new DataBaseAdapter(app).open().selectNameKeywords().get(0));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Intents started earlier were drained by the loop above, so each getNextStartedActivity
        // below returns only the one started by the click just before it.
        View first = row(results, 0);
        assertEquals(her[2], text(first, R.id.profilename));
        results.performItemClick(first, 0, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(her[0], new JSONObject(profile.getStringExtra("data")).getString("userID"));
        first.findViewById(R.id.msgimgicon).performClick();
        assertEquals(her[0] + "@chat.example", shadowOf(main).getNextStartedActivity().getDataString());
        // Without this grant the call icon does not start the tel: intent that dials her[1].
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        first.findViewById(R.id.callimgicon).performClick();
        assertEquals("tel:" + her[1], shadowOf(main).getNextStartedActivity().getDataString());

        first.findViewById(R.id.pokebtn).performClick();
        waitFor(() -> "You have LIKE this profile.".equals(ShadowToast.getTextOfLatestToast()));
        // The poke is checked on the server: her profile's like count reads "1" once the toast has
        // appeared.
        assertEquals("1", new JSONObject(MyUtils.fetchProfile(app, her[0])).getJSONObject("profile").getString("proLike"));
    }

    @Test
    public void searchHistoryAndPaging() throws Exception {
        String[] me = user("Me");
        MainActivity main = openSearch(me);
        // With 21 matches and 20 rows per page, page 2 holds one match and page 3 none.
        for (int i = 0; i < 21; i++) user("Many");
        user("Few");
        ListView results = (ListView) main.findViewById(R.id.starprofileview);
        // "few" is searched first so that it sits below "many" in the history.
        search("few");
        waitFor(rows(results, 1));
        // The second round checks that paging starts over when the same keyword is searched again.
        for (int round = 0; round < 2; round++) {
            search("many");
            // The list is told it was emptied, so a parent's layout pass before the reply is safe.
            results.layout(0, 0, 720, 1280);
            waitFor(rows(results, 20));
            assertEquals(20, results.getAdapter().getCount());
            // At the last of 20 rows page 2 is asked for: the one match left. Page 3 is empty and
            // leaves the results shown; it does not stop the paging of the next search.
            results.setSelection(19);
            waitFor(rows(results, 21));
            assertEquals(21, results.getAdapter().getCount());
            // Row 20 differs from row 0, so page 2 was added after the first page and did not
            // repeat it.
            assertNotEquals(nameAt(results, 0), nameAt(results, 20));
            // The latest dialog is kept so that a newer one shows the page 3 request was sent.
            Dialog page2 = ShadowDialog.getLatestDialog();
            results.setSelection(20);
            waitFor(() -> ShadowDialog.getLatestDialog() != page2);
            waitForRequest();
            // The empty page 3 does not switch the screen to its empty-state placeholder.
            assertEquals(View.GONE, main.findViewById(R.id.placeholderLinearLayout).getVisibility());
        }

        search("");
        ListView recent = (ListView) main.findViewById(R.id.searchprofileview);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recent_search_container).getVisibility());
        // Newest first: "many" was searched after "few".
        assertEquals("many", recent.getAdapter().getItem(0));
        assertEquals("few", recent.getAdapter().getItem(1));
        // A recent keyword searches again without moving to the top of the history.
        recent.performItemClick(row(recent, 1), 1, 0);
        // "few" matches exactly one user.
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("many", new DataBaseAdapter(app).open().selectNameKeywords().get(0));

        // No user has this name, so the empty-result text replaces the list.
        search("nobody");
        waitFor(() -> "No matches found!".equals(text(main, R.id.textViewYaarri)));
    }

    @Test
    public void aReusedSearchRowShowsItsOwnStatusAndCallsAreAskedForOnce() throws Exception {
        MainActivity main = openSearch(user("Me"));
        // Both users match "rebind", but only the first has an "about" text.
        String[] chatty = user("Rebind", "about", "Loves long walks"), quiet = user("Rebind");
        search("rebind");
        ListView results = (ListView) main.findViewById(R.id.starprofileview);
        waitFor(rows(results, 2));
        // Binding the result rows has already asked for a permission; this request is kept so a
        // later one can be told apart.
        Object asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // The order of results is not fixed, so c is the position of the user who has the about
        // text.
        int c = nameAt(results, 0).equals(chatty[2]) ? 0 : 1;
        View reused = results.getAdapter().getView(c, null, results);
        assertEquals("Loves long walks", text(reused, R.id.aboutTxt));
        // The same view is rebound for the other user; its about text must be cleared, not kept
        // from the first user.
        results.getAdapter().getView(1 - c, reused, results);
        assertEquals(quiet[2], text(reused, R.id.profilename));
        assertEquals("", text(reused, R.id.aboutTxt));
        // Rebinding a row asks for no permission again, so the last request is still the same
        // object.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void favouritesAroundMeAndStarProfilesFailOnTheHiddenTablesBeforeTheirList() throws Exception {
        signIn(user("Me"), "Other");
        Class<?>[] screens = {FavouritesActivity.class, AroundMeActivity.class, StarProfilesActivity.class};
        for (Class<?> type : screens) {
            // Each screen is started through failingAt with the method expected to fail and the
            // method that calls it, and the activity it returns is then inspected.
            AppCompatActivity a = failingAt("getNotificationsCount", type.getSimpleName() + ".showNotificationBubble",
                    type.asSubclass(AppCompatActivity.class), new Intent(app, type));
            // onCreate stops before it adds the list fragment, so nothing is fetched.
            assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void favouritesListFollowsAReplyThatBreaksOffPartWay() throws Exception {
        String[] me = user("Me");
        signIn(me, "Other");
        for (String name : new String[]{"Asha", "Bina"}) post(MyUtils.FAVOURITES, MyUtils.favouriteFriend(app, user(name)[0], "FAVOURITE"));
        // The fragment is hosted in a plain FragmentActivity because FavouritesActivity stops
        // before it adds the list.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FavoritiesFragment favs = new FavoritiesFragment();
        // commitNow creates the fragment's view at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favs).commitNow();
        RecyclerView list = (RecyclerView) favs.getView().findViewById(R.id.favoritiesprofileview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        String first = text(row(list, 0), R.id.profilenametxt);
        // The reply's second entry lacks "date": only the first entry, the other friend, is kept.
        JSONObject reply = new JSONObject(post("FavouritesProfileDetails", MyUtils.newFetchProfileDetails(app, me[0])));
        JSONArray two = reply.getJSONArray("featuredProfileList");
        // The entry shown first loses its "date", and the line below swaps the order, so the
        // undated entry comes last in the reply.
        two.getJSONObject(0).remove("date");
        // onResult is called directly with the altered reply. Row 0 now shows the dated entry,
        // which was the other friend.
        favs.onResult(reply.put("featuredProfileList", new JSONArray().put(two.get(1)).put(two.get(0))).toString(), "JBLIEWRH4DFJVB");
        assertNotEquals(first, text(row(list, 0), R.id.profilenametxt));
    }

    @Test
    public void starProfilesStartAgainFromPageOneWhenTheirViewIsRebuilt() throws Exception {
        signIn(user("Me"), "Other");
        // Ten matches fill less than one page.
        for (int i = 0; i < 10; i++) user("Star");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StarProfileFragment stars = new StarProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stars).commitNow();
        waitFor(rows((ListView) stars.getView().findViewById(R.id.starprofileview), 10));
        // As on the way back from the back stack, the view and its empty list are made again.
        host.getSupportFragmentManager().beginTransaction().detach(stars).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(stars).commitNow();
        // Ten rows, not twenty and not none: the rebuilt list is filled again from the first page.
        waitForRequest();
        assertEquals(10, ((ListView) stars.getView().findViewById(R.id.starprofileview)).getAdapter().getCount());
    }

    @Test
    public void recentVisitorsShowWhoViewedMyProfile() throws Exception {
        String[] me = user("Me"), visitor = user("Ravi", "loginViaFacebook", "Yes");
        signIn(me, "Other");
        RecentVisitorsActivity none = start(RecentVisitorsActivity.class, new Intent(app, RecentVisitorsActivity.class));
        // No one has viewed the profile yet, so only the empty-state text is shown.
        waitFor(() -> text(none, R.id.textViewYaarri).startsWith("Nobody viewed your profile yet"));

        signIn(visitor, "Other");
        // The visitor opens my profile while signed in, which is what records the visit.
        MyUtils.fetchProfile(app, me[0]);
        MyUtils.doLogin_Logout(app, "LOGOUT");
        signIn(me, "Other");
        RecentVisitorsActivity a = start(RecentVisitorsActivity.class, new Intent(app, RecentVisitorsActivity.class));
        ListView list = (ListView) a.findViewById(R.id.favoritiesprofileview);
        waitFor(rows(list, 1));
        View first = row(list, 0);
        assertEquals(visitor[2], text(first, R.id.profilenametxt));
        // Each visitor row shows when the visit happened.
        assertTrue(text(first, R.id.dateTimeText).length() > 0);
        list.performItemClick(first, 0, 0);
        JSONObject data = new JSONObject(shadowOf(a).getNextStartedActivity().getStringExtra("data"));
        assertEquals(visitor[0], data.getString("userID"));
        assertEquals("Yes", data.getString("loginViaFacebook"));
        // The profile screen gets the picture under two keys, and both must carry the same value.
        assertEquals(data.getString("profilePic"), data.getString("imageURL"));
        first.findViewById(R.id.message_fav).performClick();
        // For this visitor the message button shows only the not-active warning toast.
        assertEquals("Your friend  is currently not active, so you may experience delay in response", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedUsersListAndUnblock() throws Exception {
        String[] me = user("Me"), her = user("Asha");
        signIn(me, "Other");
        // Blocked as the profile screen's request would (that screen fails before its block button works).
        post("BlockUnblockUser", MyUtils.newBlockUser(app, her[0]));

        // The block was sent from the test itself, so the list must show her on its first load.
        BLockedListActivity a = start(BLockedListActivity.class, new Intent(app, BLockedListActivity.class));
        ListView list = (ListView) a.findViewById(R.id.setting_blockedlist);
        waitFor(rows(list, 1));
        View first = row(list, 0);
        assertEquals(her[2], text(first, R.id.username));
        first.findViewById(R.id.unblockbtn).performClick();
        // Polls the server's settings until her id is gone, which shows the unblock request went
        // through.
        waitFor(() -> !post("MySetting", MyUtils.newFetchSettings(app)).contains(her[0]));
        waitForRequest();
        // The server unblocked her, but removing the row first updates the hidden block table
        // (updateRecordRemoveFromBlock, caught), so the row stays until the list is opened again.
        assertEquals(1, list.getAdapter().getCount());
        // Opened again, the list is read afresh from the server and is empty.
        BLockedListActivity again = start(BLockedListActivity.class, new Intent(app, BLockedListActivity.class));
        waitFor(() -> text(again, R.id.textViewYaarri).startsWith("You have not blocked any contact."));

        // A USER_ID of "0" makes the screen treat the session as over and show the expired-session
        // dialog.
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_ID", "0").commit();
        start(BLockedListActivity.class, new Intent(app, BLockedListActivity.class));
        waitFor(dialogShows("Your session has expired"));
    }

    /**
     * Static and never reset, so sensor timestamps keep rising across calls and tests.
     */
    private static long clock;

    /** Accelerometer readings 0.1 s apart with x = g on top of gravity. */
    private static void shake(SensorManager sm, float g, int readings) {
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < readings; i++) {
            // Each reading adds 0.1 s to clock. x carries the extra force and z holds gravity at
            // 9.8.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{g, 0f, 9.8f}).setTimestamp(clock += 100_000_000L).build());
        }
    }

    @Test
    public void shakeAboveTheThresholdOpensAMatch() throws Exception {
        String[] me = user("Me"), match = user("Match");
        signIn(me, "Other");
        ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class, new Intent(app, ShakeActivity.class));
        SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer has to exist before setup, when the activity looks up the sensor.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeActivity a = c.setup().get();
        // Left and come back to: shaking still works.
        c.pause().stop().restart().start().resume();

        // Eight readings with no extra force, then a second of idle time, must open nothing.
        shake(sm, 0f, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(a).getNextStartedActivity());
        // An x of 15 on each reading is enough to start a match search.
        shake(sm, 15f, 8);
        waitFor(a::isFinishing);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), open.getComponent().getClassName());
        // The profile screen is told it was opened from ShakeActivity, and it gets the matched
        // user's data.
        assertEquals("ShakeActivity", open.getStringExtra("activity"));
        assertEquals(match[0], new JSONObject(open.getStringExtra("data")).getString("userID"));
    }
}

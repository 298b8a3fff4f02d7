/*
 * Drives the My Yaarri screen and its side menu under Robolectric. Each test signs a user in,
 * starts MyYaarriActivity, clicks rows or buttons, and checks the intents started, the stored
 * preferences and the profile the backend now reports. The side-menu test walks the drawer rows in
 * order and expects each to start its screen in a new task. The logout test follows the confirm
 * dialog to a finishing MainActivity. The last test reaches the profile, history, call-history and
 * subscription pages through the pager. settle finishes the drawer's slide, and firstRow reads a
 * history list's first row.
 */
package com.jaldeza.apps.yaarri.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaldeza.apps.yaarri.AroundMeActivity;
import com.jaldeza.apps.yaarri.ContactUsActivity;
import com.jaldeza.apps.yaarri.EditProfileActivity;
import com.jaldeza.apps.yaarri.FavouritesActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.MyYaarriActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.ReferFriendsActivity;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.SettingsActivity;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.CallHistoryFragment;
import com.jaldeza.apps.yaarri.views.MyHistoryFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SideMenuAndMyYaarriTest extends MainTestSupport {

    private MyYaarriActivity myYaarri(Intent intent) {
        // A null intent falls back to a bare launch intent for MyYaarriActivity.
        return start(MyYaarriActivity.class, intent == null ? new Intent(app, MyYaarriActivity.class) : intent);
    }

    @Test
    public void sideMenuRowsOpenTheirScreensAndTheHeaderFollowsTheProfile() throws Exception {
        String[] me = user("Me", "dateOfBirth", "01/01/1990", "city", "Pune");
        signIn(me, "Other");
        // A stale profile is stored first, so the header can be seen showing it before the fresh
        // profile replaces it.
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_DATA",
                "{\"profile\":{\"profilePic\":\"\",\"userName\":\"Old\",\"age\":\"1\",\"location\":\"Nowhere\"}}").commit();
        // Only create and start run here, so the header can be read from stored data before
        // resume. The wait after resume shows the new name arrives later.
        ActivityController<MyYaarriActivity> c = Robolectric.buildActivity(MyYaarriActivity.class).create().start();
        MyYaarriActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old", text(a, R.id.username));
        c.resume().visible();
        waitFor(() -> me[2].equals(text(a, R.id.username)));
        JSONObject profile = new JSONObject(MyUtils.fetchProfile(app, me[0])).getJSONObject("profile");
        // The description is the age from the backend profile, then a comma, then the city given
        // when the user was made.
        assertEquals(profile.getString("age") + ", Pune", text(a, R.id.userdesc));

        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // toggle starts the opening, but the slide only reaches its end once settle has stepped
        // the scroll.
        a.toggle();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView menu = (ListView) a.findViewById(R.id.list);
        // Rows 0 to 6 in order. The null at row 4 is the chat screen, which is checked by its
        // class name as a string.
        Class<?>[] screens = {MainActivity.class, FavouritesActivity.class, ReferFriendsActivity.class, AroundMeActivity.class,
                null, SettingsActivity.class, ContactUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(row(menu, i), i, i);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own launch only.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i] == null ? "com.jaldeza.apps.yaarri.YaarriChatContainer" : screens[i].getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // Clicking rows closes the drawer. Idling two seconds runs the posted work, and settle
        // finishes the slide before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The profile image in the side-menu header opens My Yaarri again.
        a.findViewById(R.id.side_menu_frame).findViewById(R.id.imgProfile).performClick();
        assertEquals(MyYaarriActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutTellsTheServerClearsTheStoredStateAndCloses() throws Exception {
        // Asha supplies a USER_ID after logout has removed Me's, so the final profile fetch can
        // run.
        String[] her = user("Asha"), me = user("Me");
        signIn(me, "Other");
        // isLogin is set true first, and the later check reads it with default true, so passing
        // proves logout wrote false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isLogin", true).commit();
        MyYaarriActivity a = myYaarri(null);
        ListView menu = (ListView) a.findViewById(R.id.list);
        // Row 7, one past the screens checked in the other test, is logout.
        menu.performItemClick(row(menu, 7), 7, 7);
        assertTrue(dialogText().contains("You will be logged out from the device."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the positive button's work completes, so the test waits
        // instead of checking at once.
        waitFor(a::isFinishing);
        assertFalse(app.getSharedPreferences("Yaarri_Preferences", 0).contains("USER_ID"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isLogin", true));
        // STOP_SERVICE goes out as a broadcast and is looked for among every broadcast sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.action.STOP_SERVICE".equals(i.getAction())));
        Intent main = shadowOf(a).getNextStartedActivity();
        // The finish extra makes MainActivity close as soon as it is set up, which the next line
        // checks.
        assertTrue(main.getBooleanExtra("finish", false));
        assertTrue(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_ID", her[0]).commit();
        // The backend's record of Me now reads LOGOUT, so the server was told.
        assertEquals("LOGOUT", new JSONObject(MyUtils.fetchProfile(app, me[0])).getJSONObject("profile").getString("loginStatus"));
    }

    @Test
    public void myYaarriShowsProfileAccountHistoryAndCallHistory() throws Exception {
        // Three interests give the three tags counted in the flow layout below.
        String[] her = user("Asha"), me = user("Me", "about", "hiking and tea", "interest", "Music,Travel,Art");
        signIn(me, "Other");
        // A LIKE poke from Me to Asha gives both history lists a first row starting "You liked"
        // and her name.
        post("Poke", MyUtils.newPokeUser(app, her[0], "LIKE"));
        // FRAGMENT_NAME picks the call-history page, and SHOW_MESSAGE appears as a message dialog
        // on opening.
        MyYaarriActivity a = myYaarri(new Intent(app, MyYaarriActivity.class).putExtra("FRAGMENT_NAME", "callHistoryFragment")
                .putExtra("SHOW_MESSAGE", "Asha tried to call you."));
        assertTrue(messageShown("Asha tried to call you."));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Page 3 is call history. Page 2, selected later, is My History.
        assertEquals(3, pager.getCurrentItem());
        waitFor(() -> text(a, R.id.profileName).equals(me[2]) && firstRow(a, CallHistoryFragment.class).startsWith("You liked " + her[2]));

        // The about text comes back with its first letter capitalised.
        assertEquals("Hiking and tea", text(a, R.id.abouttxt));
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.id_flowlayout)).getChildCount());
        a.findViewById(R.id.playbtncontainer).performClick();
        // The user has no recorded voice, so play shows a prompt instead of starting playback.
        assertTrue(dialogText().contains("You have not recorded your voice yet"));
        a.findViewById(R.id.editbtn).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(2);
        waitFor(() -> firstRow(a, MyHistoryFragment.class).startsWith("You liked " + her[2]));
        // A pager marks its first page visible before adding it; that page loads once its view is made.
        MyHistoryFragment first = MyHistoryFragment.newInstance();
        first.setUserVisibleHint(true);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        // The extra page's list must fill to the single poke row without any pager swipe.
        waitFor(rows((ListView) first.getView().findViewById(R.id.historylist), 1));

        // A user with no plan sees the no-subscription message.
        waitFor(() -> text(a, R.id.subscriptionmsg).startsWith("You have no active subscription"));
        a.findViewById(R.id.upgradepackbtn).performClick();
        Intent plans = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectSubscriptionPlanActivity.class.getName(), plans.getComponent().getClassName());
        // FROM_UPGRADE_PACK "1" marks the plan screen as opened from this button, and My Yaarri
        // finishes behind it.
        assertEquals("1", plans.getStringExtra("FROM_UPGRADE_PACK"));
        assertTrue(a.isFinishing());
    }

    /** Runs the drawer's slide to its end (nothing draws under Robolectric). */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 20 ms give 1.2 s of clock. Each step is followed by computeScroll, so the
        // drawer's position moves to its end.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** The first row of the history list of this My Yaarri page, or "". */
    private static String firstRow(MyYaarriActivity a, Class<? extends Fragment> page) {
        ListView list = (ListView) fragment(a, page).getView().findViewById(R.id.historylist);
        // The empty string covers both a list with no adapter yet and an empty one, so waitFor
        // conditions can call this before the history loads.
        return list.getAdapter() == null || list.getAdapter().isEmpty() ? "" : text(row(list, 0), R.id.historyitemtxt);
    }
}

/*
 * Checks MainActivity's own behaviour once signed in: launch and new-intent extras, the search
 * overlay and its back handling, the tips tabs and offers banners filled from the HomeScreen
 * reply, and the update prompt driven by the backend's version settings. Tests open the activity
 * through MainTestSupport, then drive it through its static view fields, its ViewPagers and new
 * intents. They read results from started activities, dialogs and the text views of each fragment.
 */
package com.jaldeza.apps.yaarri.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.MyYaarriActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.ReferFriendsActivity;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.ShakeActivity;
import com.jaldeza.apps.yaarri.StarProfilesActivity;
import com.jaldeza.apps.yaarri.WebViewActivity;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.DatingTipsFragment;
import com.jaldeza.apps.yaarri.views.HoroscopeFragment;
import com.jaldeza.apps.yaarri.views.LifeStyleFragment;
import com.jaldeza.apps.yaarri.views.LoveTipsFragment;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.jaldeza.apps.yaarri.views.SearchListFragment;
import com.jaldeza.apps.yaarri.views.ShayriFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainTestSupport {

    @Test
    public void mainScreenShowsHomeSearchAndHandlesItsExtras() throws Exception {
        signedIn("Other");
        // The MESSAGE1 extra is shown in a dialog on launch.
        ActivityController<MainActivity> c = openMain(new Intent(app, MainActivity.class).putExtra("MESSAGE1", "Welcome back!"));
        MainActivity m = c.get();
        assertTrue(dialogText().contains("Welcome back!"));

        // searchBtn, viewPagerLayout, search_layout and back_layout are static fields of
        // MainActivity, so they are reached without the activity instance.
        MainActivity.searchBtn.performClick();
        assertNotNull(fragment(m, SearchListFragment.class));
        assertEquals(View.GONE, MainActivity.viewPagerLayout.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.search_layout.getVisibility());
        // Back removes the search fragment and restores the pager layout, rather than leaving the
        // activity.
        m.onBackPressed();
        assertNull(fragment(m, SearchListFragment.class));
        assertEquals(View.VISIBLE, MainActivity.viewPagerLayout.getVisibility());
        assertEquals(View.GONE, MainActivity.search_layout.getVisibility());

        ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
        // With changeTab set to true, the pos extra of a new intent selects that pager page; pos
        // is a string, here 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("changeTab", true).commit();
        c.newIntent(new Intent(app, MainActivity.class).putExtra("pos", "1"));
        assertEquals(1, pager.getCurrentItem());

        // SHOW_MESSAGE together with FRAGMENT_NAME is passed on unchanged to MyYaarriActivity
        // rather than handled here.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("SHOW_MESSAGE", "Someone called you")
                .putExtra("FRAGMENT_NAME", "callHistoryFragment"));
        Intent history = shadowOf(m).getNextStartedActivity();
        assertEquals(MyYaarriActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("Someone called you", history.getStringExtra("SHOW_MESSAGE"));
        assertEquals("callHistoryFragment", history.getStringExtra("FRAGMENT_NAME"));

        // A new intent with finish set to true finishes the running activity.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("finish", true));
        assertTrue(m.isFinishing());
    }

    @Test
    public void tipsTabsShowTheDaysTipsFromTheHomeScreenReply() throws Exception {
        signedIn("Other");
        MainActivity m = openMain(new Intent(app, MainActivity.class)).get();
        // The same page-1 HomeScreen reply is fetched to get the texts each tab should show.
        JSONObject reply = new JSONObject(post("HomeScreen", MyUtils.newFetchHomeScreenData(app, 1, null)));
        ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
        // The tabs sit at pager pages 1 to 5, after home at 0; keys[i] and ids[i] give each tab's
        // reply field and text view, and the last three share one id, which is safe because each
        // lookup searches only that tab's own view.
        Class<?>[] tabs = {HoroscopeFragment.class, LoveTipsFragment.class, DatingTipsFragment.class,
                LifeStyleFragment.class, ShayriFragment.class};
        String[] keys = {"astro", "lovetips", "datingtips", "lifestyle", "shayari"};
        int[] ids = {R.id.astroDescp, R.id.loveTipsDesc, R.id.datingDesc, R.id.datingDesc, R.id.datingDesc};
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i + 1);
            View tab = fragment(m, tabs[i].asSubclass(Fragment.class)).getView();
            assertEquals(reply.getString(keys[i]), ((TextView) tab.findViewById(ids[i])).getText().toString());
            if (i == 0) {
                // The horoscope tab also shows the numerology number, prefixed with Number.
                assertEquals("Number " + reply.getString("num_Number"), ((TextView) tab.findViewById(R.id.numroName)).getText().toString());
            }
        }
        // Back, once the horoscope tab's view was made after the search's, still closes the search.
        MainActivity.searchBtn.performClick();
        assertNotNull(fragment(m, SearchListFragment.class));
        // Moving the pager between opening and closing search checks that back_layout closes the
        // search whatever tab is current.
        pager.setCurrentItem(2);
        MainActivity.back_layout.performClick();
        assertNull(fragment(m, SearchListFragment.class));
        assertEquals(View.GONE, MainActivity.search_layout.getVisibility());
    }

    @Test
    public void offersBannersComeFromTheHomeScreenReplyAndRouteByTheirCode() throws Exception {
        signedIn("Other");
        MainActivity m = openMain(new Intent(app, MainActivity.class)).get();
        ViewPager offers = (ViewPager) m.findViewById(R.id.offersPager);
        // The banner pager is visible from the first reply.
        assertEquals(View.VISIBLE, offers.getVisibility());
        // Once another user is in, the next HomeScreen reply (handed over as HomeFragment does;
        // the home grid itself stops at the hidden tables) also offers that profile.
        String[] her = user("Asha");
        // user() returns the new user's fields with the id at index 0, which is later compared
        // with PROFILE_ID; setHomeScreenData rebuilds the banners from a fresh page-1 reply that
        // now includes that profile.
        m.setHomeScreenData(new JSONObject(MyUtils.fetchHomeScreenData(app, 1)));
        // The stand-in's banners: SHAKE, RFR, STAR, Sub, its offers page, another user's profile.
        String[] screens = {ShakeActivity.class.getName(), ReferFriendsActivity.class.getName(), StarProfilesActivity.class.getName(),
                SelectSubscriptionPlanActivity.class.getName(), WebViewActivity.class.getName(), ProfileViewActivity.class.getName()};
        // There is one pager page per banner, six in all.
        assertEquals(screens.length, offers.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // instantiateItem into a throwaway FrameLayout builds each page's view, so its image
            // can be clicked without scrolling the pager.
            View page = (View) offers.getAdapter().instantiateItem(new FrameLayout(m), i);
            page.findViewById(R.id.iv_Image).performClick();
            Intent next = shadowOf(m).getNextStartedActivity();
            assertEquals(screens[i], next.getComponent().getClassName());
            assertEquals("Banner", next.getStringExtra("OPENED_VIA"));
            // The offers banner opens WebViewActivity with the backend's offers page, and the
            // profile banner carries the new user's id.
            if (i == 4) assertEquals("https://" + MyUtils.BASE_URL + "offers", next.getStringExtra("URL"));
            if (i == 5) assertEquals(her[0], next.getStringExtra("PROFILE_ID"));
        }
    }

    @Test
    public void versionPromptOffersOrRequiresTheUpdate() throws Exception {
        signedIn("Other");
        try {
            // setVersions takes the latest version first and the minimum second, as the two
            // prompts show: when the installed version is below the minimum, the update is
            // required.
            BackendStandIn.setVersions("9.0", "1.0");
            MainActivity m = openMain(new Intent(app, MainActivity.class)).get();
            waitFor(dialogShows("A new version 9.0 of Yaarri is available."));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            // An offered update shows a negative button, and dismissing with it keeps the activity
            // open.
            assertTrue(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(m.isFinishing());

            BackendStandIn.setVersions("9.0", "9.0");
            MainActivity forced = openMain(new Intent(app, MainActivity.class)).get();
            waitFor(dialogShows("Version 9.0 of Yaarri is required."));
            AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
            // A required update hides the negative button; the positive button opens the store
            // page for this package and finishes the activity.
            assertFalse(required.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(forced).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
            assertTrue(forced.isFinishing());
        } finally {
            // Restored in finally so that a failed assertion does not leave the prompt up for
            // later tests that share the backend.
            BackendStandIn.setVersions("1.0", "1.0");
        }
    }
}

/*
 * Checks how HomeFragment handles HomeScreen replies inside a launched MainActivity. It covers
 * paging and refresh updates to the static featureArr, dataList and starArr lists, the empty and
 * retry views after an error reply, and how response codes and account state send the user to a
 * message, the plans screen or an exit. Users and replies come from the backend through
 * MainTestSupport helpers, and replies are passed to onResult directly, with the tag that names
 * their kind.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeGridTest extends MainTestSupport {

    @Test
    public void profileRepliesFillBothListsInStepButBindingARowFailsOnTheHiddenTables() throws Exception {
        signedIn("Other");
        HomeFragment home = fragment(openMain(new Intent(app, MainActivity.class)).get(), HomeFragment.class);
        // Eleven other users fill the first page and spill one onto the second: page 1 holds ten
        // with the last-created user first, and page 2 holds the remaining one.
        String[][] others = new String[11][];
        for (int i = 0; i < others.length; i++) {
            others[i] = user("P" + i);
        }
        // Raw replies for pages 1 and 2 are fetched up front so they can be passed to onResult
        // later, in either order.
        String page1 = post("HomeScreen", MyUtils.newFetchHomeScreenData(app, 1, null));
        String page2 = post("HomeScreen", MyUtils.newFetchHomeScreenData(app, 2, null));

        home.onRefresh();
        failsOnHiddenTables("getRecordExists", "HomeDataAdapter.bindProfileViewHolder", () -> waitFor(() -> false));
        assertEquals(10, HomeFragment.featureArr.size());
        assertEquals(others[10][2], HomeFragment.featureArr.get(0).getUserName());

        // Rows never bind, so the grid never scrolls to ask for a page; the handler takes the
        // replies of paging (appended) and of a refresh (replacing), keeping both lists in step.
        home.onResult(page2, "home_result_load_more");
        // The load-more tag appends, so the page-2 user, others[0], lands at index 10 and dataList
        // grows to 11 with it; the plain home_result tag then replaces both lists with page 1's
        // ten.
        assertEquals(others[0][2], HomeFragment.featureArr.get(10).getUserName());
        assertEquals(11, HomeFragment.dataList.size());
        home.onResult(page1, "home_result");
        assertEquals(10, HomeFragment.featureArr.size());
        assertEquals(10, HomeFragment.dataList.size());
        // Every reply carries the same five stars, which replace those shown.
        assertEquals(5, HomeFragment.starArr.size());
    }

    @Test
    public void withNoOtherUsersTheGridIsEmptyAndAnErrorShowsTheRetryView() throws Exception {
        signedIn("Other");
        MainActivity m = openMain(new Intent(app, MainActivity.class)).get();
        // With no other users the reply is empty, yet the grid stays visible and the placeholder
        // stays hidden; only an error swaps them.
        View grid = m.findViewById(R.id.featuredprofileview), empty = m.findViewById(R.id.placeholderLinearLayout);
        assertTrue(HomeFragment.featureArr.isEmpty());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) m.findViewById(R.id.swipe_refresh_layout_home);
        swipe.setRefreshing(true);
        // An error text with tag -111 stops the refresh spinner, shows a toast, and puts the retry
        // placeholder in place of the grid.
        fragment(m, HomeFragment.class).onResult("com.android.volley.NoConnectionError", "-111");
        assertFalse(swipe.isRefreshing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // Retry hides the placeholder at once and fetches again, and the grid becomes visible only
        // after that reply arrives, hence waitFor.
        m.findViewById(R.id.retryLinearLayout).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeResponseCodesRouteToPlansExitOrMessage() throws Exception {
        signedIn("Other");
        HomeFragment home = fragment(openMain(new Intent(app, MainActivity.class)).get(), HomeFragment.class);
        // ROM00 and 302 each show their responseMessage in a dialog.
        home.onResult("{\"responseCode\":\"ROM00\",\"responseMessage\":\"You are roaming.\"}", "home_result");
        assertTrue(dialogText().contains("You are roaming."));
        home.onResult("{\"responseCode\":\"302\",\"responseMessage\":\"Try later.\"}", "home_result");
        assertTrue(dialogText().contains("Try later."));

        // An unpaid user makes MainActivity finish, open plan selection and set REGISTER_STAGE
        // back to 1.
        signIn(user("Unpaid"), "Other");
        MainActivity plans = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(plans::isFinishing);
        assertEquals(SelectSubscriptionPlanActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, app.getSharedPreferences("Yaarri_Preferences", 0).getInt("REGISTER_STAGE", 0));

        // An unknown USER_ID brings up the session-expired dialog and clears USER_ID; the dialog's
        // positive button starts MainActivity with finish true, and that instance finishes during
        // setup.
        app.getSharedPreferences("Yaarri_Preferences", 0).edit().putString("USER_ID", "no-such-user").commit();
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(dialogShows("Your session has expired."));
        assertFalse(app.getSharedPreferences("Yaarri_Preferences", 0).contains("USER_ID"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent exit = shadowOf(expired).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("finish", false));
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }
}

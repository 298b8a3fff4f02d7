/*
 * Gives the main-screen tests steps they chain together. signedIn makes a user, marks that id paid
 * and signs it in. openMain builds and sets up MainActivity, then blocks until its pager holds six
 * pages. fragment and messageShown read the resulting screen: fragment drains the main looper
 * before searching, so pending fragment transactions are committed, and messageShown scans every
 * dialog shown so far rather than only the latest.
 */
package com.jaldeza.apps.yaarri.mainscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.jaldeza.apps.yaarri.ListsTestSupport;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Main-screen tests on top of the list tests' set-up (emptied backend stand-in, signed-in users,
 * replies on the main looper, the failures of the hidden DBAdapter tables): a paid user and
 * MainActivity once its HomeScreen reply is in.
 */
abstract class MainTestSupport extends ListsTestSupport {

    /** A paid user signed in with this login type; returns {id, mobile, userName}. */
    String[] signedIn(String loginType, String... keyValues) throws Exception {
        String[] me = user("Me", keyValues);
        // markPaid takes only the id, which is index 0 of the triple user returns.
        BackendStandIn.markPaid(me[0]);
        signIn(me, loginType);
        return me;
    }

    /** MainActivity with this intent, once HomeFragment has handed it a HomeScreen reply (the tips tabs are in). */
    ActivityController<MainActivity> openMain(Intent intent) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewpager);
        // The pager reaches six pages only after the HomeScreen reply adds the tips tabs.
        // Returning sooner would leave tests looking at a pager without those tabs.
        waitFor(() -> pager.getAdapter().getCount() == 6);
        return c;
    }

    /**
     * Returns the first attached support fragment of the given type, or null when none is
     * attached. Only the activity's own fragment manager is searched, not child managers.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Idling first runs queued commits, so fragments added by posted transactions are already
        // in the list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** True when some message dialog shown so far (android.app.AlertDialog) says this text. */
    static boolean messageShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so contains never throws. Dialogs
            // of other classes, and AlertDialogs without the text, are passed over.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                return true;
            }
        }
        return false;
    }
}

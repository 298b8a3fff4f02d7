package com.jaldeza.apps.yaarri.mainscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jaldeza.apps.yaarri.ListsTestSupport;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.views.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Main-screen tests: a signed-in, paid user whose home grid has loaded from the backend stand-in.
 */
abstract class MainTestSupport extends ListsTestSupport {

    /** A paid user signed in with this login type; returns {id, mobile, userName}. */
    String[] signedIn(String loginType, String... keyValues) throws Exception {
        String[] me = user("Me", keyValues);
        BackendStandIn.markPaid(me[0]);
        signIn(me, loginType);
        return me;
    }

    /** MainActivity with this intent, once its first HomeScreen page is shown. */
    ActivityController<MainActivity> openMain(Intent intent) throws Exception {
        HomeFragment.featureArr = null;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> HomeFragment.featureArr != null && !HomeFragment.featureArr.isEmpty());
        return c;
    }

    /** True when some message dialog shown so far (android.app.AlertDialog) says this text. */
    static boolean messageShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}

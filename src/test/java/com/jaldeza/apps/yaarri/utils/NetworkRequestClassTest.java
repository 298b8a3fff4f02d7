/*
 * Exercises NetworkRequestClass against the backend that Backend.ensureStarted brings up, posting
 * JSON over HTTPS and checking what reaches the callback. Both post helpers funnel every reply
 * into the shared results list. The second helper clears that list, sends the request, then pumps
 * the Robolectric main looper until a reply lands or 20 seconds pass, so tests read replies only
 * through these helpers.
 */
package com.jaldeza.apps.yaarri.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.android.volley.NetworkDispatcher;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestClassTest {

    /**
     * Each entry is the {text, code} pair handed to a callback; all requests share it, which is
     * why it is cleared before every post.
     */
    private final List<String[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before each test so every post has a backend to reach.
        Backend.ensureStarted();
    }

    private String[] post(Context ctx, String endpoint, boolean showDialog, JSONObject body) throws Exception {
        // Builds a request whose callback appends to results, using the given context, and hands
        // it to the other overload.
        return post(new NetworkRequestClass((text, code) -> results.add(new String[]{text, code}), ctx), endpoint, showDialog, body);
    }

    private String[] post(NetworkRequestClass request, String endpoint, boolean showDialog, JSONObject body) throws Exception {
        results.clear();
        // "my_code" is the code the callback is expected to echo back when the request succeeds.
        request.makeJsonPostRequest("https://" + MyUtils.BASE_URL + endpoint, showDialog, body, "my_code");
        // Replies are delivered on the main looper, which Robolectric only runs when idled, so the
        // loop idles it and sleeps 10 ms between checks; the 20000 ms deadline bounds the wait.
        for (long end = System.currentTimeMillis() + 20000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If nothing arrived before the deadline, results is empty and get(0) throws
        // IndexOutOfBoundsException, failing the test.
        return results.get(0);
    }

    @Test
    public void jsonPostReachesTheStandInOverHttpsAndHidesItsDialogs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showDialog is true here, so a progress dialog is shown; the last assertion checks it was
        // dismissed once the reply came.
        String[] result = post(activity, "Registration", true, new JSONObject().put("mobileNumber", "9876500001"));

        assertEquals("my_code", result[1]);
        assertEquals("0000", new JSONObject(result[0]).getString("responseCode"));
        // Registration also left a four-character OTP recorded for this number.
        assertEquals(4, BackendStandIn.lastOtp("9876500001").length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anErrorReplyComesBackUnderMinus111() throws Exception {
        String[] result = post(Robolectric.buildActivity(Activity.class).setup().get(), "NoSuchEndpoint", false, new JSONObject());

        // An unknown endpoint makes the reply arrive with code -111 in place of my_code.
        assertEquals("-111", result[1]);
    }

    private static long dispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances, which tells whether a
        // second request queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aReceiverThatIsItsOwnContextGetsTheReplyAndPostsShareTheirThreads() throws Exception {
        // The receiver is both the callback and the Context given to the single-argument
        // constructor.
        class Receiver extends ContextWrapper implements VolleyResponse {
            Receiver() { super(RuntimeEnvironment.getApplication()); }
            @Override public void onResult(String text, String code) { results.add(new String[]{text, code}); }
        }
        assertEquals("my_code", post(new NetworkRequestClass(new Receiver()), "Version", false, new JSONObject())[1]);
        long threads = dispatchers();
        post(new NetworkRequestClass(new Receiver()), "Version", false, new JSONObject());
        // Equal counts mean the second request reused the existing dispatcher threads instead of
        // starting a new queue.
        assertEquals(threads, dispatchers());
    }
}

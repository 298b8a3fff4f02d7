/*
 * Tests the swipe card built for the first home-screen profile. openCard runs MainActivity until
 * its home lists are filled, then sets up CardViewActivity at position 0 and keeps that activity
 * and its first SwipeFragItem. The tests then work the card view directly: the love-meter image, a
 * recreate, the like, call, chat and profile buttons and the result that closes the screen, voice
 * playback through MediaPlayerYaarri, and the guest prompt. cards and cardScreen are set by
 * openCard and read afterwards, so openCard must run first in each test.
 */
package com.jaldeza.apps.yaarri.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.MediaPlayerYaarri;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SwipeFragment;
import com.jaldeza.apps.yaarri.fragments.SwipeFragItem;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.views.CardViewActivity;
import com.jaldeza.apps.yaarri.views.HomeFragment;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The card screen can only be opened as far as the hidden tables let it: the home reply fills the
 * lists but binding the grid row fails, and the card screen (opened as a tap on row 0 would) fails
 * when its card resumes. The card's view, built before that, is what these tests use; the main
 * looper is left failing (its next two layout passes fail to add the card again), so only the
 * voice test, which first runs those passes, waits on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeCardsTest extends MainTestSupport {

    /**
     * Set by openCard. Started intents, permission requests and results are read from this
     * activity.
     */
    private CardViewActivity cards;
    private ActivityController<CardViewActivity> cardScreen;

    private SwipeFragItem openCard() {
        // The condition never holds, so waitFor keeps running queued work until the bind failure
        // ends it. By then the home lists, which CardViewActivity reads at pos 0, are filled.
        failsOnHiddenTables("getRecordExists", "HomeDataAdapter.bindProfileViewHolder", () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> false);
        });
        ActivityController<CardViewActivity> c = Robolectric.buildActivity(CardViewActivity.class,
                new Intent(app, CardViewActivity.class).putExtra("pos", 0));
        // The controller and activity are kept even though setup ends in the resume failure; the
        // card's view exists by then.
        failsOnHiddenTables("getRecordExists", "SwipeFragItem.onResume", c::setup);
        cardScreen = c;
        cards = c.get();
        // The card is the first SwipeFragItem; the result is null if the screen added none.
        for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
            if (f instanceof SwipeFragItem) {
                return (SwipeFragItem) f;
            }
        }
        return null;
    }

    private static int image(View card, int id) {
        // Reads which drawable resource the ImageView was given, so meter levels compare as
        // resource ids.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLoveMeterCountsSharedInterests() throws Exception {
        String[] her = user("Asha", "interest", "Music,Travel,Art,Dance");
        signedIn("Other", "interest", "music, travel, food");
        SwipeFragItem item = openCard();
        assertEquals(her[2], text(item.getView(), R.id.profilename));
        // The meter image is love followed by the shared count plus two. Here Asha and Me share
        // music and travel, though Me wrote them in lower case with spaces, so two shared gives
        // love4.
        assertEquals(R.drawable.love4, image(item.getView(), R.id.loveMeterImageView));

        ArrayList<String> theirs = new ArrayList<>(Arrays.asList("Music", "Travel", "Art", "Dance"));
        // Each pair is {shared count, expected image}: 0 gives love2, 1 gives love3 and 3 gives
        // love5.
        int[][] meters = {{0, R.drawable.love2}, {1, R.drawable.love3}, {3, R.drawable.love5}};
        for (int[] m : meters) {
            // mine takes the first m[0] of Asha's interests plus Chess, which she lacks, so
            // exactly m[0] are shared. theirs is passed as a copy, so the original list stays
            // unchanged for the next round.
            ArrayList<String> mine = new ArrayList<>(theirs.subList(0, m[0]));
            mine.add("Chess");
            item.intersetList(mine, new ArrayList<>(theirs));
            assertEquals(m[1], image(item.getView(), R.id.loveMeterImageView));
        }
    }

    @Test
    public void aRecreatedCardScreenBuildsItsCardsOnceAgain() throws Exception {
        user("Asha");
        signedIn("Other");
        openCard();
        // Rotated, the screen builds the cards afresh as on opening, up to the same hidden table.
        failsOnHiddenTables("getRecordExists", "SwipeFragItem.onResume", cardScreen::recreate);
        int swipes = 0;
        for (Fragment f : cardScreen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SwipeFragment) swipes++;
        }
        // Exactly one SwipeFragment must be attached after the rebuild, not one per creation.
        assertEquals(1, swipes);
    }

    @Test
    public void theBuiltCardLikesCallsChatsAndClosesOnABlockedResult() throws Exception {
        String[] her = user("Asha");
        signedIn("Other");
        View card = openCard().getView();
        card.findViewById(R.id.like_unlike_image).performClick();
        // The like reaches the backend asynchronously, so the loop polls Asha's proLike for up to
        // 100 × 50 ms (5 s), then checks it once more.
        for (int i = 0; i < 100 && new JSONObject(MyUtils.fetchProfile(app, her[0])).getJSONObject("profile").getString("proLike").equals("0"); i++) {
            Thread.sleep(50);
        }
        assertEquals("1", new JSONObject(MyUtils.fetchProfile(app, her[0])).getJSONObject("profile").getString("proLike"));

        // Refused for good, the call permission points to the settings screen.
        card.findViewById(R.id.callbtnicon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(cards).getLastRequestedPermission();
        // Answering the recorded request with DENIED leads the screen to show its settings hint.
        cards.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains("Please open settings, go to permissions and allow them."));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Started services are cleared, so getNextStartedService below returns the upload started
        // by this call.
        shadowOf(app).clearStartedServices();
        card.findViewById(R.id.callbtnicon).performClick();
        // With the permission granted, the click goes straight to a tel: intent for Asha's mobile.
        assertEquals("tel:" + her[1], shadowOf(cards).getNextStartedActivity().getDataString());
        Intent telemetry = shadowOf(cards).getNextStartedService();
        assertEquals(BigQueryUploadService.class.getName(), telemetry.getComponent().getClassName());
        assertEquals("SWIPE_CARDS", telemetry.getStringExtra("remarks"));
        card.findViewById(R.id.msgbtnicon).performClick();
        Intent chat = shadowOf(cards).getNextStartedActivity();
        assertTrue(chat.getComponent().getClassName().endsWith("YaarriChatContainer"));
        assertEquals(her[0], chat.getStringExtra("userID"));

        card.findViewById(R.id.view_profile_btn).performClick();
        Intent profile = shadowOf(cards).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(her[0], new JSONObject(profile.getStringExtra("data")).getString("userID"));
        // An OK result naming FEATURED and index 0 leaves HomeFragment.featureArr empty and
        // finishes the card screen.
        shadowOf(cards).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("FROM", "FEATURED").putExtra("INDEX", 0));
        assertTrue(HomeFragment.featureArr.isEmpty());
        assertTrue(cards.isFinishing());
    }

    @Test
    public void theVoiceStreamLoadsOffTheMainThreadAndALoadErrorBringsBackPlay() throws Exception {
        // The URL is built on MyUtils.BASE_URL, so it matches the media info registered for the
        // same data source below.
        String voice = "https://" + MyUtils.BASE_URL + "voice/asha.mp3";
        user("Asha", "voiceURL", voice);
        signedIn("Other");
        // The player learns this source lasts 60000 ms and takes 3000 ms to prepare, which is why
        // the success round idles three seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        View card = openCard().getView();
        // The card's failed resume leaves two layout passes that fail to add it again; then the looper runs.
        for (int i = 0; i < 2; i++) {
            assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The player is taken once and used for both rounds, so both clicks must reach this same
        // instance.
        ShadowMediaPlayer player = shadowOf(MediaPlayerYaarri.getInstance());
        for (boolean fails : new boolean[]{true, false}) {
            card.findViewById(R.id.frameLayoutplay).performClick();
            // Preparation does not finish on the click itself, so the test waits for PREPARING
            // before checking the spinner.
            waitFor(() -> player.getState() == ShadowMediaPlayer.State.PREPARING);
            assertEquals(View.VISIBLE, card.findViewById(R.id.progressBar1).getVisibility());
            if (fails) {
                // An IO error during preparation must reset the player to IDLE, hide the spinner
                // and show Play again, so the second round can start.
                player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                assertEquals("Something went wrong.Please try again.", ShadowToast.getTextOfLatestToast());
                assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
                assertEquals(View.GONE, card.findViewById(R.id.progressBar1).getVisibility());
                assertEquals("Play", text(card, R.id.audio_text));
            } else {
                // Three seconds covers the preparation delay registered above, after which
                // playback runs and the label reads Stop.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertTrue(MediaPlayerYaarri.getInstance().isPlaying());
                assertEquals("Stop", text(card, R.id.audio_text));
            }
        }
    }

    @Test
    public void aGuestGetsTheCreateProfilePromptOnEveryAction() throws Exception {
        user("Asha");
        // A Guest login hides the favourite button, and each remaining action prompts the user to
        // create a profile.
        signedIn("Guest");
        View card = openCard().getView();
        assertEquals(View.GONE, card.findViewById(R.id.favbtnicon).getVisibility());
        for (int id : new int[]{R.id.like_unlike_image, R.id.rateingbtn, R.id.callbtnicon, R.id.msgbtnicon}) {
            // Clearing shown dialogs each round makes messageShown prove that this click, and not
            // an earlier one, raised the prompt.
            ShadowDialog.reset();
            card.findViewById(id).performClick();
            assertTrue(messageShown("Please create your profile to use this feature."));
            // No screen may start for a guest action.
            assertNull(shadowOf(cards).getNextStartedActivity());
        }
    }
}

/*
 * Edge rules of the chat UI, run like ChatJobsTest on ChatTestSupport helpers. They cover marking
 * chats read when opened, select-all deletion, the empty state's route back to MainActivity,
 * denying or auto-accepting roster subscriptions, and notifications for senders outside the
 * roster. Tests seed ChatProvider and RosterProvider rows directly or through live peers. They
 * then drive YaarriChatContainer and inspect adapters, intents, broadcasts, notifications and wake
 * locks.
 */
package org.calrilix.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;

import org.calrilix.androidclient.chat.ChatWindow;
import org.calrilix.androidclient.data.ChatProvider;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.util.StatusMode;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestSupport {

    private static View row(ListView list, int position) {
        // Binds a fresh row view for the position, with no recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void openingAChatMarksItsMessagesRead() {
        message("12@chat.example", 0, "one", 0, 1000);
        message("12@chat.example", 0, "two", 0, 2000);
        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class).setup().get();
        ListView list = home.findViewById(R.id.conversationsOverviewList);
        // Two unread messages make the conversation's count the string 2.
        assertEquals("2", home.getConversations().get(0).getCount());

        list.performItemClick(row(list, 0), 0, 0);
        // Building ChatWindow from the started intent is what marks the messages read; idling then
        // lets the container's list refresh.
        Robolectric.buildActivity(ChatWindow.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, count(ChatProvider.CONTENT_URI, "read = 0"));
        assertEquals("0", home.getConversations().get(0).getCount());
        // Once the count drops to 0 the badge is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.frame_badge).getVisibility());
    }

    @Test
    public void selectAllDeletesEveryChatAndTheEmptyStateLeadsBackToTheMainScreen() {
        message("11@chat.example", 0, "hi", 1, 1000);
        message("12@chat.example", 1, "hello", 1, 2000);
        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class).setup().get();
        home.findViewById(R.id.chat_delete).performClick();
        // Delete with nothing selected only shows this toast.
        assertEquals("Choose a chat to delete...", ShadowToast.getTextOfLatestToast());

        // Select all followed by delete removes every chat; afterwards the empty view is shown and
        // the static deletechatLayout is hidden.
        home.findViewById(R.id.chat_select_all).performClick();
        home.findViewById(R.id.chat_delete).performClick();
        clickDialog(YES);
        assertEquals(0, count(ChatProvider.CONTENT_URI, null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_recent_chat).getVisibility());
        assertEquals(View.GONE, YaarriChatContainer.deletechatLayout.getVisibility());

        final List<String> sent = new ArrayList<>();
        // Listens on the local broadcast sent when leaving the empty state, collecting its
        // COPA_MESSAGE_Main extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra(Conversations.COPA_MESSAGE_Main));
            }
        }, new IntentFilter(Conversations.COPA_RESULT_Main));
        // The start-chat button opens MainActivity with pos 1 and sets the changeTab preference.
        home.findViewById(R.id.buttonstartchat).performClick();
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("pos"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("changeTab", false));
        // Local broadcasts are delivered on the main looper, so it is idled before the extra is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("hi", sent.get(0));
    }

    @Test
    public void aDeniedRequestLeavesNoContact() throws Exception {
        String a = user("Asha"), b = user("Bina");
        signIn(a);
        startService();
        // Bina requests a subscription without accept_all, so Asha's answer decides it.
        Roster binas = Roster.getInstanceFor(peer(b, new CopyOnWriteArrayList<>()));
        binas.createItemAndRequestSubscription(JidCreate.bareFrom(jid(a)), "Asha", null);
        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class).setup().get();
        ((TabLayout) home.findViewById(R.id.chat_tabs)).getTabAt(1).select();
        final ListView list = home.findViewById(R.id.simplecontactslist);
        waitFor(() -> list.getCount() == 1);
        assertEquals(StatusMode.subscribe.ordinal(), home.getContactList().get(0).getUserStatusMode());

        // Answering NO in the accept dialog denies the request.
        list.performItemClick(row(list, 0), 0, 0);
        clickDialog(NO);
        View empty = home.findViewById(R.id.no_chat_contact);
        // Denial leaves Asha's contacts empty, and Bina's entry is no longer pending, with type
        // none.
        waitFor(() -> empty.isShown() && !binas.getEntry(JidCreate.bareFrom(jid(a))).isSubscriptionPending());
        assertEquals(RosterPacket.ItemType.none, binas.getEntry(JidCreate.bareFrom(jid(a))).getType());
    }

    @Test
    public void theAnswerToOurOwnRequestIsAcceptedWithoutAsking() throws Exception {
        String a = user("Asha"), b = user("Bina");
        signIn(a);
        startService();
        Roster binas = Roster.getInstanceFor(peer(b, new CopyOnWriteArrayList<>()));
        binas.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Opened with a bare user id as data, the container forwards to a chat whose data is the
        // full JID and asks Bina for a subscription.
        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class,
                new Intent(app, YaarriChatContainer.class).setData(Uri.parse(b)).putExtra("name", "Bina")).setup().get();
        assertEquals(Uri.parse(jid(b)), shadowOf(home).getNextStartedActivity().getData());
        // Bina's roster holds an entry for Asha once Asha's request has been accepted.
        waitFor(() -> binas.getEntry(JidCreate.bareFrom(jid(a))) != null);
        // Bina's return request must be accepted by Asha's side without any dialog.
        binas.createItemAndRequestSubscription(JidCreate.bareFrom(jid(a)), "Asha", null);

        List<YaarriChatContainer.ContactItem> contacts = home.getContactList();
        waitFor(() -> binas.getEntry(JidCreate.bareFrom(jid(a))).getType() == RosterPacket.ItemType.both
                && contacts.size() == 1 && contacts.get(0).getUserStatusMode() == StatusMode.available.ordinal());
        // The contact's alias comes from the name extra given when opening.
        assertEquals("Bina", contacts.get(0).getUserAliasName());
    }

    @Test
    public void anUnknownSenderGetsOnlyTheHeadsUpNotificationAndTheWakeLockIsReleased() throws Exception {
        String a = user("Asha"), b = user("Bina"), c = user("Chetan");
        signIn(a);
        // Caches Chetan's profile under his bare id; the second row, with id c plus 7, makes sure
        // the lookup matches the whole id and not a prefix.
        ContentValues cached = new ContentValues();
        cached.put("jid", c);
        cached.put("profile_name", "Chetan K");
        cached.put("profile_image", "https://" + com.jaldeza.apps.yaarri.utils.MyUtils.BASE_URL + "getFile/caricature_3.png");
        app.getContentResolver().insert(RosterProvider.PROFILE_IMAGES_URI, cached);
        cached.put("jid", c + "7");
        cached.put("profile_name", "Other");
        app.getContentResolver().insert(RosterProvider.PROFILE_IMAGES_URI, cached);
        startService();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Bina is put in the roster so that only Chetan is unknown.
        ContentValues contact = new ContentValues();
        contact.put("jid", jid(b));
        contact.put("alias", "Bina");
        app.getContentResolver().insert(RosterProvider.CONTENT_URI, contact);
        send(peer(b, new CopyOnWriteArrayList<>()), jid(a), "Hi");
        // Waiting for Bina's notification first keeps the two messages in order.
        waitFor(() -> "New message from Bina".equals(headUpTitle()));
        send(peer(c, new CopyOnWriteArrayList<>()), jid(a), "Hello there");

        // Chetan's notification uses the cached name Chetan K, not the backend name Chetan.
        waitFor(() -> "New message from Chetan K".equals(headUpTitle()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 3 is posted and none with id 4, matching the rule that the
        // unknown sender gets only the heads-up one.
        assertNotNull(shadowOf(notifications).getNotification(3));
        assertNull(shadowOf(notifications).getNotification(4));
        // The most recent wake lock has been released by the time the notifications are shown.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}

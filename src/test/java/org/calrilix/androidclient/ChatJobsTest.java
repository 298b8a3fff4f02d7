/*
 * End-to-end chat scenarios run under Robolectric against live XMPP peers, using helpers inherited
 * from ChatTestSupport to create users, sign in, start the XMPPService, open peer connections and
 * poll with waitFor. Each test drives YaarriChatContainer, ChatWindow, the Contacts fragment or
 * the push service as a user would. It then checks ChatProvider and RosterProvider rows, adapter
 * views, the peer's roster or notifications. Network effects arrive asynchronously, so assertions
 * on them sit inside waitFor conditions instead of plain asserts.
 */
package org.calrilix.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.firebase.MyFireBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.calrilix.androidclient.chat.ChatWindow;
import org.calrilix.androidclient.data.ChatProvider;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.service.XMPPService;
import org.calrilix.androidclient.util.StatusMode;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatTestSupport {

    /**
     * Reads the text of the TextView with the given id inside an adapter row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openChatFromAProfileAndExchangeMessages() throws Exception {
        String a = user("Asha"), b = user("Bina");
        signIn(a);
        startService();
        // Thread-safe list, because Bina's connection records received message bodies off the test
        // thread while waitFor polls it.
        List<String> atB = new CopyOnWriteArrayList<>();
        XMPPTCPConnection bina = peer(b, atB);

        // Launched with a data URI and name extras, the container forwards straight to ChatWindow;
        // the started intent is captured and used to build the chat.
        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class, new Intent(app, YaarriChatContainer.class)
                .setData(Uri.parse(jid(b))).putExtra("name", "Bina").putExtra(ChatWindow.INTENT_EXTRA_USERNAME, jid(b))).setup().get();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatWindow.class.getName(), open.getComponent().getClassName());
        ChatWindow chat = Robolectric.buildActivity(ChatWindow.class, open).setup().get();
        // The chat title comes from the name extra, not from the JID.
        assertEquals("Bina", chat.getTitle().toString());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hello Bina");
        chat.findViewById(R.id.chat_send).performClick();
        // Sending counts as done only once Bina's connection has received the text.
        waitFor(() -> atB.contains("Hello Bina"));

        send(bina, jid(a), "Hi Asha");
        ListView messages = chat.findViewById(R.id.chat_messages);
        // Two rows, the sent message and then the reply, so the reply sits at position 1.
        waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals("Hi Asha", text(messages.getAdapter().getView(1, null, messages), R.id.chat_row_message));
        // With the chat open, the incoming reply is stored already read, and the outgoing message
        // is stored as sent.
        assertEquals(0, count(ChatProvider.CONTENT_URI, "read = 0"));
        assertEquals(0, count(ChatProvider.CONTENT_URI, "sent = 0"));
    }

    @Test
    public void recentChatsShowLastMessageAndBadgeAndDeleteTheSelected() throws Exception {
        // Seeds two conversations: JID 11 with one sticker message, and JID 12 with two later
        // messages, so 12 sorts first.
        message("11@chat.example", 1, ChatWindow.STICKER_URL + "sticker_1.png", 1, 1000);
        message("12@chat.example", 0, "one", 0, 2000);
        message("12@chat.example", 0, "two", 0, 3000);
        // A profile row for JID 12 supplies the display name; the stored bina is shown as Bina.
        ContentValues profile = new ContentValues();
        profile.put("jid", "12");
        profile.put("profile_name", "bina");
        profile.put("profile_image", "");
        app.getContentResolver().insert(RosterProvider.PROFILE_IMAGES_URI, profile);

        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class).setup().get();
        ListView list = home.findViewById(R.id.conversationsOverviewList);
        // One row per JID, newest conversation first.
        assertEquals(2, list.getCount());
        View bina = list.getAdapter().getView(0, null, list), sticker = list.getAdapter().getView(1, null, list);
        assertEquals("Bina", text(bina, R.id.chatUsername));
        assertEquals("two", text(bina, R.id.chatLastMsg));
        // Bina's two unread messages show as 2 with the badge visible; the sticker chat's badge is
        // hidden.
        assertEquals("2", text(bina, R.id.chatNum));
        assertEquals(View.VISIBLE, bina.findViewById(R.id.frame_badge).getVisibility());
        // A message whose text starts with ChatWindow.STICKER_URL is summarised as Sticker.
        assertEquals("Sticker", text(sticker, R.id.chatLastMsg));
        assertEquals(View.GONE, sticker.findViewById(R.id.frame_badge).getVisibility());

        // Clicking the row's chatUserPosition view selects Bina's chat for deletion.
        bina.findViewById(R.id.chatUserPosition).performClick();
        // Scrolling swaps the two row views: each is bound again to the other chat.
        list.getAdapter().getView(1, bina, list);
        // The view now bound to the sticker chat must have attchmentView hidden, so the selection
        // follows the chat and not the recycled view.
        assertEquals(View.GONE, list.getAdapter().getView(0, sticker, list).findViewById(R.id.attchmentView).getVisibility());
        home.findViewById(R.id.chat_delete).performClick();
        // Confirming deletes only the selected chat's rows.
        clickDialog(YES);
        assertEquals(0, count(ChatProvider.CONTENT_URI, "jid = ?", "12@chat.example"));
        assertEquals(1, list.getCount());
        // getIds now holds just the remaining sticker chat's JID.
        assertEquals("11@chat.example", home.getIds().get(0));
    }

    @Test
    public void contactsShowTheRosterAcceptARequestAndDeleteAContact() throws Exception {
        String a = user("Asha"), b = user("Bina");
        signIn(a);
        startService();
        // Bina's side accepts all subscription requests and sends one to Asha, leaving Asha with a
        // pending request.
        Roster binasRoster = Roster.getInstanceFor(peer(b, new CopyOnWriteArrayList<>()));
        binasRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        binasRoster.createItemAndRequestSubscription(JidCreate.bareFrom(jid(a)), "Asha", null);

        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class).setup().get();
        ((TabLayout) home.findViewById(R.id.chat_tabs)).getTabAt(1).select();
        // Tab 1 holds the contacts list.
        final ListView list = home.findViewById(R.id.simplecontactslist);
        final List<YaarriChatContainer.ContactItem> contacts = home.getContactList();
        // Before it is answered, the request shows as a single contact in subscribe mode.
        waitFor(() -> list.getCount() == 1 && contacts.get(0).getUserStatusMode() == StatusMode.subscribe.ordinal());
        View row = list.getAdapter().getView(0, null, list);
        // Tapping the pending contact opens the accept dialog, and YES accepts.
        list.performItemClick(row, 0, 0);
        clickDialog(YES);
        // A one-element array lets the lambda keep Bina's roster entry for Asha.
        final RosterEntry[] asha = new RosterEntry[1];
        // Finished when Asha's contact is available and Bina's roster shows a mutual (both)
        // subscription.
        waitFor(() -> contacts.size() == 1 && contacts.get(0).getUserStatusMode() == StatusMode.available.ordinal()
                && (asha[0] = binasRoster.getEntry(JidCreate.bareFrom(jid(a)))).getType() == RosterPacket.ItemType.both);

        // The context menu needs the long-pressed row, so a menu item is made to return
        // AdapterContextMenuInfo for position 0.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
        // The fragment at index 1 is taken as the Contacts tab.
        Contacts tab = (Contacts) home.getSupportFragmentManager().getFragments().get(1);
        tab.onContextItemSelected(new RoboMenuItem(R.id.delete_contact) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        clickDialog(YES);
        // Deletion empties the list and the RosterProvider table, and drops Bina's subscription to
        // Asha to none.
        waitFor(() -> list.getCount() == 0 && count(RosterProvider.CONTENT_URI, null) == 0
                && binasRoster.getEntry(JidCreate.bareFrom(jid(a))).getType() == RosterPacket.ItemType.none);
    }

    @Test
    public void aMessageFromAnUnknownSenderIsNotifiedWithTheBackendsNameAndPicture() throws Exception {
        // Chetan is registered on the backend with a profilePic that the app can fetch.
        String a = user("Asha"), c = user("Chetan", "profilePic", "https://" + com.jaldeza.apps.yaarri.utils.MyUtils.BASE_URL + "getFile/caricature_2.png");
        signIn(a);
        startService();
        send(peer(c, new CopyOnWriteArrayList<>()), jid(a), "Hello there");
        // Chetan is not in Asha's roster, yet the notification title uses his backend name.
        waitFor(() -> "New message from Chetan".equals(headUpTitle()));
        // The fetched name and picture are cached in PROFILE_IMAGES_URI under the user id c, not
        // under jid(c).
        assertEquals(1, count(RosterProvider.PROFILE_IMAGES_URI, "jid = ? AND profile_name = ? AND profile_image LIKE ?",
                c, "Chetan", "%caricature_2.png"));
        // The message itself is stored unread under the full JID.
        assertEquals(1, count(ChatProvider.CONTENT_URI, "jid = ? AND message = ? AND read = 0", jid(c), "Hello there"));
    }

    @Test
    public void sharedTextGoesToTheContactTapped() {
        ContentValues contact = new ContentValues();
        contact.put("jid", "12@chat.example");
        contact.put("alias", "Bina");
        contact.put("status_mode", StatusMode.available.ordinal());
        // Inserts the roster row directly; no service runs in this test.
        app.getContentResolver().insert(RosterProvider.CONTENT_URI, contact);
        // An ACTION_SEND text/plain intent puts the container into share mode, where the contacts
        // list is shown.
        YaarriChatContainer home = Robolectric.buildActivity(YaarriChatContainer.class, new Intent(Intent.ACTION_SEND)
                .setClass(app, YaarriChatContainer.class).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this")).setup().get();

        ListView list = home.findViewById(R.id.simplecontactslist);
        assertTrue(list.isShown());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking a contact finishes the container and passes the text to ChatWindow as
        // INTENT_EXTRA_MESSAGE.
        assertTrue(home.isFinishing());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("Look at this", open.getStringExtra(ChatWindow.INTENT_EXTRA_MESSAGE));
        ChatWindow chat = Robolectric.buildActivity(ChatWindow.class, open).setup().get();
        chat.findViewById(R.id.chat_send).performClick();
        // With no service started, the shared message is stored with sent = 0.
        assertEquals(1, count(ChatProvider.CONTENT_URI, "jid = ? AND message = ? AND sent = 0", "12@chat.example", "Look at this"));
    }

    @Test
    public void chatPushStartsTheServiceTheWaitingMessageArrivesAndLogoutStopsIt() throws Exception {
        String a = user("Asha"), b = user("Bina");
        signIn(a);
        // The message is sent before Asha's service starts, so it must be delivered once the push
        // brings the service up.
        send(peer(b, new CopyOnWriteArrayList<>()), jid(a), "Are you there?");
        Map<String, String> push = new HashMap<>();
        push.put("notification_code", "11");
        push.put("message", "Are you there?");
        push.put("title", "Yaarri");
        push.put("longDescription", "");
        push.put("userid", b);
        push.put("userName", "Bina");
        push.put("imageIcon", "https://" + com.jaldeza.apps.yaarri.utils.MyUtils.BASE_URL + "getFile/caricature_1.png");
        // Delivering the chat push to the messaging service must start XMPPService.
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(XMPPService.class.getName(), start.getComponent().getClassName());
        // The default given here is true, so the assertion fails unless the intent carries
        // create_account set to false.
        assertFalse(start.getBooleanExtra("create_account", true));
        XMPPService service = startService(start);
        waitFor(() -> count(ChatProvider.CONTENT_URI, "jid = ? AND message = ?", jid(b), "Are you there?") == 1
                && "New message from Bina".equals(headUpTitle()));
        // After this broadcast the service stops itself, once the main looper has run the
        // receiver.
        app.sendBroadcast(new Intent("com.action.STOP_SERVICE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

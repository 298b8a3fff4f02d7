/*
 * Sets up Robolectric chat tests: user registers an account through BackendStandIn.createUser,
 * signIn stores that id in the app's preferences, startService runs XMPPService and waits until it
 * is authenticated, and peer logs in other users as plain XMPP connections that collect the bodies
 * they receive. The service controller and the peer connections are kept in fields so that
 * closeChat, after each test, disconnects the peers, destroys the service and shuts down the chat
 * and roster providers. message and count work on the providers directly, and headUpTitle and
 * clickDialog inspect what the app showed.
 */
package org.calrilix.androidclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;
import com.jaldeza.apps.yaarri.testutil.Backend;
import com.jaldeza.apps.yaarri.testutil.ChatServer;

import org.calrilix.androidclient.data.ChatProvider;
import org.calrilix.androidclient.data.ChatProvider.ChatConstants;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.service.XMPPService;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Chat test set-up: users on the backend stand-in and the chat server, the signed-in user's service. */
public abstract class ChatTestSupport {

    /**
     * Each user call takes the next value, so no two users in one run share a mobile number; the
     * start is 8000000000 shifted by the nanoTime remainder modulo 900000000.
     */
    private static final AtomicLong MOBILES = new AtomicLong(8000000000L + (System.nanoTime() % 900000000L));
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<XMPPTCPConnection> peers = new ArrayList<>();
    private ServiceController<XMPPService> service;

    /** A user registered on the backend stand-in, which also creates the chat account; its id. */
    protected static String user(String name, String... keyValues) {
        Backend.ensureStarted();
        ChatServer.ensureRunning();
        List<String> kv = new ArrayList<>();
        // userName and gender F come first, then the caller's alternating key, value pairs; how a
        // key given twice is treated is up to createUser.
        Collections.addAll(kv, "userName", name, "gender", "F");
        Collections.addAll(kv, keyValues);
        return BackendStandIn.createUser(String.valueOf(MOBILES.incrementAndGet()), kv.toArray(new String[0]));
    }

    protected static String jid(String id) {
        return id + "@chat.example";
    }

    protected void signIn(String id) {
        // commit, unlike apply, writes before returning, so the id is already stored when
        // startService runs next.
        app.getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE).edit().putString("USER_ID", id).commit();
    }

    /** Runs XMPPService as the system would for this start intent, bindable, and waits for the login. */
    protected XMPPService startService(Intent intent) throws Exception {
        // Calls create, then onStartCommand with flags 0 and start id 0; the controller is kept so
        // closeChat can destroy the service.
        service = Robolectric.buildService(XMPPService.class, intent).create().startCommand(0, 0);
        final XMPPService s = service.get();
        // Makes bindService for XMPPService's component hand back this same instance's binder, the
        // one onBind returns for this intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class), s.onBind(intent));
        // Fails the test after 20 seconds if the login never completes.
        waitFor(s::isAuthenticated);
        return s;
    }

    protected XMPPService startService() throws Exception {
        return startService(new Intent(app, XMPPService.class).setAction(XMPPService.ACTION));
    }

    /** Another user's chat client; its incoming message bodies go to inbox. */
    protected XMPPTCPConnection peer(String id, final List<String> inbox) throws Exception {
        XMPPTCPConnection c = ChatServer.login(id);
        peers.add(c);
        // The listener runs on Smack's threads, so inbox is filled off the test thread; messages
        // without a body are skipped.
        c.addAsyncStanzaListener(s -> {
            if (((Message) s).getBody() != null) inbox.add(((Message) s).getBody());
        }, stanza -> stanza instanceof Message);
        return c;
    }

    /**
     * to must be a bare JID such as jid(id); the message is sent with type chat.
     */
    protected static void send(XMPPTCPConnection from, String to, String body) throws Exception {
        from.sendStanza(from.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(to))
                .ofType(Message.Type.chat).setBody(body).build());
    }

    @After
    public void closeChat() {
        for (XMPPTCPConnection c : peers) c.disconnect();
        if (service != null) service.destroy();
        // Shuts down the local ChatProvider and RosterProvider instances so each one releases its
        // resources at the end of the test.
        for (Uri uri : new Uri[]{ChatProvider.CONTENT_URI, RosterProvider.CONTENT_URI}) {
            try (ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(uri)) {
                provider.getLocalContentProvider().shutdown();
            }
        }
    }

    /**
     * Writes one chat row straight into ChatProvider without going through the service; fromMe and
     * read are stored as given.
     */
    protected void message(String jid, int fromMe, String text, int read, long date) {
        ContentValues cv = new ContentValues();
        cv.put(ChatConstants.JID, jid);
        cv.put(ChatConstants.FROM_ME, fromMe);
        cv.put(ChatConstants.MESSAGE, text);
        cv.put(ChatConstants.READ, read);
        cv.put(ChatConstants.DATE, date);
        app.getContentResolver().insert(ChatProvider.CONTENT_URI, cv);
    }

    protected int count(Uri uri, String selection, String... args) {
        // Queries all columns with no sort order; the cursor is closed even if getCount throws.
        Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Title of the heads-up chat notification, or null. */
    protected String headUpTitle() {
        // Reads the notification posted with tag HeadUp and id 0 from Robolectric's record of the
        // notification manager.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("HeadUp", 0);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * The latest dialog must be a support AlertDialog; idling the main looper then runs what the
     * click posted.
     */
    protected static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;

    /** Runs the main looper until done is true (chat and backend replies come from other threads). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round advances the main looper's clock by 10 ms and runs the tasks that fall due,
        // checks done, then sleeps 20 ms of real time for other threads; after 20 seconds of wall
        // time, fail throws an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (Boolean.TRUE.equals(done.call())) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

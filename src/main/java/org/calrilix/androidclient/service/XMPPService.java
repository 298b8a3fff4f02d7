/*
 * Keeps the chat connection and links it to the two providers. A single worker thread runs login,
 * sends, roster requests and the final disconnect in the order they were queued, so a task queued
 * after connect sees the login's result. Provider writes, subscribeRequests, connecting and
 * notifications stay on the main thread; Smack's listeners post their work there. connect logs in
 * and then posts syncRoster and sendUnsent, roster and presence events post syncRoster, and every
 * ChatProvider change calls sendUnsent. connection is set only after a successful login and
 * cleared on destroy.
 */
package org.calrilix.androidclient.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaldeza.apps.yaarri.utils.MyUtils;

import org.calrilix.androidclient.CalrilixApplication;
import org.calrilix.androidclient.data.ChatProvider;
import org.calrilix.androidclient.data.ChatProvider.ChatConstants;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.data.RosterProvider.RosterConstants;
import org.calrilix.androidclient.util.StatusMode;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat connection. It logs in to the chat server as the signed-in user: JID
 * "<USER_ID>@chat.example", password the rosterId the backend handed out (Yaarri_Preferences
 * ROSTER_ID, which the backend sets to the user id, so USER_ID stands in where no ROSTER_ID was
 * stored). The server is the setting "yaarri.chat" ("host:port", default "localhost:5222").
 * It keeps the roster and presence in RosterProvider, stores incoming messages in ChatProvider,
 * sends the outgoing ones written there (SENT = 0) and notifies through GenericService. Network
 * work runs on one worker thread, provider writes and notifications on the main thread.
 */
public class XMPPService extends GenericService {

    public static final String ACTION = "org.calrilix.androidclient.XMPPSERVICE";
    public static final String ACTION_STOP = "com.action.STOP_SERVICE";
    public static final String DOMAIN = "chat.example";
    /**
     * Read once from a JVM system property at class load, as "host:port".
     */
    private static final String SERVER = System.getProperty("yaarri.chat", "localhost:5222");

    /**
     * One thread serialises all network work, so tasks run in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Bare JIDs that asked to see our presence and wait for an answer (main thread). */
    private final Set<String> subscribeRequests = new LinkedHashSet<>();
    /**
     * volatile because the worker writes it while the main thread and Smack's listener threads
     * read it.
     */
    private volatile XMPPTCPConnection connection;
    /**
     * Main thread only; it stops a second login from being queued while one is running.
     */
    private boolean connecting;
    private String openChat;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        // Any ACTION_STOP broadcast stops the service; onDestroy then closes the connection.
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    /**
     * With the main handler, onChange runs on the main thread, where sendUnsent reads the
     * provider.
     */
    private final ContentObserver outgoing = new ContentObserver(main) {
        @Override
        public void onChange(boolean selfChange) {
            sendUnsent();
        }
    };

    public class LocalBinder extends Binder {
        public XMPPService getService() {
            return XMPPService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP));
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, false, outgoing);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The settings are reread on every start, so ownPresence uses the current status.
        mConfig = CalrilixApplication.getConfig(this);
        // A sticky restart delivers a null intent, which means no account creation.
        connect(intent != null && intent.getBooleanExtra("create_account", false));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; each returns this same service.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        getContentResolver().unregisterContentObserver(outgoing);
        // Queued after a login still running, so that connection is closed too.
        worker.execute(new Runnable() {
            public void run() {
                // The field is cleared before disconnecting, so isAuthenticated reports false from
                // then on.
                XMPPTCPConnection c = connection;
                connection = null;
                if (c != null) c.disconnect();
            }
        });
        // shutdown lets the queued tasks, this disconnect included, finish but accepts no new
        // ones.
        worker.shutdown();
        super.onDestroy();
    }

    public boolean isAuthenticated() {
        XMPPTCPConnection c = connection;
        return c != null && c.isAuthenticated();
    }

    private void connect(final boolean createAccount) {
        // Repeated starts while a login is queued or done do nothing.
        if (connecting || isAuthenticated()) return;
        final String user = MyUtils.getUserid(this);
        // An empty user id means nobody is signed in, so the service stops itself.
        if (user.length() == 0) {
            logInfo("no signed-in user, no chat");
            stopSelf();
            return;
        }
        // The password falls back to the user id when ROSTER_ID was never stored.
        final String password = getSharedPreferences("Yaarri_Preferences", MODE_PRIVATE).getString("ROSTER_ID", user);
        connecting = true;
        worker.execute(new Runnable() {
            public void run() {
                XMPPTCPConnection c = null;
                try {
                    // "localhost:5222" splits into host "localhost" and port 5222; a value without
                    // a colon or a number throws and ends as a failed login below.
                    String[] hostPort = SERVER.split(":");
                    c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                            .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(hostPort[0]))
                            .setPort(Integer.parseInt(hostPort[1])).setResource("calrilix")
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                            .setSendPresence(false).build());
                    c.connect();
                    // Account creation runs before login; an error reply, such as an existing
                    // account, is logged and login continues.
                    if (createAccount) {
                        AccountManager accounts = AccountManager.getInstance(c);
                        accounts.sensitiveOperationOverInsecureConnection(true);
                        try {
                            accounts.createAccount(Localpart.from(user), password);
                        } catch (XMPPException.XMPPErrorException exists) {
                            logInfo("chat account exists: " + exists.getMessage());
                        }
                    }
                    Roster roster = Roster.getInstanceFor(c);
                    // Manual mode stops Smack from answering subscription requests itself, so they
                    // reach subscribeListener.
                    roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
                    // Listeners are attached before login so nothing that arrives right after it
                    // is missed.
                    roster.addRosterListener(rosterListener);
                    c.addAsyncStanzaListener(subscribeListener, PresenceTypeFilter.SUBSCRIBE);
                    // Only normal or chat messages with a body are stored.
                    c.addAsyncStanzaListener(messageListener,
                            new AndFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageWithBodiesFilter.INSTANCE));
                    c.login(user, password);
                    // Published only after login, so connection is null or logged in while the
                    // login runs.
                    connection = c;
                    c.sendStanza(ownPresence(c));
                } catch (Exception e) {
                    logError("chat login failed: " + e);
                    // On any failure connection stays null and the half-open connection is closed.
                    if (c != null) c.disconnect();
                }
                // Posted on success and failure alike, so connecting is always cleared; syncRoster
                // and sendUnsent return at once when there is no login.
                main.post(new Runnable() {
                    public void run() {
                        connecting = false;
                        syncRoster();
                        sendUnsent();
                    }
                });
            }
        });
    }

    private Presence ownPresence(XMPPTCPConnection c) {
        StatusMode mode;
        try {
            // A stored name that is not a StatusMode falls back to available.
            mode = StatusMode.valueOf(mConfig.statusMode);
        } catch (IllegalArgumentException e) {
            mode = StatusMode.available;
        }
        // Offline is sent as an unavailable presence, with no mode or status text.
        if (mode == StatusMode.offline)
            return c.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.unavailable).build();
        // Each StatusMode maps to the Presence.Mode of the same name; anything else becomes
        // available.
        Presence.Mode m = mode == StatusMode.away ? Presence.Mode.away : mode == StatusMode.xa ? Presence.Mode.xa
                : mode == StatusMode.dnd ? Presence.Mode.dnd : mode == StatusMode.chat ? Presence.Mode.chat : Presence.Mode.available;
        return c.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.available).setMode(m)
                .setStatus(mConfig.statusMessage).build();
    }

    private static StatusMode statusOf(Presence p) {
        // A contact with no presence or an unavailable one counts as offline.
        if (p == null || !p.isAvailable()) return StatusMode.offline;
        switch (p.getMode()) {
            case away: return StatusMode.away;
            case xa: return StatusMode.xa;
            case dnd: return StatusMode.dnd;
            case chat: return StatusMode.chat;
            default: return StatusMode.available;
        }
    }

    /**
     * Every roster or presence event rebuilds the whole table on the main thread.
     */
    private final RosterListener rosterListener = new RosterListener() {
        public void entriesAdded(Collection<Jid> addresses) {
            postSync();
        }

        public void entriesUpdated(Collection<Jid> addresses) {
            postSync();
        }

        public void entriesDeleted(Collection<Jid> addresses) {
            postSync();
        }

        public void presenceChanged(Presence presence) {
            postSync();
        }
    };

    private void postSync() {
        main.post(new Runnable() {
            public void run() {
                syncRoster();
            }
        });
    }

    /** A subscription request: answered at once for a contact we asked first, else kept for the user. */
    private final StanzaListener subscribeListener = new StanzaListener() {
        public void processStanza(Stanza stanza) {
            // The bare JID merges all of the sender's resources into one request.
            final BareJid from = stanza.getFrom().asBareJid();
            final XMPPTCPConnection c = connection;
            // A sender already in the roster is one we asked first, so the answer is queued at
            // once and no request is kept.
            if (c != null && Roster.getInstanceFor(c).getEntry(from) != null) {
                answer(from.toString(), Presence.Type.subscribed);
                return;
            }
            main.post(new Runnable() {
                public void run() {
                    // The set ignores a repeated request; syncRoster shows the sender as a
                    // subscribe row.
                    subscribeRequests.add(from.toString());
                    syncRoster();
                }
            });
        }
    };

    private final StanzaListener messageListener = new StanzaListener() {
        public void processStanza(Stanza stanza) {
            final Message message = (Message) stanza;
            // The bare JID groups every resource of the sender into one chat.
            final String jid = message.getFrom().asBareJid().toString();
            main.post(new Runnable() {
                public void run() {
                    ContentValues cv = new ContentValues();
                    cv.put(ChatConstants.DATE, System.currentTimeMillis());
                    cv.put(ChatConstants.JID, jid);
                    cv.put(ChatConstants.FROM_ME, ChatConstants.INCOMING);
                    // The body is stored as it arrived, dated when it was received, and shown
                    // unescaped by ChatWindow.
                    cv.put(ChatConstants.MESSAGE, message.getBody());
                    cv.put(ChatConstants.READ, 0);
                    getContentResolver().insert(ChatProvider.CONTENT_URI, cv);
                    // An unknown sender goes by the JID, for which GenericService fetches the
                    // name and picture from the backend.
                    String alias = aliasOf(jid);
                    // openChat is read on the main thread, the same thread ChatWindow calls
                    // setOpenChat from.
                    notifyClient(jid, alias == null ? jid : alias, message.getBody(), !jid.equals(openChat), false, false);
                }
            });
        }
    };

    /** The roster alias of a bare JID, or null if it is not a contact with an alias. */
    private String aliasOf(String jid) {
        Cursor c = getContentResolver().query(RosterProvider.CONTENT_URI, new String[]{RosterConstants.ALIAS},
                RosterConstants.JID + " = ?", new String[]{jid}, null);
        try {
            // An empty alias counts as none, the same as null or a JID that is not in the roster.
            return c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0 ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Writes the server's roster and the open subscription requests to RosterProvider; offline, keeps the last. */
    private void syncRoster() {
        XMPPTCPConnection c = connection;
        // Without a login the table keeps what was last written.
        if (c == null || !c.isAuthenticated()) return;
        List<ContentValues> rows = new ArrayList<>();
        // Example: requests {a, b} with a already in the roster gives a its entry's name with
        // status subscribe, and b a row of its own; subscribeRequests itself is left unchanged.
        Set<String> requests = new LinkedHashSet<>(subscribeRequests);
        Roster roster = Roster.getInstanceFor(c);
        for (RosterEntry e : roster.getEntries()) {
            String jid = e.getJid().toString();
            // A pending request wins over presence for a contact's status.
            StatusMode mode = requests.remove(jid) ? StatusMode.subscribe : statusOf(roster.getPresence(e.getJid()));
            rows.add(row(jid, e.getName(), mode));
        }
        for (String jid : requests) rows.add(row(jid, null, StatusMode.subscribe));
        // The table is rebuilt whole, so a contact missing from both the roster and the requests
        // disappears.
        getContentResolver().delete(RosterProvider.CONTENT_URI, null, null);
        for (ContentValues row : rows) getContentResolver().insert(RosterProvider.CONTENT_URI, row);
    }

    private static ContentValues row(String jid, String alias, StatusMode mode) {
        ContentValues cv = new ContentValues();
        cv.put(RosterConstants.JID, jid);
        cv.put(RosterConstants.ALIAS, alias == null || alias.length() == 0 ? jid.split("@")[0] : alias);
        // The ordinal is stored, so reordering StatusMode changes how stored rows read.
        cv.put(RosterConstants.STATUS_MODE, mode.ordinal());
        return cv;
    }

    /** Sends the messages written to ChatProvider and not sent yet. */
    private void sendUnsent() {
        final XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) return;
        final List<String[]> out = new ArrayList<>();
        // Ordered by _id, so messages go out in the order they were written.
        Cursor cur = getContentResolver().query(ChatProvider.CONTENT_URI,
                new String[]{ChatConstants._ID, ChatConstants.JID, ChatConstants.MESSAGE}, ChatConstants.SENT + " = 0", null, ChatConstants._ID);
        while (cur.moveToNext()) out.add(new String[]{cur.getString(0), cur.getString(1), cur.getString(2)});
        cur.close();
        // Rows are marked sent on the main thread before the worker sends them, so the observer
        // call these updates trigger, or a new insert, never picks the same row twice.
        for (String[] m : out) markSent(m[0], 1);
        worker.execute(new Runnable() {
            public void run() {
                for (final String[] m : out) {
                    try {
                        c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(m[1]))
                                .ofType(Message.Type.chat).setBody(m[2]).build());
                    } catch (SmackException.NotConnectedException e) {
                        // When the connection is gone the row goes back to SENT = 0 and is sent by
                        // a later sendUnsent; any other error leaves it marked sent.
                        main.post(new Runnable() {
                            public void run() {
                                markSent(m[0], 0);
                            }
                        });
                    } catch (Exception e) {
                        logError("message not sent: " + e);
                    }
                }
            }
        });
    }

    private void markSent(String id, int sent) {
        ContentValues cv = new ContentValues();
        cv.put(ChatConstants.SENT, sent);
        // Matches exactly one row by its _id.
        getContentResolver().update(ChatProvider.CONTENT_URI, cv, ChatConstants._ID + " = ?", new String[]{id});
    }

    /** The chat shown on screen, whose messages need no notification; null for none. */
    public void setOpenChat(String jid) {
        // A plain field, written by ChatWindow on the main thread and read in messageListener's
        // main-thread task.
        openChat = jid;
    }

    /** Adds a contact and asks to see their presence. */
    public void addRosterItem(final String jid, final String alias) {
        onConnection(new Task() {
            public void run(XMPPTCPConnection c) throws Exception {
                // Adds the contact under the alias and sends a subscription request to it.
                Roster.getInstanceFor(c).createItemAndRequestSubscription(JidCreate.bareFrom(jid), alias, null);
            }
        });
    }

    /** Removes a contact; the caller removes its RosterProvider row. */
    public void removeRosterItem(final String jid) {
        // The pending request is dropped at once; the roster removal is queued behind any running
        // login.
        subscribeRequests.remove(jid);
        onConnection(new Task() {
            public void run(XMPPTCPConnection c) throws Exception {
                Roster roster = Roster.getInstanceFor(c);
                RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
                if (entry != null) roster.removeEntry(entry);
            }
        });
    }

    /** Accepts a subscription request and asks for the contact's presence in turn. */
    public void acceptSubscription(final String jid) {
        // Read before the request is dropped: for a requester the stored alias is the JID's local
        // part, which then names the new contact.
        final String alias = aliasOf(jid);
        subscribeRequests.remove(jid);
        // The answer and the roster addition are queued in that order on the worker.
        answer(jid, Presence.Type.subscribed);
        addRosterItem(jid, alias);
    }

    public void denySubscription(String jid) {
        subscribeRequests.remove(jid);
        answer(jid, Presence.Type.unsubscribed);
        // Resyncing at once removes the request's row from RosterProvider.
        syncRoster();
    }

    private void answer(final String jid, final Presence.Type type) {
        onConnection(new Task() {
            public void run(XMPPTCPConnection c) throws Exception {
                c.sendStanza(c.getStanzaFactory().buildPresenceStanza().ofType(type).to(JidCreate.bareFrom(jid)).build());
            }
        });
    }

    /**
     * Work that needs a logged-in connection, run on the worker by onConnection.
     */
    private interface Task {
        void run(XMPPTCPConnection c) throws Exception;
    }

    /** Runs a task on the worker once the login queued before it is done. */
    private void onConnection(final Task task) {
        worker.execute(new Runnable() {
            public void run() {
                XMPPTCPConnection c = connection;
                try {
                    // A task queued without a login fails here, is logged and is not retried.
                    if (c == null || !c.isAuthenticated()) throw new SmackException.NotLoggedInException();
                    task.run(c);
                } catch (Exception e) {
                    logError("chat request failed: " + e);
                }
            }
        });
    }
}

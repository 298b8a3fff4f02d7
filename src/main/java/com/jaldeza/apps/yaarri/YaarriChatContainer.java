/*
 * Keeps three in-memory lists that mirror local providers: recent chats and their JIDs from
 * ChatProvider, and contacts from RosterProvider. loadAllChats and loadContacts refill them, and
 * the getters hand them to the two tab fragments. onCreate loads both lists before anything reads
 * them and adds both fragments with commitNow. Only then does it register content observers, which
 * reload a list or ask a fragment to refresh whenever a provider changes. Calls to XMPPService go
 * through withService, which queues them in pending until the binding arrives. The dialogs for
 * subscriptions, contact removal and chat deletion change the providers and the service, then tell
 * the fragment to refresh.
 */
package com.jaldeza.apps.yaarri;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.calrilix.androidclient.Contacts;
import org.calrilix.androidclient.Conversations;
import org.calrilix.androidclient.chat.ChatWindow;
import org.calrilix.androidclient.data.ChatProvider;
import org.calrilix.androidclient.data.ChatProvider.ChatConstants;
import org.calrilix.androidclient.data.RosterProvider;
import org.calrilix.androidclient.data.RosterProvider.RosterConstants;
import org.calrilix.androidclient.service.XMPPService;
import org.calrilix.androidclient.util.StatusMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat home: the tabs "Recent chats" (Conversations) and "Contacts", over the lists this
 * activity keeps (the same list objects, refilled in place). It opens the chat for a JID given as
 * data or as ChatWindow.INTENT_EXTRA_USERNAME (a bare user id gets the chat domain), also from
 * chat notifications (FROM_CHAT_NOTIFICATION), and is the ACTION_SEND target: a contact tapped
 * then gets the shared text. Roster changes go through XMPPService, bound here.
 */
public class YaarriChatContainer extends AppCompatActivity {

    /** The select-all and delete bar over the recent chats. */
    public static View deletechatLayout;

    /**
     * Recent chats, newest first; index i matches index i of ids because both are filled from one
     * map in the same order. The getters hand out this very object, so holders see each refill
     * without asking again.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    /**
     * JIDs of the recent chats; onCreate checks membership here to decide whether the
     * Conversations fragment gets an "id" argument.
     */
    private final List<String> ids = new ArrayList<>();
    /**
     * Roster rows ordered by alias; aliasOf and checkRosterEntry scan it, so it is empty until
     * loadContacts has run.
     */
    private final List<ContactItem> contacts = new ArrayList<>();
    /**
     * Set by a fragment through setFragmentRefreshListener; the select-all box and the delete
     * button do nothing while it is null.
     */
    private FragmentRefreshListener fragmentRefreshListener;
    private Conversations conversationsFragment;
    private Contacts contactsFragment;
    private TabLayout tabs;
    /**
     * The "name" extra of the launching intent, used by nameOf as the last fallback before the
     * bare user part of a JID.
     */
    private String chatName;
    /**
     * Null until the binding arrives and again after a disconnect; only withService and the
     * connection read it.
     */
    private XMPPService service;
    /**
     * Service calls made while service is null; they run in the order they were queued once
     * onServiceConnected fires.
     */
    private final List<ServiceTask> pending = new ArrayList<>();

    public interface FragmentRefreshListener {
        void onRefresh(String value);

        void deleteRecord();
    }

    /** One recent chat: its last message (Java-escaped) and the count of unread messages. */
    public static class Conversation {
        private final String jId, userName, profileImage, message;
        private int unread;

        Conversation(String jId, String userName, String profileImage, String message) {
            this.jId = jId;
            this.userName = userName;
            this.profileImage = profileImage;
            this.message = message;
        }

        public String getjId() {
            return jId;
        }

        public String getUserName() {
            return userName;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getCount() {
            return String.valueOf(unread);
        }

        public String getMessage() {
            return message;
        }
    }

    /** One roster contact; the status mode is a StatusMode ordinal. */
    public static class ContactItem {
        private final String userJID, userAliasName, profileImage;
        private final int userStatusMode;

        ContactItem(String userJID, String userAliasName, String profileImage, int userStatusMode) {
            this.userJID = userJID;
            this.userAliasName = userAliasName;
            this.profileImage = profileImage;
            this.userStatusMode = userStatusMode;
        }

        public String getUserJID() {
            return userJID;
        }

        public String getUserAliasName() {
            return userAliasName;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public int getUserStatusMode() {
            return userStatusMode;
        }
    }

    /**
     * One deferred call on the bound service, so callers need not care whether the binding is
     * ready yet.
     */
    private interface ServiceTask {
        void run(XMPPService s);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another type leaves service null and pending untouched, so queued tasks
            // keep waiting.
            if (!(binder instanceof XMPPService.LocalBinder)) return;
            service = ((XMPPService.LocalBinder) binder).getService();
            // Drained only after service is set, so tasks queued from now on run at once instead
            // of joining this list.
            for (ServiceTask t : pending) t.run(service);
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later withService calls queue again until the system reconnects.
            service = null;
        }
    };

    /**
     * Its Handler is made on the thread that builds the activity, so onChange runs there and may
     * touch views and the lists.
     */
    private final ContentObserver chatsChanged = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // A fragment with a view refreshes itself; otherwise the lists are refilled here so
            // they are current when that fragment is shown.
            if (conversationsFragment.getView() != null) conversationsFragment.updateChatList();
            else loadAllChats();
        }
    };

    private final ContentObserver rosterChanged = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Refilled first so that syncContactList reads the new roster.
            loadContacts();
            if (contactsFragment.getView() != null) contactsFragment.syncContactList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_home);
        // Assigned before loadAllChats, which sets its visibility; tabs is still null then, so the
        // bar counts as being on the recent tab.
        deletechatLayout = findViewById(R.id.deletechatLayout);
        ((CheckBox) findViewById(R.id.chat_select_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fragmentRefreshListener != null) fragmentRefreshListener.onRefresh(isChecked ? "checked" : "unchecked");
            }
        });
        findViewById(R.id.chat_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentRefreshListener != null) fragmentRefreshListener.deleteRecord();
            }
        });
        // Both lists must be filled before the JID checks below read ids and contacts.
        loadAllChats();
        loadContacts();

        Intent intent = getIntent();
        chatName = intent.getStringExtra("name");
        String jid = intent.getDataString();
        // JID sources in priority order: the intent data, then ChatWindow.INTENT_EXTRA_USERNAME,
        // then the "userID" extra.
        if (jid == null) jid = intent.getStringExtra(ChatWindow.INTENT_EXTRA_USERNAME);
        if (jid == null && intent.getStringExtra("userID") != null) jid = intent.getStringExtra("userID");
        // A bare user id gets the chat domain, e.g. "12345" becomes "12345@" plus
        // XMPPService.DOMAIN; a value that already holds "@" is kept.
        if (jid != null && !jid.contains("@")) jid = jid + "@" + XMPPService.DOMAIN;

        Bundle args = new Bundle();
        // A JID that already has a chat goes to the Conversations fragment as "id", unless the
        // intent comes from a notification; this activity then does not open that JID itself
        // below.
        if (jid != null && ids.contains(jid) && !intent.getBooleanExtra("FROM_CHAT_NOTIFICATION", false))
            args.putString("id", jid);
        conversationsFragment = new Conversations();
        conversationsFragment.setArguments(args);
        contactsFragment = new Contacts();
        // Both fragments share one container, with Contacts hidden; commitNow attaches them at
        // once, before the observers that call into them are registered.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.chat_fragments, conversationsFragment)
                .add(R.id.chat_fragments, contactsFragment).hide(contactsFragment).commitNow();

        tabs = (TabLayout) findViewById(R.id.chat_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.chat_tab_recent));
        tabs.addTab(tabs.newTab().setText(R.string.chat_tab_contacts));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the recent chats tab and 1 is the contacts tab; the other fragment
                // is hidden, not removed, so its state stays.
                boolean recent = tab.getPosition() == 0;
                Fragment shown = recent ? conversationsFragment : contactsFragment;
                Fragment hidden = recent ? contactsFragment : conversationsFragment;
                getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commitNow();
                // The delete bar shows only on the recent tab, and only when there is a chat to
                // delete.
                deletechatLayout.setVisibility(recent && !conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first added tab is already selected, so selecting tab 1 here fires the listener
        // above and shows Contacts.
        if (Intent.ACTION_SEND.equals(intent.getAction())) tabs.getTabAt(1).select();

        Intent xmpp = new Intent(this, XMPPService.class).setAction(XMPPService.ACTION);
        // Started as well as bound, so the service keeps running after onDestroy unbinds it.
        startService(xmpp);
        bindService(xmpp, connection, Context.BIND_AUTO_CREATE);
        // Registered after the fragments exist, since both observers call into them.
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, false, chatsChanged);
        getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, false, rosterChanged);

        // Runs only when no "id" was handed to the fragment: a notification opens the chat
        // directly, and any other JID goes through the roster check.
        if (jid != null && !args.containsKey("id")) {
            if (intent.getBooleanExtra("FROM_CHAT_NOTIFICATION", false)) startChatActivity(jid, nameOf(jid), null);
            else checkRosterEntry(jid);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the observer registrations and the binding made in onCreate.
        getContentResolver().unregisterContentObserver(chatsChanged);
        getContentResolver().unregisterContentObserver(rosterChanged);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_home, menu);
        return true;
    }

    /**
     * Runs the task now when bound, else queues it; callers get no result and cannot tell which of
     * the two happened.
     */
    private void withService(ServiceTask task) {
        if (service != null) task.run(service);
        else pending.add(task);
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<ContactItem> getContactList() {
        return contacts;
    }

    /** Refills the recent chats from ChatProvider: the newest message of each JID first. */
    public void loadAllChats() {
        conversations.clear();
        ids.clear();
        // Keyed by JID in first-seen order; with rows sorted newest first, a JID's first row
        // supplies its message, and the key order gives the chat order.
        Map<String, Conversation> byJid = new LinkedHashMap<>();
        // _ID DESC breaks ties between messages with the same DATE, so the one inserted later
        // counts as newest.
        Cursor c = getContentResolver().query(ChatProvider.CONTENT_URI, new String[]{ChatConstants.JID,
                ChatConstants.MESSAGE, ChatConstants.FROM_ME, ChatConstants.READ}, null, null,
                ChatConstants.DATE + " DESC, " + ChatConstants._ID + " DESC");
        while (c.moveToNext()) {
            String jid = c.getString(0);
            Conversation conversation = byJid.get(jid);
            if (conversation == null) {
                // The name is the roster alias, else the profile table's name, which may be null;
                // the picture comes from the profile table.
                String[] profile = profileOf(jid);
                String alias = aliasOf(jid);
                conversation = new Conversation(jid, alias != null ? alias : profile[0], profile[1],
                        c.getString(1) == null ? "" : c.getString(1));
                byJid.put(jid, conversation);
            }
            // Every row, the newest included, adds to unread when it is incoming and not read;
            // e.g. rows for one JID of incoming unread, outgoing, incoming unread give 2, while
            // the message stays the newest one.
            if (c.getInt(2) == ChatConstants.INCOMING && c.getInt(3) == 0) conversation.unread++;
        }
        c.close();
        // ids and conversations come from the same map, which keeps their indexes aligned.
        conversations.addAll(byJid.values());
        ids.addAll(byJid.keySet());
        // Null before onCreate assigns it; a null tabs means onCreate is still running, and the
        // recent tab then counts as shown.
        if (deletechatLayout != null)
            deletechatLayout.setVisibility((tabs == null || tabs.getSelectedTabPosition() == 0) && !conversations.isEmpty()
                    ? View.VISIBLE : View.GONE);
    }

    /** Refills the contacts from RosterProvider. */
    private void loadContacts() {
        contacts.clear();
        Cursor c = getContentResolver().query(RosterProvider.CONTENT_URI, new String[]{RosterConstants.JID,
                RosterConstants.ALIAS, RosterConstants.STATUS_MODE}, null, null, RosterConstants.ALIAS);
        // Each contact costs one more query to the profile table for its picture.
        while (c.moveToNext())
            contacts.add(new ContactItem(c.getString(0), c.getString(1), profileOf(c.getString(0))[1], c.getInt(2)));
        c.close();
    }

    private String aliasOf(String jid) {
        // Linear scan by exact JID; returns null when the JID is not in the roster or loadContacts
        // has not run yet.
        for (ContactItem item : contacts) if (item.getUserJID().equals(jid)) return item.getUserAliasName();
        return null;
    }

    /** {name or null, picture or ""} from the backend's details kept in PROFILE_IMAGES_URI. */
    private String[] profileOf(String jid) {
        // The table is keyed by the user part before "@", e.g. "12345@host" is looked up as
        // "12345"; _id DESC makes the newest row win if there are several.
        Cursor c = getContentResolver().query(RosterProvider.PROFILE_IMAGES_URI, new String[]{"profile_name", "profile_image"},
                "jid = ?", new String[]{jid.split("@")[0]}, "_id DESC");
        try {
            if (c.moveToFirst()) return new String[]{c.getString(0), c.getString(1) == null ? "" : c.getString(1)};
            // No row gives a null name and an empty picture, never a null array.
            return new String[]{null, ""};
        } finally {
            c.close();
        }
    }

    private String nameOf(String jid) {
        String alias = aliasOf(jid);
        if (alias == null) alias = profileOf(jid)[0];
        // Fallback order: roster alias, profile name, the intent's "name" extra, then the user
        // part of the JID.
        return alias != null ? alias : chatName != null ? chatName : jid.split("@")[0];
    }

    /** Opens the chat with a JID; a JID not in the roster is added, a pending request is answered first. */
    public void checkRosterEntry(final String jid) {
        // A known contact whose status mode is StatusMode.subscribe gets the accept or deny dialog
        // and no chat; any other contact opens the chat under its alias.
        for (ContactItem item : contacts) {
            if (item.getUserJID().equals(jid)) {
                if (item.getUserStatusMode() == StatusMode.subscribe.ordinal()) rosterAddRequestHandler(jid);
                else startChatActivity(jid, item.getUserAliasName(), null);
                return;
            }
        }
        // The name is resolved before the task is queued, so the roster item gets it even if the
        // service connects later.
        final String alias = nameOf(jid);
        withService(new ServiceTask() {
            public void run(XMPPService s) {
                s.addRosterItem(jid, alias);
            }
        });
        // The chat opens at once, without waiting for the queued roster add to run.
        startChatActivity(jid, alias, null);
    }

    public void startChatActivity(String jid, String alias, String text) {
        // The JID travels as the intent data and the display name as INTENT_EXTRA_USERNAME; text
        // is added as INTENT_EXTRA_MESSAGE only when it is not null.
        Intent chat = new Intent(this, ChatWindow.class);
        chat.setData(android.net.Uri.parse(jid));
        chat.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, alias);
        if (text != null) chat.putExtra(ChatWindow.INTENT_EXTRA_MESSAGE, text);
        startActivity(chat);
    }

    public void rosterAddRequestHandler(final String jid) {
        // Answers the request only through the service, queued if unbound; no chat opens either
        // way, and dismissing the dialog sends nothing.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.chat_subscription_request, nameOf(jid)))
                .setPositiveButton(R.string.chat_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        withService(new ServiceTask() {
                            public void run(XMPPService s) {
                                s.acceptSubscription(jid);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.chat_deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        withService(new ServiceTask() {
                            public void run(XMPPService s) {
                                s.denySubscription(jid);
                            }
                        });
                    }
                }).show();
    }

    public void removeRosterItemDialog(final Contacts frag, final int position, final String jid, String alias) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.chat_delete_contact, alias))
                .setPositiveButton(R.string.chat_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the local roster row at once and asks the service to remove the
                        // item, then lets the fragment drop the row at position without waiting
                        // for the service.
                        getContentResolver().delete(RosterProvider.CONTENT_URI, RosterConstants.JID + " = ?", new String[]{jid});
                        withService(new ServiceTask() {
                            public void run(XMPPService s) {
                                s.removeRosterItem(jid);
                            }
                        });
                        frag.updateContactList(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void removemutipleChatHistoryDialog(final Conversations frag, final ArrayList<String> jids) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.chat_delete_chats)
                .setPositiveButton(R.string.chat_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every stored message of each selected JID, then refreshes the
                        // list; resetList runs after either button, but not when the dialog is
                        // dismissed in another way.
                        for (String jid : jids)
                            getContentResolver().delete(ChatProvider.CONTENT_URI, ChatConstants.JID + " = ?", new String[]{jid});
                        frag.updateChatList();
                        frag.resetList();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        frag.resetList();
                    }
                }).show();
    }
}

/*
 * Shows one contact's conversation and sends what the user types or picks. onCreate queries
 * ChatProvider for this JID, registers an observer and binds XMPPService; every provider change
 * re-queries and, while the screen is resumed, marks incoming messages read. The service is told
 * this chat is on screen only once both resumed is true and the service is connected, and either
 * event can come first, so both onResume and onServiceConnected check the other. Sending inserts a
 * row with SENT = 0, which XMPPService's own observer on ChatProvider picks up and sends.
 */
package org.calrilix.androidclient.chat;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.adapter.StickersAdapter;
import com.jaldeza.apps.yaarri.adapter.StickersWithoutkeyboardAdapter;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;
import org.calrilix.androidclient.data.ChatProvider;
import org.calrilix.androidclient.data.ChatProvider.ChatConstants;
import org.calrilix.androidclient.service.XMPPService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chat with one contact: the JID is the intent's data, INTENT_EXTRA_USERNAME the name shown,
 * INTENT_EXTRA_MESSAGE a text to start the input with (shared text). It shows the messages of
 * ChatProvider, marks the incoming ones read, and writes what the user sends to ChatProvider
 * (SENT = 0), from where XMPPService sends it. A sticker goes as its address.
 */
public class ChatWindow extends AppCompatActivity {

    /**
     * Extra keys carry the class name as a prefix so they do not collide with other extras.
     */
    public static final String INTENT_EXTRA_USERNAME = ChatWindow.class.getName() + ".username";
    public static final String INTENT_EXTRA_MESSAGE = ChatWindow.class.getName() + ".message";
    /** Address prefix of stickers; Conversations shows a message holding it as "Sticker". */
    public static final String STICKER_URL = "https://" + MyUtils.BASE_URL + "getFile/";

    private String jid;
    private EditText input;
    private ChatAdapter adapter;
    private RecyclerView stickersKeyboard, stickersPanel;
    /**
     * Set only while bound: null before onServiceConnected and after onServiceDisconnected, so
     * every use checks it.
     */
    private XMPPService service;
    /**
     * True between onResume and onPause; it decides whether new incoming messages count as read.
     */
    private boolean resumed;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder leaves service null and the chat works without the service.
            if (!(binder instanceof XMPPService.LocalBinder)) return;
            service = ((XMPPService.LocalBinder) binder).getService();
            // If the connection comes after onResume, the service is told now; onResume covers the
            // opposite order.
            if (resumed) showing(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final ContentObserver chatChanged = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The observer watches all of CONTENT_URI, so a change to any chat re-queries this
            // one; changeCursor closes the old cursor.
            adapter.changeCursor(query());
            // This cannot loop: markRead's second pass finds no unread rows, updates zero rows and
            // the provider sends no further notification.
            if (resumed) markRead();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_window);
        jid = getIntent().getDataString();
        String name = getIntent().getStringExtra(INTENT_EXTRA_USERNAME);
        // Without a display name the raw JID is the title.
        setTitle(name != null ? name : jid);

        // The adapter owns the cursor from here on; changeCursor(null) in onDestroy closes the
        // last one.
        adapter = new ChatAdapter(this, query());
        ((ListView) findViewById(R.id.chat_messages)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.chat_input);
        if (getIntent().getStringExtra(INTENT_EXTRA_MESSAGE) != null)
            input.setText(getIntent().getStringExtra(INTENT_EXTRA_MESSAGE));
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is dropped; text is Java-escaped before storing, so a line
                // break is stored as a backslash and n, matching what ChatAdapter unescapes.
                String text = input.getText().toString().trim();
                if (text.length() == 0) return;
                send(StringEscapeUtils.escapeJava(text));
                input.setText("");
            }
        });

        // Both grids share one list; a tapped entry is appended to STICKER_URL to form the
        // message.
        ArrayList<String> stickers = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.chat_stickers)));
        StickersAdapter withKeyboard = new StickersAdapter(this, stickers);
        withKeyboard.setClickListener(new StickersAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ArrayList<String> data) {
                sendSticker(data, position);
            }
        });
        StickersWithoutkeyboardAdapter withoutKeyboard = new StickersWithoutkeyboardAdapter(this, stickers);
        withoutKeyboard.setstickersClickListener(new StickersWithoutkeyboardAdapter.StickersItemClickListener() {
            @Override
            public void onstickerItemClick(View view, int position, ArrayList<String> data) {
                sendSticker(data, position);
            }
        });
        stickersKeyboard = grid(R.id.chat_stickers_keyboard, withKeyboard);
        stickersPanel = grid(R.id.chat_stickers_panel, withoutKeyboard);
        // With the input focused (keyboard up) the stickers show in a strip over it, else in a
        // panel in the keyboard's place.
        findViewById(R.id.chat_sticker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: input focused and the strip hidden gives show = true, so both grids
                // hide and the strip appears; tapping again with the strip visible hides
                // everything.
                RecyclerView grid = input.hasFocus() ? stickersKeyboard : stickersPanel;
                boolean show = grid.getVisibility() != View.VISIBLE;
                stickersKeyboard.setVisibility(View.GONE);
                stickersPanel.setVisibility(View.GONE);
                grid.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        // notifyForDescendants is false, so only changes notified on CONTENT_URI itself reach the
        // observer, which is the URI ChatProvider notifies.
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, false, chatChanged);
        // BIND_AUTO_CREATE creates the service for the binding if it is not running.
        bindService(new Intent(this, XMPPService.class).setAction(XMPPService.ACTION), connection, Context.BIND_AUTO_CREATE);
    }

    private RecyclerView grid(int id, RecyclerView.Adapter<?> stickerAdapter) {
        RecyclerView grid = (RecyclerView) findViewById(id);
        // Four stickers a row in both grids.
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(stickerAdapter);
        return grid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Marking read does not need the service, so it runs even before the binding completes.
        markRead();
        if (service != null) showing(true);
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Clearing the open chat on pause lets messages for it raise notifications again while it
        // is hidden.
        if (service != null) showing(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the cursor is dropped, so no late change re-queries a closing
        // activity.
        getContentResolver().unregisterContentObserver(chatChanged);
        unbindService(connection);
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /** Tells the service this chat is on screen (no notifications for it) or not. */
    private void showing(boolean shown) {
        // Passing null means no chat is on screen.
        service.setOpenChat(shown ? jid : null);
        if (shown) {
            // A chat coming on screen also resets its counter and removes its notification.
            service.resetNotificationCounter(jid);
            service.clearNotification(jid);
        }
    }

    private Cursor query() {
        // Sorted by date and then _id, so rows with the same millisecond keep insertion order.
        return getContentResolver().query(ChatProvider.CONTENT_URI, null, ChatConstants.JID + " = ?",
                new String[]{jid}, ChatConstants.DATE + ", " + ChatConstants._ID);
    }

    private void markRead() {
        ContentValues cv = new ContentValues();
        cv.put(ChatConstants.READ, 1);
        // Only this JID's incoming rows with READ = 0 change; the READ = 0 condition makes the
        // update count zero when nothing is new.
        getContentResolver().update(ChatProvider.CONTENT_URI, cv, ChatConstants.JID + " = ? AND "
                + ChatConstants.FROM_ME + " = " + ChatConstants.INCOMING + " AND " + ChatConstants.READ + " = 0", new String[]{jid});
    }

    private void sendSticker(ArrayList<String> stickers, int position) {
        // A negative position, such as RecyclerView's -1 for no position, sends nothing.
        if (position < 0) return;
        // The address is sent as it is, without escaping.
        send(STICKER_URL + stickers.get(position));
        stickersKeyboard.setVisibility(View.GONE);
        stickersPanel.setVisibility(View.GONE);
    }

    /** Stores an outgoing (Java-escaped) message; XMPPService sends it. */
    private void send(String message) {
        ContentValues cv = new ContentValues();
        // SENT = 0 is what XMPPService's sendUnsent queries for; READ = 1 because the user wrote
        // it.
        cv.put(ChatConstants.DATE, System.currentTimeMillis());
        cv.put(ChatConstants.JID, jid);
        cv.put(ChatConstants.FROM_ME, ChatConstants.OUTGOING);
        cv.put(ChatConstants.MESSAGE, message);
        cv.put(ChatConstants.READ, 1);
        cv.put(ChatConstants.SENT, 0);
        getContentResolver().insert(ChatProvider.CONTENT_URI, cv);
    }

    private static class ChatAdapter extends CursorAdapter {

        ChatAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.chat_window_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reverses the escaping done in send, so stored escapes show as the characters they
            // stand for.
            String message = StringEscapeUtils.unescapeJava(cursor.getString(cursor.getColumnIndex(ChatConstants.MESSAGE)));
            boolean mine = cursor.getInt(cursor.getColumnIndex(ChatConstants.FROM_ME)) == ChatConstants.OUTGOING;
            ((LinearLayout) view).setGravity(mine ? Gravity.END : Gravity.START);
            TextView text = (TextView) view.findViewById(R.id.chat_row_message);
            ImageView sticker = (ImageView) view.findViewById(R.id.chat_row_sticker);
            // Any message beginning with STICKER_URL is a sticker, whether sent or received, and
            // shows as an image instead of text.
            boolean isSticker = message.startsWith(STICKER_URL);
            text.setVisibility(isSticker ? View.GONE : View.VISIBLE);
            sticker.setVisibility(isSticker ? View.VISIBLE : View.GONE);
            // The same drawable serves while loading and on failure.
            if (isSticker)
                Picasso.with(context).load(message).placeholder(R.drawable.stickerload_icon).error(R.drawable.stickerload_icon).into(sticker);
            else
                text.setText(message);
            ((TextView) view.findViewById(R.id.chat_row_date)).setText(
                    DateFormat.format("dd MMM, HH:mm", cursor.getLong(cursor.getColumnIndex(ChatConstants.DATE))));
        }
    }
}

/*
 * Shows the host activity's contacts in a ListView, with a text view shown instead when there are
 * none. The contact list comes from YaarriChatContainer, which the fragment casts its activity to,
 * and onResume re-fetches it through syncContactList and toggles which view is visible. Tapping a
 * row either forwards shared text to a chat and finishes the activity, or opens a chat or handles
 * a subscription request by status. A long-press delete asks the activity for a removal dialog,
 * and updateContactList drops that row by position.
 */
package org.calrilix.androidclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.utils.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calrilix.androidclient.util.StatusMode;

public class Contacts extends Fragment {

    private ExpandableListView contactsList;
    /**
     * The adapter reads this field directly, so reassigning it in syncContactList changes what the
     * list shows.
     */
    private List<YaarriChatContainer.ContactItem> contacts;
    private SimpleContactListAdapter adapter;
    private ListView simpleContactList;
    private Context mContext;
    public ImageLoader imageLoader;
    private TextView no_chat_contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View contactListView = inflater.inflate(
                R.layout.chat_chats, container, false);

        // The cast throws ClassCastException unless the host activity is a YaarriChatContainer.
        contacts = ((YaarriChatContainer) getActivity()).getContactList();

        adapter = new SimpleContactListAdapter();


        simpleContactList = (ListView) contactListView.findViewById(R.id.simplecontactslist);

        no_chat_contact = (TextView) contactListView.findViewById(R.id.no_chat_contact);

        // Both stay hidden until onResume runs syncContactList, which makes one of them visible.
        simpleContactList.setVisibility(View.GONE);
        no_chat_contact.setVisibility(View.GONE);


        simpleContactList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(simpleContactList);
        setOnItemClickListener();
        return contactListView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.contacts_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is used directly as an index into contacts.
        int selectedPosition = info.position;

        switch (item.getItemId()) {
            // Removal is handed to the activity with the row position, JID and alias.
            case R.id.delete_contact:
                ((YaarriChatContainer) getActivity()).removeRosterItemDialog(this, selectedPosition, contacts.get(selectedPosition).getUserJID(), contacts.get(selectedPosition).getUserAliasName());
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Throws IndexOutOfBoundsException if selectedPosition is not a valid index.
     */
    public void updateContactList(int selectedPosition) {

        contacts.remove(selectedPosition);
        adapter.notifyDataSetChanged();
    }

    public void syncContactList() {

        // Re-fetches the list from the activity; an empty list shows the empty-state text instead
        // of the list.
        if ((contacts = ((YaarriChatContainer) getActivity()).getContactList()).size() == 0) {
            simpleContactList.setVisibility(View.GONE);
            no_chat_contact.setVisibility(View.VISIBLE);
        } else {

            simpleContactList.setVisibility(View.VISIBLE);
            no_chat_contact.setVisibility(View.GONE);

            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * getItem returns null and getItemId returns 0, so the click and menu code index contacts by
     * position rather than using the item or id.
     */
    class SimpleContactListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.coversation_list_item, parent, false);
            }

            ImageView profileimg = (ImageView) convertView.findViewById(R.id.profileimg);

            // An empty image string falls back to the default drawable. Setting the image in both
            // branches stops a recycled row from keeping the previous contact's picture.
            if (contacts.get(position).getProfileImage().length() > 0) {

                // The default drawable shows while loading and if loading fails.
                Picasso.with(getActivity())
                        .load(contacts.get(position).getProfileImage())
                        .tag(getActivity())
                        .placeholder(R.drawable.user_big)
                        .error(R.drawable.user_big)
                        .into(profileimg);

            } else {

                profileimg.setImageResource(R.drawable.user_big);
            }

            TextView usernameText = (TextView) convertView.findViewById(R.id.chatUsername);
            usernameText.setText(contacts.get(position).getUserAliasName());

            return convertView;

        }
    }
    @Override
    public void onResume() {
        super.onResume();//reload the contact list
        syncContactList();
    }

    private void setOnItemClickListener() {

        simpleContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String userJID = contacts.get(position).getUserJID();
                String aliasName = contacts.get(position).getUserAliasName();

                Intent intent = getActivity().getIntent();

                // Checking for null first avoids a NullPointerException on equals for intents with
                // no action.
                if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {

                    ((YaarriChatContainer) getActivity()).startChatActivity(userJID, aliasName, intent.getStringExtra(Intent.EXTRA_TEXT));
                    // After the shared text is forwarded, the activity is closed.
                    getActivity().finish();

                } else {

                    // The stored status is an ordinal into StatusMode.values(), so 0 maps to the
                    // first constant; a value outside the range throws
                    // ArrayIndexOutOfBoundsException.
                    StatusMode status = StatusMode.values()[contacts.get(position).getUserStatusMode()];
                    // A contact in subscribe mode is passed to the roster request handler with its
                    // JID rather than opened as a chat.
                    if (status == StatusMode.subscribe) {
                        ((YaarriChatContainer) getActivity()).rosterAddRequestHandler(userJID);
                    } else {
                        ((YaarriChatContainer) getActivity()).startChatActivity(userJID, aliasName, null);
                    }


                }
            }
        });
    }
}

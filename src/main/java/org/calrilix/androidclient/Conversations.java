/*
 * A Fragment that lists the host activity's conversations in a ListView, or shows a placeholder
 * panel when there are none. Each row has a checkbox, and ticking it records the row's position in
 * checkedItemsPosition. A delete request, from the options menu or from the host's refresh
 * listener, turns those positions into jIds in deleteUserList and passes that list to the host's
 * removemutipleChatHistoryDialog. Tapping a row asks the host to open that conversation's roster
 * entry. The host must be a YaarriChatContainer, because the lifecycle methods and listeners cast
 * the activity or mContext to that type.
 */
package org.calrilix.androidclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.calrilix.androidclient.chat.ChatWindow;

/**
 * Needs YaarriChatContainer as its activity: onCreate, onResume, onCreateView, updateChatList and
 * the listeners all cast to it.
 */
public class Conversations extends Fragment {

	/**
	 * The jIds handed to the host's delete dialog. onCreate fills it with one empty string per
	 * conversation, each delete request appends jIds after those, and resetList empties it.
	 */
	ArrayList<String> deleteUserList;

	private Context mContext;
	private List<YaarriChatContainer.Conversation> conversations;
	private ListView conversationsOverviewList;
	private ConversationsListAdapter adapter;
	/**
	 * List positions of ticked rows. The row checkboxes, selectAll, unselectAll and both delete
	 * paths all use it, and updateChatList clears it. The positions index into conversations, so
	 * they only mean something while that list is unchanged.
	 */
	private ArrayList<Integer> checkedItemsPosition;
	private LinearLayout no_recent_chat;
	Button buttonstartchat;
	SharedPreferences pref;
	private String TAG = "Conversations";
	/**
	 * Action and extra key of the local broadcast built by sendResult.
	 */
	public static final String COPA_RESULT_Main = "com.controlj.copame.backend.COPAService.REQUEST";
	public static final String COPA_MESSAGE_Main = "com.controlj.copame.backend.COPAService.COPA";
	private LocalBroadcastManager broadcaster;
	/**
	 * Set by the checkbox listener to the row just ticked, and back to this starting value when a
	 * row is unticked.
	 */
	int checkposition=23800;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// mContext is set in onAttach, which the framework calls before onCreate. If this
			// fails, the failure is logged and broadcaster stays null.
			broadcaster = LocalBroadcastManager.getInstance(mContext);
		} catch (Exception e1) {
			Crashlytics.logException(e1);
		}

		conversations = ((YaarriChatContainer) getActivity())
				.getConversations();

		checkedItemsPosition = new ArrayList<Integer>();
		deleteUserList = new ArrayList<String>();
		// With three conversations, deleteUserList starts as three empty strings, and deleting
		// position 1 then appends that row's jId as the fourth entry.
		for (int i = 0; i < conversations.size(); i++) {
			deleteUserList.add(i, "");
		}
		// Needed so onOptionsItemSelected receives the delete_chat item.
		setHasOptionsMenu(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the host's list again and shows either the list or the no-chat panel. The adapter
		// keeps the list reference it was built with.
		conversations = ((YaarriChatContainer) mContext).getConversations();
		if (conversations.size() == 0) {
			conversationsOverviewList.setVisibility(View.GONE);
			no_recent_chat.setVisibility(View.VISIBLE);
		} else {
			conversationsOverviewList.setVisibility(View.VISIBLE);
			no_recent_chat.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// Forces the visible rows to bind again so checkbox and badge state is redrawn.
				conversationsOverviewList.invalidateViews();
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			TrackerData.setGAScreenName(getActivity(), "Conversations screen.");
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_conversations, container,
				false);

		conversationsOverviewList = (ListView) view
				.findViewById(R.id.conversationsOverviewList);
		no_recent_chat = (LinearLayout) view.findViewById(R.id.no_recent_chat);
		// Both views stay hidden until onResume or updateChatList picks one.
		conversationsOverviewList.setVisibility(View.GONE);
		no_recent_chat.setVisibility(View.GONE);
		buttonstartchat = (Button) view.findViewById(R.id.buttonstartchat);


		try {
			((ImageView) view.findViewById(R.id.img_no_chat))
					.setImageResource(R.drawable.no_chat_icon);
		} catch (final OutOfMemoryError e) {
			// On OutOfMemoryError, asks for a garbage collection and tries once more. If the
			// second try also fails, the image is left unset.
			System.gc();
			try {
				((ImageView) view.findViewById(R.id.img_no_chat))
						.setImageResource(R.drawable.no_chat_icon);
			} catch (final OutOfMemoryError e1) {
				System.gc();
			}
		}

		pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		((YaarriChatContainer) getActivity())
				.setFragmentRefreshListener(new YaarriChatContainer.FragmentRefreshListener() {
					@Override
					public void onRefresh(String value) {
						// Case is ignored, and any value other than these two does nothing.
						if (value.equalsIgnoreCase("checked")) {
							adapter.selectAll();
						} else if (value.equalsIgnoreCase("unchecked")) {
							adapter.unselectAll();
						}

					}

					@Override
					public void deleteRecord() {
						try {
							// Same steps as the delete_chat menu item: ticked positions become
							// jIds, and the host's dialog gets the whole list.
							if (checkedItemsPosition.size() != 0) {
								for (int i = 0; i < checkedItemsPosition.size(); i++) {

									int position = checkedItemsPosition.get(i);
									YaarriChatContainer.Conversation conversation = conversations
											.get(position);
									String removeuser = conversation.getjId();
									deleteUserList.add(removeuser);
								}

								((YaarriChatContainer) mContext)
										.removemutipleChatHistoryDialog(
												Conversations.this,
												deleteUserList);
							} else {
								Toast.makeText(mContext,
										"Choose a chat to delete...",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}

					}
				});

		buttonstartchat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// Sends the broadcast "hi", then brings MainActivity forward with extra pos
					// "1" and stores changeTab true. commit writes the value before it returns.
					sendResult("hi");
				} catch (Exception e) {
					Crashlytics.logException(e);

				}

				Intent in = new Intent(mContext, MainActivity.class);
				in.putExtra("pos", "1");
				// Brings an existing MainActivity instance to the front rather than stacking a new
				// one.
				in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(in);

				pref.edit()
						.putBoolean("changeTab", true).commit();
			}
		});
		// The adapter's checkBoxState is sized to the number of conversations at this moment.
		adapter = new ConversationsListAdapter(conversations);

		adapter.notifyDataSetChanged();

		conversationsOverviewList.setAdapter(adapter);
		registerForContextMenu(conversationsOverviewList);
		setListeners();

		try {
			// Preselects the conversation whose id came in the arguments. The index found in
			// getIds is used directly as the row position, and the click goes through the item
			// listener in setListeners. If there are no arguments, getArguments returns null and
			// the NullPointerException is dropped by the empty catch.
			int position = ((YaarriChatContainer) mContext).getIds().indexOf(
					getArguments().getString("id"));
			conversationsOverviewList.performItemClick(
					conversationsOverviewList, position,
					conversationsOverviewList.getItemIdAtPosition(position));
		} catch (Exception e) {
		}

		return view;
	}

	public void sendResult(String message) {
		Intent intent = new Intent(COPA_RESULT_Main);
		if (message != null)
			intent.putExtra(COPA_MESSAGE_Main, message);
		// A null message still sends the broadcast, just without the extra.
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.delete_chat:

			try {
				if (checkedItemsPosition.size() != 0) {
					for (int i = 0; i < checkedItemsPosition.size(); i++) {

						int position = checkedItemsPosition.get(i);

						YaarriChatContainer.Conversation conversation = conversations.get(position);
						String removeuser = conversation.getjId();
						deleteUserList.add(removeuser);
					}

					((YaarriChatContainer) mContext)
							.removemutipleChatHistoryDialog(Conversations.this,
									deleteUserList);
				} else {
					Toast.makeText(mContext, "Choose a chat to delete...",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			// The menu item counts as handled even when nothing was ticked and only the toast
			// appeared.
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void resetList() {
		if (deleteUserList.size() > 0) {
			deleteUserList.clear();
		}
	}

	public void updateChatList() {
		// Clears the current list and the selection before asking the host to reload. If the
		// activity is gone, conversations stays empty and the no-chat panel is shown.
		conversations.clear();
		checkedItemsPosition.clear();
		Log.e("in conversation method", "&&&&&&updateChatList&&&&&&&&&");
		if (getActivity() != null) {
			((YaarriChatContainer) getActivity()).loadAllChats();
			conversations = ((YaarriChatContainer) getActivity())
					.getConversations();
		}
		try {
			if (conversations != null && conversations.size() == 0) {

				// deletechatLayout is a static view on the host, hidden once no chats remain.
				if (YaarriChatContainer.deletechatLayout.isShown()) {
					YaarriChatContainer.deletechatLayout.setVisibility(View.GONE);
				}
				conversationsOverviewList.setVisibility(View.GONE);
				no_recent_chat.setVisibility(View.VISIBLE);
			} else {
				conversationsOverviewList.setVisibility(View.VISIBLE);
				no_recent_chat.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					conversationsOverviewList.invalidateViews();
				}

			}
		} catch (NullPointerException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);

	}

	private void setListeners() {
		conversationsOverviewList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {

							((YaarriChatContainer) getActivity())
									.checkRosterEntry(conversations
											.get(position).getjId());
						} catch (Exception e) {
							Crashlytics.logException(e);
						}
					}

				});

	}

	/**
	 * Picasso transformation that crops the image to a centred square and draws it as a circle.
	 * For a 200x120 image, size is 120, x is 40 and y is 0, so the middle 120x120 block is kept.
	 * key returns "circle" so Picasso can cache the result under that name.
	 */
	public class CircleTransform implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap can return the source itself when the crop covers the whole image, so
			// the source is recycled only when a new bitmap was made.
			if (squaredBitmap != source) {
				source.recycle();
			}

			Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			BitmapShader shader = new BitmapShader(squaredBitmap,
					BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);

			float r = size / 2f;
			// A circle of radius size/2 centred in the square, filled through the shader. Pixels
			// outside the circle are not drawn.
			canvas.drawCircle(r, r, r, paint);

			// The cropped bitmap can be recycled because its pixels are already drawn into the
			// output.
			squaredBitmap.recycle();
			return bitmap;
		}

		@Override
		public String key() {
			return "circle";
		}
	}

	/**
	 * Binds each row from the conversation at that position. checkBoxState records selectAll and
	 * unselectAll, while the outer checkedItemsPosition decides which boxes end up checked.
	 */
	public class ConversationsListAdapter extends BaseAdapter {

		private List<YaarriChatContainer.Conversation> conversations;
		private ImageLoader volleyimageLoader;
		ViewHolder holder;
		boolean[] checkBoxState;

		public ConversationsListAdapter(List<YaarriChatContainer.Conversation> conversations) {
			super();
			this.conversations = conversations;
			// The array length is fixed here. If the list later grows, rows beyond that length
			// skip the checkBoxState branch in getView.
			checkBoxState = new boolean[conversations.size()];
			holder = new ViewHolder();
		}

		/**
		 * Ticks every row: checkBoxState for the row views, checkedItemsPosition for deletion.
		 */
		public void selectAll() {
			for (int i = 0; i < checkBoxState.length; i++) {
				checkBoxState[i] = true;
			}
			// The contains check stops a position being added twice when some rows were already
			// ticked by hand.
			for (int i = 0; i < conversations.size(); i++) if (!checkedItemsPosition.contains(i)) checkedItemsPosition.add(i);
			notifyDataSetChanged();

		}

		public void unselectAll() {
			for (int i = 0; i < checkBoxState.length; i++) {

				checkBoxState[i] = false;

			}
			checkedItemsPosition.clear();
			notifyDataSetChanged();
		}

		public int getCount() {
			return conversations.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates a row only when there is no recycled view. Otherwise it reuses the holder
			// stored in the view's tag.
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.coversation_list_item, parent, false);

				holder = new ViewHolder();
				holder.pPic = (ImageView) convertView
						.findViewById(R.id.profileimg);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.chatUserPosition);
				holder.profileName = (TextView) convertView
						.findViewById(R.id.chatUsername);
				holder.chatCount = (TextView) convertView
						.findViewById(R.id.chatNum);
				holder.frameBadge = (FrameLayout) convertView
						.findViewById(R.id.frame_badge);
				holder.lastMsg = (EmojiconTextView) convertView
						.findViewById(R.id.chatLastMsg);
				holder.attchmentView = (ImageView) convertView
						.findViewById(R.id.attchmentView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}



			// Setting all values in listview

			// A reused row still carries the listener of the position it showed before.
			holder.checkBox.setOnCheckedChangeListener(null);
			try {
				if(checkBoxState.length>position)
				{
					// A row ticked by selectAll is disabled, so it cannot be unticked on its own
					// until unselectAll runs.
					if (checkBoxState[position]) {
						holder.checkBox.setChecked(true);
						holder.checkBox.setEnabled(false);
					}

					if (!checkBoxState[position]) {
						holder.checkBox.setChecked(false);
						holder.checkBox.setEnabled(true);

					}
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			// An empty image URL shows the default avatar. Otherwise Picasso loads the URL with
			// the circle transform and uses the same avatar as placeholder and on error.
			if (conversations.get(position).getProfileImage().length() > 0)
			{
				try {
					Picasso.with(mContext)
							.load(conversations.get(position)
									.getProfileImage())
							.tag(mContext)
							.transform(new CircleTransform())
							.placeholder(R.drawable.user_big)
							.error(R.drawable.user_big)
							.into(holder.pPic);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				holder.pPic
						.setImageResource(R.drawable.user_big);
			}

			// Sets the checked state from checkedItemsPosition before the new listener is
			// attached, so this call cannot add the position again.
			holder.checkBox.setChecked(checkedItemsPosition
					.contains(position));

			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								checkposition = position;
								checkedItemsPosition.add(position);
							} else {
								checkposition = 23800;
								// Looks up the index first and removes by that index. Passing the
								// int position to remove would remove the entry at that index, not
								// the entry equal to the position.
								int indexOf = checkedItemsPosition
										.indexOf(position);
								if (indexOf > -1) {
									checkedItemsPosition.remove(indexOf);
								}
							}
						}
					});
			// The unread badge appears only when the count is present and is not "0".
			if (conversations.get(position).getCount() != null
					&& !conversations.get(position).getCount().equals("0")) {
				holder.chatCount.setText(conversations.get(position)
						.getCount());
				holder.frameBadge.setVisibility(View.VISIBLE);
			} else {
				holder.frameBadge.setVisibility(View.GONE);
			}
			if (conversations.get(position).getUserName() == null) {
				holder.profileName.setText(conversations.get(position)
						.getjId());
			} else {
				try {
					if (conversations.get(position).getUserName() != null
							&& !conversations
							.get(position).getUserName()
							.equalsIgnoreCase("")) {
						// Capitalises the first letter: "sam" becomes "Sam". A one-character name
						// is shown as it is.
						if (conversations.get(position).getUserName()
								.length() > 1) {
							holder.profileName
									.setText(conversations
											.get(position)
											.getUserName()
											.substring(0, 1)
											.toUpperCase()
											+ conversations
											.get(position)
											.getUserName()
											.substring(
													1));
						} else {
							holder.profileName
									.setText(conversations
											.get(position)
											.getUserName());
						}
					}
				} catch (Exception e) {
				}

			}

			// unescapeJava turns stored escape sequences back into characters before the preview
			// text is checked.
			String lastmessage = StringEscapeUtils
					.unescapeJava(conversations.get(position).getMessage());
			// Hidden first so a reused row does not keep the icon from the last conversation it
			// showed.
			holder.attchmentView.setVisibility(View.GONE);
			if (lastmessage.contains(ChatWindow.STICKER_URL)) {
				holder.attchmentView.setVisibility(View.VISIBLE);
				holder.attchmentView.setBackgroundResource(R.drawable.stickericon);
				lastmessage="Sticker";
			}
			// Checked after the sticker test, so a message matching both shows "Photo" with the
			// image icon.
			if (lastmessage.contains("/storage/emulated/")) {
				holder.attchmentView.setVisibility(View.VISIBLE);
				holder.attchmentView.setBackgroundResource(R.drawable.imageicon);
				lastmessage="Photo";
			}
			holder.lastMsg.setText(lastmessage);

			return convertView;
		}

		/**
		 * Holds a row's views, found once at inflation and kept in the row's tag.
		 */
		class ViewHolder {
			TextView timestamp;
			ImageView icon;
			int position;
			CheckBox checkBox;
			TextView text;
			FrameLayout frameBadge;
			TextView profileName;
			ImageView pPic;
			TextView chatCount;
			EmojiconTextView lastMsg;
			ProgressBar progress;
			ImageView attchmentView;
		}

	}
}

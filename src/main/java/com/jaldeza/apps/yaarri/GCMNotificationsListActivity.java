/*
 * Shows locally stored push notifications in a swipeable list. A database adapter is opened in
 * onCreate and closed in onDestroy. onCreate loads the rows into the shared list field, wraps them
 * in the inner adapter, and attaches a touch helper whose callback gets the adapter's move and
 * dismiss hooks. Tapping a row marks it read, opens a screen chosen by the row's notification id
 * string, then finishes this activity, and a confirm dialog can delete every row at once. After
 * each change the same check decides whether the list with its bottom bar or an empty-state
 * placeholder is visible.
 */
package com.jaldeza.apps.yaarri;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.interfaces.ItemTouchHelperAdapter;
import com.jaldeza.apps.yaarri.interfaces.ItemTouchHelperViewHolder;
import com.jaldeza.apps.yaarri.interfaces.RecyclerViewItemClickListener;
import com.jaldeza.apps.yaarri.interfaces.SimpleItemTouchHelperCallback;
import com.jaldeza.apps.yaarri.model.GCMNotification;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.utils.Utils;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class GCMNotificationsListActivity extends AppCompatActivity {
	private RecyclerView notifiList;
	LinearLayoutManager linearLayoutManager;
	private TextView clearBtn;
	/**
	 * Rows currently shown. The field is replaced after delete-all and reordered in place by drag
	 * moves, and it is read by the tap listener and by the adapter's binding and count.
	 */
	private List<GCMNotification> list;
	NotificationAdapterNew newAdapter;
	/**
	 * Opened once in onCreate and closed in onDestroy, and also used by the inner adapter's swipe
	 * deletion and by the tap handler to mark rows read, so it must stay open while the list is on
	 * screen.
	 */
	private DBAdapter dbAdapter;
	ItemTouchHelper mItemTouchHelper;
	Context context;
	TextView deleteAllTextView;
	RelativeLayout layout_bottom;
	private FrameLayout games_ImageView;
	private TextView notificationCount;
	private ImageView notificationBtn,searchBtn,menubtn,imageView2;
	private LinearLayout placeholderLinearLayout;
	private TextView textViewYaarri,title;
	Toolbar mtoolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popover_showed_view);
		context = this;
		mtoolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mtoolbar);
		// The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
		// activity.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The shared toolbar layout carries a badge, notification, search, games and other
		// controls that do not apply here, so each is hidden and only the fixed title is shown.
		notificationCount = (TextView) findViewById(R.id.notificationcount);
		notificationCount.setVisibility(View.GONE);

		notificationBtn = (ImageView) findViewById(R.id.notificationbtn);
		notificationBtn.setVisibility(View.GONE);

		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("NOTIFICATIONS");

		games_ImageView = (FrameLayout) findViewById(R.id.games_imageView);
		games_ImageView.setVisibility(View.GONE);

		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

		textViewYaarri = (TextView) findViewById(R.id.textViewYaarri);
		placeholderLinearLayout = (LinearLayout) findViewById(R.id.placeholderLinearLayout);

		searchBtn = (ImageView) findViewById(R.id.searchbtn);
		searchBtn.setVisibility(View.GONE);

		dbAdapter = new DBAdapter(this);
		dbAdapter.openDatabase();
		notifiList = (RecyclerView) findViewById(R.id.notifi_list);
		deleteAllTextView = (TextView) findViewById(R.id.deleteAllTextView);
		notifiList.setLayoutManager(new LinearLayoutManager(this));
		// The list starts hidden and is revealed below only when at least one row was loaded.
		notifiList.setVisibility(View.GONE);
		list = dbAdapter.getnotificationList();
		newAdapter = new NotificationAdapterNew(context, list);
		notifiList.setAdapter(newAdapter);
		newAdapter.notifyDataSetChanged();
		// With zero rows the list and bottom bar are hidden and the placeholder is shown; with one
		// or more it is the reverse.
		if (list.size() > 0) {
			notifiList.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
			placeholderLinearLayout.setVisibility(View.GONE);

		} else {
			notifiList.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			placeholderLinearLayout.setVisibility(View.VISIBLE);
		}

		// The callback receives the adapter through its ItemTouchHelperAdapter interface, which
		// declares the onItemMove and onItemDismiss hooks implemented below.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(newAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(notifiList);

		deleteAllTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the two buttons set on the builder reach this listener: Yes deletes
				// everything, No dismisses the dialog.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								try {
									// A separate database connection is opened and closed just for
									// the bulk delete, leaving the activity's own connection in
									// dbAdapter open.
									DBAdapter dbAdapter = new DBAdapter(context);
									dbAdapter.openDatabase();
									dbAdapter.deleteAllNotification();
									list = dbAdapter.getnotificationList();
									dbAdapter.closeDatabase();
									// A fresh adapter is built around the reloaded list, which is
									// expected to be empty after the delete, and then the usual
									// visibility toggle runs.
									newAdapter = new NotificationAdapterNew(GCMNotificationsListActivity.this, list);
									notifiList.setAdapter(newAdapter);
									try {
										newAdapter.notifyDataSetChanged();
										if (list.size() > 0) {
											notifiList.setVisibility(View.VISIBLE);
											layout_bottom.setVisibility(View.VISIBLE);
											placeholderLinearLayout.setVisibility(View.GONE);
										} else {
											notifiList.setVisibility(View.GONE);
											layout_bottom.setVisibility(View.GONE);
											placeholderLinearLayout.setVisibility(View.VISIBLE);
										}
									} catch (Exception e) {
										Crashlytics.logException(e);
									}
								} catch (Exception e) {
									// Any database failure is logged to Crashlytics and the screen
									// is left as it was.
									Crashlytics.logException(e);

								}
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								dialog.dismiss();
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(GCMNotificationsListActivity.this);
				builder.setMessage("Do you really want to delete all notifications?").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener);
				// Not cancelable, so the dialog closes only through Yes or No.
				builder.setCancelable(false);
				builder.show();

			}
		});
		// Handles taps forwarded from ViewHolder.onClick with the tapped adapter position.
		newAdapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				try {
					// Each id string from "1" to "8" first marks the row read by its database id,
					// then starts its own screen, mostly passing the row description as
					// SHOW_MESSAGE. For example a row with id "4" opens ProfileViewActivity with
					// the row's user id as PROFILE_ID.
					if (list.get(position).getNotificationid().equals("1")) {
							dbAdapter.setNotificationRead(list.get(position).getId());
						newAdapter.notifyDataSetChanged();
						Intent intent = new Intent(GCMNotificationsListActivity.this, EditProfileActivity.class);
						intent.putExtra("EDIT", 0);
						intent.putExtra("OPENED_VIA", "manual");
						intent.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						startActivity(intent);
					}
					if (list.get(position).getNotificationid().equals("2")) {
							dbAdapter.setNotificationRead(list.get(position).getId());

						newAdapter.notifyDataSetChanged();
						Intent intent = new Intent(GCMNotificationsListActivity.this, SelectSubscriptionPlanActivity.class);
						startActivity(intent);

					}
					if (list.get(position).getNotificationid().equals("3")) {
							dbAdapter.setNotificationRead(list.get(position).getId());
						newAdapter.notifyDataSetChanged();
						Intent intent = new Intent(GCMNotificationsListActivity.this, MainActivity.class);
						intent.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						startActivity(intent);
					}
					if (list.get(position).getNotificationid().equals("4")) {
							dbAdapter.setNotificationRead(list.get(position).getId());
						newAdapter.notifyDataSetChanged();
						Intent profile = new Intent(GCMNotificationsListActivity.this, ProfileViewActivity.class);
						// Only this branch adds FLAG_ACTIVITY_NEW_TASK to its intent.
						profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						profile.putExtra("PROFILE_ID", list.get(position).getUserId());
						profile.putExtra("OPENED_VIA", "manual");
						profile.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						startActivity(profile);
					}
					if (list.get(position).getNotificationid().equals("5")) {
							dbAdapter.setNotificationRead(list.get(position).getId());

						newAdapter.notifyDataSetChanged();
						Intent aroundMe = new Intent(GCMNotificationsListActivity.this, AroundMeActivity.class);
						aroundMe.putExtra("OPENED_VIA", "manual");
						aroundMe.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						startActivity(aroundMe);
					}
					if (list.get(position).getNotificationid().equals("6")) {
							dbAdapter.setNotificationRead(list.get(position).getId());
						newAdapter.notifyDataSetChanged();
						Intent calls = new Intent(GCMNotificationsListActivity.this, MainActivity.class);
						// Unlike the other MainActivity branches, this one also passes a
						// FRAGMENT_NAME extra.
						calls.putExtra("FRAGMENT_NAME", "callHistoryFragment");
						calls.putExtra("OPENED_VIA", "manual");
						calls.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						startActivity(calls);
					}
					if (list.get(position).getNotificationid().equals("7")) {
							dbAdapter.setNotificationRead(list.get(position).getId());
						newAdapter.notifyDataSetChanged();
						Intent intent = new Intent(GCMNotificationsListActivity.this, ReferFriendsActivity.class);
						intent.putExtra("OPENED_VIA", "manual");
						intent.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						startActivity(intent);
					}
					if (list.get(position).getNotificationid().equals("8")) {
							dbAdapter.setNotificationRead(list.get(position).getId());
							dbAdapter.setNotificationRead(list.get(position).getId());
						newAdapter.notifyDataSetChanged();
						Intent intent = new Intent(GCMNotificationsListActivity.this, MainActivity.class);
						intent.putExtra("SHOW_MESSAGE", list.get(position).getDescription());
						intent.putExtra("OPENED_VIA", "manual");
						startActivity(intent);
					}
					// Runs after any matching branch and also when no id matched, so a tap closes
					// this list in both cases; it is skipped only when an exception is thrown
					// first.
					finish();
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Reports the screen name to analytics each time the activity becomes visible, and
			// logs any failure instead of throwing.
			TrackerData.setGAScreenName(this, "Gcm notifications screen.");

		} catch (Exception e) {
			Crashlytics.logException(e);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate.
		dbAdapter.closeDatabase();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow finishes the activity, and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			try {
				finish();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inner, non-static adapter, so it reads the activity's list, views, dbAdapter and newAdapter
	 * fields directly in addition to its own mList.
	 */
	public class NotificationAdapterNew extends RecyclerView.Adapter<NotificationAdapterNew.ViewHolder> implements ItemTouchHelperAdapter {

		private RecyclerViewItemClickListener myClickListener;
		private Boolean isUndo = false;
		DisplayImageOptions options;
		private List<GCMNotification> mList = null;
		private final Context context;
		private GCMNotificationsListActivity activityNotification;

		public NotificationAdapterNew(Context context, List<GCMNotification> mList) {
			this.context = context;
			this.mList = mList;
			// This options object turns off disk caching for the icon loads started in
			// onBindViewHolder.
			options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
		}

		@Override
		public NotificationAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.gcm_notification_list_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}

		// Involves populating data into the item through holder
		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			// Get the data model based on position
			try {
				// A read flag of exactly "0" gives a white background and any other value an
				// off-white one. A null flag throws, and the outer catch logs it, leaving the rest
				// of the row unbound.
				if (mList.get(position).getIsRead().equals("0")) {
					holder.root.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else {
					holder.root.setBackgroundColor(Color.parseColor("#f9f8f6"));
				}


				// Turns Java escape sequences in the stored text into real characters, so a stored
				// backslash-n becomes a line break in the row.
				String gcmNotification = StringEscapeUtils.unescapeJava(list.get(position).getMessage());
				holder.notificationtxt.setText(gcmNotification);

				try {
					// The date is stored as an epoch-millisecond string. A non-numeric value
					// throws NumberFormatException, which is caught here, and the date view is
					// hidden for this row.
					String resultDate = getDate(Long.parseLong(list.get(position).getDate()), "h:mm a  MMM d, yyyy");
					holder.notificationDate.setText(resultDate);
				} catch (Exception e) {
					Crashlytics.logException(e);
					holder.notificationDate.setVisibility(View.GONE);
				}

				// The default icon is set before any load so a recycled row does not keep the
				// previous row's image while the new one loads.
				holder.iconImage.setImageResource(R.drawable.notification_pink);

				if (Utils.isNotNull(list.get(position).getImageIcon())) {
					ImageLoader.getInstance().loadImage(list.get(position).getImageIcon(), options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

							// When a load starts or is cancelled, a copy already in the disk cache
							// is displayed directly; otherwise the default icon stays.
							if (ImageLoader.getInstance().getDiskCache().get(imageUri) != null) {
								ImageLoader.getInstance().displayImage(imageUri, holder.iconImage);
							} else {
								holder.iconImage.setImageResource(R.drawable.notification_pink);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.iconImage.setImageResource(R.drawable.notification_pink);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.iconImage.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

							if (ImageLoader.getInstance().getDiskCache().get(imageUri) != null) {
								ImageLoader.getInstance().displayImage(imageUri, holder.iconImage);
							} else {
								holder.iconImage.setImageResource(R.drawable.notification_pink);
							}
						}
					});

				}

			} catch (NumberFormatException e) {
				Crashlytics.logException(e);

			} catch (Exception e) {
				Crashlytics.logException(e);

			}
		}

		/**
		 * Formats in the device's default time zone and locale, for example as an hour, minutes
		 * and AM/PM marker, two spaces, then the short month, day and four-digit year. Any failure
		 * is logged and yields an empty string.
		 */
		public String getDate(long milliSeconds, String dateFormat) {
			try {
				// Create a DateFormatter object for displaying date in specified format.
				SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

				// Create a calendar object that will convert the date and time value in milliseconds to date.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(milliSeconds);
				return formatter.format(calendar.getTime());
			} catch (Exception e) {
				Crashlytics.logException(e);
				return "";
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// Swaps the two neighbouring entries in memory only, so the new order is not saved to
			// the database and is lost on reload.
			Collections.swap(list, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onItemDismiss(int position) {
			try {
				// The row is removed from the list and the view only when the database reports at
				// least one deleted row, so a failed delete leaves the data unchanged.
				long delRes = dbAdapter.deleteNotification(mList.get(position).getId());
				if (delRes > 0) {
					mList.remove(position);
					newAdapter.notifyDataSetChanged();
					if (mList.size() > 0) {
						notifiList.setVisibility(View.VISIBLE);
						layout_bottom.setVisibility(View.VISIBLE);
						placeholderLinearLayout.setVisibility(View.GONE);
					} else {
						notifiList.setVisibility(View.GONE);
						layout_bottom.setVisibility(View.GONE);
						placeholderLinearLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			try {
				// Repeats the empty-state check on its own so the placeholder still appears if the
				// block above threw after the removal.
				if (mList.size() == 0) {
					notifiList.setVisibility(View.GONE);
					placeholderLinearLayout.setVisibility(View.VISIBLE);
					layout_bottom.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		/**
		 * Stores the tap listener that ViewHolder.onClick calls; it must be set before the first
		 * tap, as onCreate does.
		 */
		public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
			this.myClickListener = listener;
		}

		// Provide a direct reference to each of the views within a data item
		class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
			// Your holder should contain a member variable
			// for any view that will be set as you render a row
			TextView notificationtxt;
			ImageView iconImage;
			TextView notificationDate;
			LinearLayout root;

			public ViewHolder(View view) {

				super(view);

				notificationtxt = (TextView) view.findViewById(R.id.notificationtxt);
				iconImage = (ImageView) view.findViewById(R.id.notificationImage);
				root = (LinearLayout) view.findViewById(R.id.gcm_noti_root);
				notificationDate = (TextView) view.findViewById(R.id.notificationDate);
				view.setOnClickListener(this);
			}

			/**
			 * These touch-helper hooks apply no visual change to the row.
			 */
			@Override
			public void onItemSelected() {
			}

			@Override
			public void onItemClear() {
			}

			@Override
			public void onClick(View view) {
				// getPosition returns the row's position at tap time, which the activity's
				// listener uses to index into its list.
				myClickListener.onItemClick(getPosition(), view);
			}
		}
	}


}

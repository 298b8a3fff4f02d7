/*
 * Builds the app's side navigation menu: eight entries whose names and icons come from three
 * parallel arrays, plus a header with the signed-in user's picture, name, age and location read
 * from stored JSON. The adapter is created in onCreate and refilled in each onCreateView, where
 * the entry matching the host BaseActivity's selected index is highlighted. Tapping an entry
 * starts the matching activity, or for the last entry asks for confirmation and runs a background
 * logout request. After any tap a delayed callback toggles the host's menu, and a successful
 * logout clears both preference stores and restarts MainActivity in a fresh task.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.AroundMeActivity;
import com.jaldeza.apps.yaarri.BaseActivity;
import com.jaldeza.apps.yaarri.ContactUsActivity;
import com.jaldeza.apps.yaarri.FavouritesActivity;
import com.jaldeza.apps.yaarri.MainActivity;
import com.jaldeza.apps.yaarri.MyYaarriActivity;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.ReferFriendsActivity;
import com.jaldeza.apps.yaarri.SettingsActivity;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SideMenuFragment extends Fragment
{

	/**
	 * Order matters: a position here is the same index used by ICONS, ICONS_SELECTED,
	 * BaseActivity.getSelectedIndex() and the switch in the click listener, so all four must
	 * change together.
	 */
	private static final String[] MENU_ITEM_NAME =  {	
		"Home",
		"Favourites",
		"Refer Friends",
		"Around Me",
		"Chat",
		"Settings",
		"Contact Us",
		"Logout"
	};

	private static final int[] ICONS = {
		R.drawable.home,
		R.drawable.favourite,
		R.drawable.share,
		R.drawable.near,
		R.drawable.chat,
		R.drawable.setting,
		R.drawable.contact,
		R.drawable.logout
	};
	
	/**
	 * Highlighted variant of each icon in ICONS, in the same index order; used only for the entry
	 * whose index equals the selected index.
	 */
	private static final int[] ICONS_SELECTED = {
		R.drawable.home_pink,
		R.drawable.favourite_pink,
		R.drawable.share_pink,
		R.drawable.near_pink,
		R.drawable.chat_pink,
		R.drawable.setting_pink,
		R.drawable.contact_pink,
		R.drawable.logout_pink
	};

	private MenuAdapter adapter;
	private ImageView profileImg;
	private TextView username, userdesc;
	/**
	 * Milliseconds (2000, two seconds) to wait after an item tap before the host's menu is
	 * toggled.
	 */
	private final int DELAY_LENGTH = 2000;

		

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView so one adapter outlives view recreation;
		// onCreateView clears and refills it each time.
		adapter = new MenuAdapter(getActivity());
	}

	private ListView menuList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.side_menu, container, false);
		menuList = (ListView) view.findViewById(R.id.list);
		menuList.setOnItemClickListener(listener);
		// Requires the host activity to be a BaseActivity, since the cast throws otherwise; a pos
		// outside 0..7 leaves every entry unhighlighted.
		int pos = ((BaseActivity)getActivity()).getSelectedIndex();
		// Clearing first keeps entries from doubling when the view is rebuilt with the retained
		// adapter.
		adapter.clear();
		for (int i = 0; i < MENU_ITEM_NAME.length; i++)
		{
			// For example, pos 1 gives Favourites the pink favourite icon with selected=true,
			// while the other seven entries get their normal icons.
			if(i==pos)
				adapter.add(new MenuItem(MENU_ITEM_NAME[i], ICONS_SELECTED[i], true));
			else
				adapter.add(new MenuItem(MENU_ITEM_NAME[i], ICONS[i], false));
		}
		menuList.setAdapter(adapter);

		profileImg = (ImageView) view.findViewById(R.id.imgProfile);
		profileImg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), MyYaarriActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
					}
				}, DELAY_LENGTH);
			}
		});
		
		username = (TextView) view.findViewById(R.id.username);
		userdesc = (TextView) view.findViewById(R.id.userdesc);
		// Called only after username and userdesc are bound, because setProfileData writes into
		// them and into profileImg.
		setProfileData();
		return view;
	}
	
	/**
	 * Reads USER_DATA from the Yaarri_Preferences store and expects a JSON object holding a
	 * profile object with profilePic, userName, age and location. When nothing is stored the
	 * header keeps its layout defaults; a missing key or malformed JSON throws, is caught and
	 * printed, and fields set before the failure stay set.
	 */
	public void setProfileData() 
	{
		SharedPreferences preferences = getActivity().getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
		String userData = preferences.getString("USER_DATA", null);
		
		if(userData!=null)
		{
			try 
			{
				JSONObject user = new JSONObject(userData);
				JSONObject profile = user.getJSONObject("profile");

				// An empty profilePic falls back to the bundled user_big image; otherwise Picasso
				// loads the URL asynchronously, showing user_big while loading and on failure,
				// with the request tagged by the activity.
				if(profile.getString("profilePic").length()>0)
				{
					Picasso.with(getActivity())
					.load(profile.getString("profilePic"))
					.tag(getActivity())
					.placeholder(R.drawable.user_big)
					.error(R.drawable.user_big)
					.into(profileImg);
				}
				else
				{
					profileImg.setImageResource(R.drawable.user_big);
				}
				
				username.setText(profile.getString("userName"));
				// Joined as age, comma, location: age 24 and location Pune give "24, Pune".
				userdesc.setText(profile.getString("age") + ", " + profile.getString("location"));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lets code on any thread refresh the header; the work is posted to the UI thread because
	 * setProfileData touches views, and getActivity() must be non-null when this is called.
	 */
	public void updateProfileData() 
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try 
				{
					setProfileData();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Cases follow MENU_ITEM_NAME order: positions 0 to 6 each start one activity in a new
			// task, and position 7 opens the logout confirmation.
			switch (position)
			{
				case 0:
				Intent intent = new Intent(getActivity(),MainActivity.class);
				// setFlags replaces all flags where the other cases use addFlags; on a fresh
				// Intent both give the same result.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 1:
				intent = new Intent(getActivity(),FavouritesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 2:
				intent = new Intent(getActivity(), ReferFriendsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 3:
				intent = new Intent(getActivity(), AroundMeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 4:
				intent = new Intent(getActivity(), YaarriChatContainer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 5:
				intent = new Intent(getActivity(), SettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 6:
				intent = new Intent(getActivity(), ContactUsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
				
				case 7:
				try 
				{
					// Shared by both buttons; only the positive button acts, so Cancel just
					// dismisses the dialog.
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int button)
						{
							if (button == DialogInterface.BUTTON_POSITIVE)
							{
								// The logout request runs only with a connection; without one a
								// message is shown and nothing local is cleared.
								if(MyUtils.isNetworkAvailable(getActivity()))
								{
									new LogoutAsycnTask().execute();
								}
								else
								{
									MyUtils.showMsgDialog(getActivity(), getString(R.string.no_internet_message));
								}
							}
						}
					};

					AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).create();
					logoutDialog.setMessage("You will be logged out from the device.");
					logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
					logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", listener);
					// Touching outside does not dismiss it, so the user must pick OK or Cancel.
					logoutDialog.setCanceledOnTouchOutside(false);
					logoutDialog.show();
				} 
				catch (Exception e) 
				{
					Crashlytics.logException(e);
				}
				break;

				default:
				break;
			}

			// Close the side menu after a short delay
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs after every tap, including logout; any exception from the cast or
					// toggle, such as a null activity once the fragment is detached, is caught
					// here.
					try 
					{
						((BaseActivity) getActivity()).toggle();
					} 
					catch (Exception e) 
					{
						
					}
				}
			}, DELAY_LENGTH);
		}
	};

	/**
	 * Sends the logout request off the main thread and, on a success code, wipes local session
	 * state before restarting at MainActivity.
	 */
	class LogoutAsycnTask extends AsyncTask<Void, Void, String>
	{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = MyUtils.startLoading(getActivity());
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String responsText = null;
			try 
			{
				// Any exception here yields a null result, which makes the parse in onPostExecute
				// throw inside its own try block.
				responsText = MyUtils.doLogin_Logout(getActivity(), "LOGOUT");
				Log.d("SIDEMENU-FRAGMENT", "LOGOUT ===> "+responsText);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				responsText = null;
			}
			return responsText;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			MyUtils.stopLoading(dialog);
			try 
			{
				JSONObject responseObj = new JSONObject(result);
				// Either "0000" or "00" counts as success; get returns the raw value, so a numeric
				// responseCode does not equal these strings.
				if(responseObj.get("responseCode").equals("0000") || responseObj.get("responseCode").equals("00"))
				{
					// Order: the isLogin flag in default preferences is cleared, the STOP_SERVICE
					// broadcast is sent, the Yaarri_Preferences store including USER_DATA is
					// emptied, then this activity finishes and MainActivity starts.
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("isLogin", false).commit();
					
					Intent serviceIntent = new Intent("com.action.STOP_SERVICE");
					getActivity().sendBroadcast(serviceIntent);
					
					SharedPreferences preferences = getActivity().getSharedPreferences("Yaarri_Preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = preferences.edit();
					prefsEditor.clear();
					prefsEditor.commit();
					
					getActivity().finish();
					Intent intent = new Intent(getActivity(),MainActivity.class);
					intent.putExtra("finish", true); 
					// NEW_TASK with CLEAR_TASK removes the existing activities of the task, so
					// Back cannot return to signed-in screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					getActivity().startActivity(intent);
				}
				else
				{
					// On any other code the server's responseMessage is shown and no local state
					// is cleared.
					MyUtils.showMsgDialog(getActivity(), responseObj.get("responseMessage").toString());
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
	}

	public class MenuAdapter extends ArrayAdapter<MenuItem>
	{

		public MenuAdapter(Context context)
		{
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.side_menu_row, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.row_icon);
			imageView.setImageResource(getItem(position).iconRes);
			TextView txt_title = (TextView) convertView.findViewById(R.id.row_title);
			txt_title.setText(getItem(position).tag);
			if (getItem(position).selected)
			{
				// Selected titles get the hex color #ed3237; this method does not recolor
				// unselected titles.
				txt_title.setTextColor(Color.parseColor("#ed3237"));
			}

			return convertView;
		}
	}

	/**
	 * Plain holder for one row: display text, drawable resource id and whether it is the current
	 * screen.
	 */
	private class MenuItem
	{
		public String tag;
		public int iconRes;
		public boolean selected;

		public MenuItem(String tag, int iconRes, boolean selected)
		{
			this.tag = tag;
			this.iconRes = iconRes;
			this.selected = selected;
		}
	}
}

/*
 * Shows a paged list of star profiles fetched from the server, appending each page to one list
 * that backs the adapter. onCreateView resets the list, page counter and stop flag, then starts
 * the first fetch; the scroll listener asks for further pages once the last row is visible.
 * Tapping a row opens ProfileViewActivity for that position, and an OK result naming STAR removes
 * that row. The background task advances current_page, and its completion appends users, clears
 * loadingMore and sets stopLoadingData when a page comes back empty.
 */
package com.jaldeza.apps.yaarri.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.StarProfileAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarProfileFragment extends Fragment
{
	private StarProfileAdapter adapter;
	private String TAG = "StarProfileFragment";
	private List<User> profilesList;
	private ListView gridview;
	/**
	 * Page 1 is the first one requested because the counter is incremented before each fetch.
	 * loadingMore starts true so scrolling cannot page until the first load succeeds.
	 * Each new view starts again from page 1.
	 */
	int current_page = 0;
	Boolean loadingMore = true;
	/**
	 * Set when a page returns no stars or the network is down while paging, and from then on
	 * blocks scroll loads until the view is recreated.
	 */
	Boolean stopLoadingData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A fresh list for each new view; loadingMore is not reset here.
		profilesList = new ArrayList<User>();
		current_page = 0;
		stopLoadingData = false;
		adapter = new StarProfileAdapter(getActivity());
		adapter.setData(profilesList);

		View view = inflater.inflate(R.layout.fragment_star_profile, container, false);

		gridview = (ListView) view.findViewById(R.id.starprofileview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Intent intent = new Intent(getActivity(),ProfileViewActivity.class);
				intent.putExtra("FROM", "STAR");
				intent.putExtra("INDEX", position);
				// INDEX carries the list position so the returned result can remove the same row.
				intent.putExtra("PROFILE_ID", profilesList.get(position).getUserId());
				// Started through the activity with request code 1, so this fragment's
				// onActivityResult receives it only if the host activity passes the result on.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() 
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}

			// Fires when the last row is visible: 10 items, first visible 6 and 4 visible give
			// 6+4=10. totalItemCount>9 needs at least 10 rows, so a short first page never pages,
			// and loadingMore stops a second request while one is running.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				// Load the next page once the end of the list is reached
				if(firstVisibleItem+visibleItemCount==totalItemCount && !loadingMore && totalItemCount>9 && !stopLoadingData)  
				{
					if(MyUtils.isNetworkAvailable(getActivity()))
					{
						loadingMore = true;
						Log.d(TAG, "STARPROFILE PAGING LOAD MORE");
						new StarProfilesFetchAsyncData().execute();
					}
					else
					{
						// Losing the network while paging stops paging for the rest of this view's
						// life.
						stopLoadingData = true;
						MyUtils.showInternetNotworking(getActivity(), "We've lost our connection. Please check your internet.","OK");
					}
				}
			}
		});
		
		// With no network the first page is never requested and loadingMore stays true, so
		// scrolling cannot load until the view is rebuilt.
		if(MyUtils.isNetworkAvailable(getActivity()))
		{
			new StarProfilesFetchAsyncData().execute();
		}
		else
		{
			MyUtils.showMsgDialog(getActivity(), "We've lost our connection. Please check your internet.");
		}
		return view;
	}
 
	@Override
	public void onPause()
	{
		super.onPause();
		if(adapter!=null)
			adapter.destroyPlayer();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if(data!=null)
				{
					try 
					{
						// A null extras bundle or a missing FROM throws and is caught, leaving the
						// list unchanged.
						if(data.getExtras().getString("FROM").equalsIgnoreCase("STAR"))
						{
							// Removes by position: INDEX 3 drops the fourth row and shifts later
							// rows up.
							profilesList.remove(data.getExtras().getInt("INDEX"));
							adapter.notifyDataSetChanged();
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	class StarProfilesFetchAsyncData extends AsyncTask<Void, Void, String>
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
				// Incremented before the call so the first fetch asks for page 1; on an exception
				// it is rolled back so the same page is requested next time.
				current_page++;
				responsText = MyUtils.fetchStarProfilesData(getActivity(), current_page);
				Log.d(TAG, responsText);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				responsText = null;
				current_page--;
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
				if(responseObj.get("responseCode").equals("0000") || responseObj.get("responseCode").equals("00"))
				{
					JSONArray stars = responseObj.getJSONArray("starProfileList");
					// An empty page ends paging; the loop below then adds nothing.
					if(stars.length()==0)
					{
						stopLoadingData = true;
					}
					
					for (int i = 0; i < stars.length(); i++) 
					{
						JSONObject star = stars.getJSONObject(i);
						User user = new User();
						// Each key is read with get, so a star missing any of them throws,
						// skipping the rest of that page and the loadingMore reset.
						user.setImgUrl(star.get("profilePic").toString());
						user.setName(star.get("userName").toString());
						user.setGender(star.get("gender").toString());
						user.setUserId(star.get("userID").toString());
						user.setLocation(star.get("location").toString());
						user.setAge(star.get("age").toString());
						user.setAbout(star.get("about").toString());
						user.setPhoneNumber(star.get("mobileNumber").toString());
						user.setVoiceUrl(star.get("voiceURL").toString());
						user.setLoginStatus(star.get("loginStatus").toString());
						user.setLoginStatusChat(star.get("loginStatusChat").toString());
						profilesList.add(user);
					}
					// Cleared only after a successful page, which re-enables scroll paging.
					loadingMore = false;
					// Passes the same list given in onCreateView, then notifies the ListView so
					// the new rows are drawn.
					adapter.setData(profilesList);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// On an error code the message is shown and loadingMore stays true, so
					// scrolling no longer pages.
					MyUtils.showMsgDialog(getActivity(), responseObj.get("responseMessage").toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}

/*
 * Builds the rows of a user profile list from the users passed to setData. Each row shows the
 * photo, name, age, gender and location, a shortened about text, call and chat status icons, and
 * poke and play buttons. One MediaPlayer, shared by all rows, plays one user's voice clip at a
 * time. Two flags on each User, isPlayingAudio and hasStartedPlaying, decide whether a row shows
 * the stop or play icon or a loader, and each playback change calls notifyDataSetChanged to redraw
 * the rows. getCount reads the list without a null check, so setData has to come before the
 * adapter is shown.
 */
package com.jaldeza.apps.yaarri.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.StarProfilesActivity;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.model.User;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calrilix.androidclient.chat.ChatWindow;

public class StarProfileAdapter extends BaseAdapter  implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{
	
	/**
	 * Typed as Activity because requestPermissions and startActivity need one; the poke button
	 * also casts it to StarProfilesActivity.
	 */
	private Activity mContext;
	/**
	 * Created on the first playVoice and reused after that; it goes back to null only after a
	 * server-died error.
	 */
	private MediaPlayer mp;
	/**
	 * Holds the row data and also each user's playback flags, which getView reads to pick icons.
	 */
	private List<User> list;
	public StarProfileAdapter(Activity context) {
		this.mContext = context;
	}
	
	public void setData(List<User> data){
		list = data;
	}


	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set on each call (about text cleared, loader
		// hidden) to keep no stale data from another user.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.star_profile_item, parent, false);
		}
		
		final LinearLayout smallLoader = (LinearLayout)convertView.findViewById(R.id.smallLoader);
		smallLoader.setVisibility(View.GONE);
		ImageView onlineStatusImg = (ImageView) convertView.findViewById(R.id.onlinestatus);
		ImageView imgView = (ImageView) convertView.findViewById(R.id.profileimg);
		
		// An empty URL uses the default picture at once. Tagging the request with the activity
		// groups it with that activity's other requests so they can be paused or cancelled
		// together.
		if(list.get(position).getImgUrl().length() > 0) {
			 Picasso
	            .with(mContext)
	            .load(list.get(position).getImgUrl())
	            .tag(mContext)
	            .placeholder(R.drawable.user_big)
				.error(R.drawable.user_big)
	            .into(imgView);
		}
		else {
			imgView.setImageResource(R.drawable.user_big);
		}
		
		TextView nameText = (TextView) convertView.findViewById(R.id.profilename);
		nameText.setText(list.get(position).getName());
		
		TextView profileDesc = (TextView) convertView.findViewById(R.id.profileDesc);
		// Age 24, gender "F" and location "Lyon" give "24, Female, Lyon"; any gender other than
		// exactly "F" shows as Male.
		String ageGenderLocation = list.get(position).getAge() + ", "
				+ (list.get(position).getGender().equals("F") ? "Female" : "Male") + ", "
				+ list.get(position).getLocation();

		profileDesc.setText(ageGenderLocation);
		
		TextView profileAboutText = (TextView) convertView.findViewById(R.id.aboutTxt);
		if(list.get(position).getAbout().length() > 0) {
			String about;
			// A 45-character about text becomes its first 30 characters plus "...", 33 in all; a
			// text of exactly 30 stays whole.
			if(list.get(position).getAbout().length() > 30) {
				about = list.get(position).getAbout().subSequence(0, 30) + "...";
			}
			else {
				about = list.get(position).getAbout();
			}
			profileAboutText.setText(about);
		}
		else {
			profileAboutText.setText("");
		}
		
		ImageView callIcon = (ImageView) convertView.findViewById(R.id.callimgicon);
		ImageView msgIcon = (ImageView) convertView.findViewById(R.id.msgimgicon);
		
		// The comparison ignores case, so "login" also shows the online icon.
		if(list.get(position).getLoginStatus().equalsIgnoreCase("LOGIN")) {
			callIcon.setImageResource(R.drawable.phone_star_online);
		}
		else {
			callIcon.setImageResource(R.drawable.phone_star);
		}
		
		if(list.get(position).getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
			msgIcon.setImageResource(R.drawable.message_star_online);
		}
		else {
			msgIcon.setImageResource(R.drawable.message_star);
		}
		
		final ImageView pokeBtn = (ImageView) convertView.findViewById(R.id.pokebtn);
		final ImageView playBtn = (ImageView) convertView.findViewById(R.id.playbtn);
		
		
		
		callIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without CALL_PHONE permission the tap only asks for it, with request code 3, and
				// places no call.
				if(!Permissions.checkIfAlreadyhaveCallPermission(mContext)){
					ActivityCompat.requestPermissions(mContext , new String[]{Manifest.permission.CALL_PHONE}, 3);
				}
				else {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+list.get(position).getPhoneNumber()));
					mContext.startActivity(callIntent);
				}
			}
		});
		
		msgIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent chatIntent = new Intent(mContext, YaarriChatContainer.class);
				// The same chat address, user id plus "@chat.example", goes into both the intent
				// data and the username extra.
				chatIntent.setData(Uri.parse(list.get(position).getUserId() + "@chat.example"));
				String chatId = list.get(position).getUserId() + "@chat.example";
				chatIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, chatId);
				mContext.startActivity(chatIntent);
			}
		});
		
		pokeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The pink icon shows on the tap, and a Handler on the click's thread puts back
				// the normal icon after 200 ms.
				pokeBtn.setImageResource(R.drawable.poke_profile_pink);
				((StarProfilesActivity)mContext).callPokeUser(list.get(position).getUserId());
				
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	
				    	pokeBtn.setImageResource(R.drawable.poke_other);
				    	
				    }
				}, 200);
				
			}
		});

		if(list.get(position).isPlayingAudio){
			playBtn.setImageResource(R.drawable.stop_other);
		}else {
			playBtn.setImageResource(R.drawable.play_other);
		}

		// hasStartedPlaying marks a clip that is still preparing, so the loader replaces the play
		// button until onPrepared clears it.
		if(list.get(position).hasStartedPlaying){
			playBtn.setVisibility(View.GONE);
			smallLoader.setVisibility(View.VISIBLE);
		}else{
			playBtn.setVisibility(View.VISIBLE);
			smallLoader.setVisibility(View.GONE);
		}
		
		playBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// An empty voice URL shows a dialog and leaves the player untouched.
				if(list.get(position).getVoiceUrl().length() > 0) {
					if(list.get(position).isPlayingAudio){
						pauseVoice(position);
					}
					else{
						playVoice(position);
					}
				}
				else {
					MyUtils.showMsgDialog(mContext, "No voice recording found");
				}
			}
		});

		return convertView;
	}

    public void playVoice(int position){

		// Every flag is cleared first so only the chosen row shows stop and the loader.
		for (int j =0 ; j < list.size();j++){
			list.get(j).isPlayingAudio = false;
			list.get(j).hasStartedPlaying = false;
		}


		list.get(position).isPlayingAudio = true;
		list.get(position).hasStartedPlaying = true;
		notifyDataSetChanged();
		
		Uri voiceFilePath = Uri.parse(list.get(position).getVoiceUrl());
		// The player is created once and reused; reset returns it from any state to the idle state
		// setDataSource needs.
		try
		{	if(mp == null)
			mp = new MediaPlayer();
			else{
			mp.reset();
			}

			mp.setDataSource(mContext, voiceFilePath);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);
			// Preparation runs in the background and this call returns at once; playback starts in
			// onPrepared.
			mp.prepareAsync();
			// Reaching the end of the clip runs pauseVoice, which resets every row's icons.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					pauseVoice(position);
				}
			});
		}
		catch(Throwable t)
		{
			// If any setup step throws, only this row's flags are cleared, which puts its play
			// button back.
			list.get(position).isPlayingAudio = false;
			list.get(position).hasStartedPlaying = false;
			notifyDataSetChanged();
			MyUtils.showMsgDialog(mContext, "Could not play the voice recording");
		}

	}
	
	/**
	 * Expects playVoice to have created mp. Resets the player and clears all row flags.
	 */
	public void pauseVoice(int position){
		// The reset after the pause means a later playVoice starts the clip from the beginning
		// rather than resuming.
		if(mp.isPlaying())
		mp.pause();
		mp.reset();
		for (int j =0 ; j < list.size();j++){
			list.get(j).isPlayingAudio = false;
			list.get(j).hasStartedPlaying = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears every row's flags, then stops and releases the player. Any exception is caught and
	 * printed, so the caller is not crashed.
	 */
	public void destroyPlayer(){
		try {
			if (mp!=null) {
				for (int j = 0; j < list.size(); j++) {
					list.get(j).isPlayingAudio = false;
					list.get(j).hasStartedPlaying = false;
				}
				notifyDataSetChanged();
				mp.stop();
				mp.release();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// After MEDIA_ERROR_SERVER_DIED the player must be released and the playing row prepared
		// again on a new one. Other errors return false, which lets the completion listener run as well.
		if(what != MediaPlayer.MEDIA_ERROR_SERVER_DIED){
			mp.reset();
		} else {
			mp.release();
			this.mp = null;
			for (int j =0 ; j < list.size();j++){
				// playVoice clears the other rows, so at most one row is still flagged; replaying
				// it builds a new player because mp is now null.
				if(list.get(j).isPlayingAudio) playVoice(j);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// isPlayingAudio stays set, so each redrawn row swaps the loader for the stop icon just as
		// playback starts.
		for (int j =0 ; j < list.size();j++){
			list.get(j).hasStartedPlaying = false;
		}
		notifyDataSetChanged();
		mp.start();
	}
}

/*
 * Binds each User in a list to a search-result row and wires the row's controls. getView fills the
 * avatar, name, an age/gender/city line, a shortened about text, call and chat icons chosen by
 * login status, a poke button and a voice-clip button. Tapping a control opens the profile, chat
 * or dialer screen, requests the call permission, or starts a background task. One MediaPlayer is
 * shared by all rows. The isPlayingAudio flag on each User marks which row is playing, and
 * playVoice and pauseVoice change these flags and call notifyDataSetChanged so getView redraws the
 * play/stop icons. setData must be called before the list reads the adapter, and destroyPlayer
 * releases the player.
 */
package com.jaldeza.apps.yaarri.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.SearchListActivity;
import com.jaldeza.apps.yaarri.async.PokeUserAsyncTask;
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;
import org.calrilix.androidclient.chat.ChatWindow;

/**
 * The adapter is the prepared and error listener of its own player, so playback starts in
 * onPrepared and failures come back to onError.
 */
public class SearchListAdapter extends BaseAdapter implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Must be an Activity; handlers below also cast it to AppCompatActivity and FragmentActivity.
     */
    private Activity mContext;

    /**
     * Held by reference from setData, not copied. The isPlayingAudio flags that drive the play
     * icons are written on these same User objects.
     */
    private List<User> list;

    /**
     * A single player shared by every row. It stays null until the first playVoice and is set back
     * to null after a server-died error in onError.
     */
    private MediaPlayer mp;

    /**
     * Once true it stays true for the life of the adapter, so getView's automatic permission
     * request happens at most once.
     */
    private boolean callPermissionAsked;

    /**
     * Constructor
     *
     * @param context The current context.
     */
    public SearchListAdapter(Activity context) {
        this.mContext = context;
    }

    /**
     * @param list pass the arraylist,to set the data
     */
    public void setData(List<User> list) {
        // Only the reference is stored and no redraw is triggered. A caller that replaces the data
        // on a visible list must call notifyDataSetChanged itself.
        this.list = list;
    }


    @Override
    public int getCount() {
        // getCount dereferences list, so setData must have been called before the adapter is
        // attached to a list view.
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are not looked up through getItem; getView and the click handlers read the User
        // directly from list or from the avatar's tag.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView still carries the previous row's icons and listeners, which is
        // why every icon, text and listener below is set again on each bind.
        View v = convertView;

        final User user;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.search_profile_list_item, parent, false);
        }


        ImageView onlineStatusIcon = (ImageView) v.findViewById(R.id.onlinestatus);
        final FrameLayout frame_image = ((FrameLayout) v.findViewById(R.id.frame_image));
        final CircleImageView profileImg = (CircleImageView) v.findViewById(R.id.profileimg);

        try {
            // The avatar's tag holds the User for this row; if list.get throws, the error is only
            // logged.
            profileImg.setTag(list.get(position));
        } catch (Exception e1) {
            Crashlytics.logException(e1);
        }
        // Read back from the tag, so after a failed list.get this is whatever the recycled view
        // was last tagged with.
        user = (User) profileImg.getTag();

        // Packs the row's profile fields into a JSON string and passes it as the "data" extra to
        // ProfileViewActivity.
        profileImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject jsonObj = null;

                // Because the catch is empty, a failing put leaves jsonObj holding only the keys
                // added before it, and the profile screen still opens with that partial object.
                try {
                    jsonObj = new JSONObject();
                    jsonObj.put("userID", user.getUserId());
                    jsonObj.put("profilePic", user.getImgUrl());
                    jsonObj.put("userName", user.getName());
                    jsonObj.put("gender", user.getGender());
                    jsonObj.put("age", user.getAge());
                    jsonObj.put("city", user.getCity());
                    jsonObj.put("voiceURL", user.getVoiceUrl());
                    jsonObj.put("mobileNumer", user.getPhoneNumber());
                    jsonObj.put("loginStatus", user.getLoginStatus());
                    jsonObj.put("loginStatusChat", user.getLoginStatusChat());
                    jsonObj.put("rosterId", user.getRoasterID());
                    jsonObj.put("dateOfBirth", user.getDob());
                    jsonObj.put("hereFor", user.getHereFor());
                    jsonObj.put("interest", user.getInterest());
                    jsonObj.put("userRating", user.getUserRating());
                    jsonObj.put("preference", user.getPreference());
                    jsonObj.put("location", user.getLocation());

                    jsonObj.put("about", user.getAbout());
                    jsonObj.put("imageURL", user.getProfilePic());
                    jsonObj.put("workEdu", user.getWorkedu());
                    jsonObj.put("drinking", user.getDrinking());
                    jsonObj.put("smoking", user.getSmoking());
                    jsonObj.put("relationship", user.getRelationship());
                    jsonObj.put("iamhere", user.getHereforprofile());
                    jsonObj.put("proLike", user.getNumLikes());
                    jsonObj.put("likeUnlike", user.getLikeStatus());
                    jsonObj.put("loginViaFacebook", user.getLoginViaFaceBook());
                    jsonObj.put("loginViaGoogle", user.getLoginViaGoogle());


                } catch (Exception e) {
                }

                try {
                    // On Lollipop and later, the avatar frame becomes a shared element named
                    // "move_pp" and the screen is started for result with request code 1. This
                    // needs the host to be both a FragmentActivity and an AppCompatActivity; a
                    // failed cast is caught and logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final Intent profileIntent = new Intent(mContext, ProfileViewActivity.class);
                        profileIntent.putExtra("data", jsonObj.toString());
                        Pair<View, String> p1 = Pair.create((View) frame_image, "move_pp");
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((FragmentActivity) mContext, p1);
                        ((AppCompatActivity) mContext).startActivityForResult(profileIntent, 1, options.toBundle());
                    } else {
                        // Older versions start the same intent without a transition or a result.
                        final Intent profileIntent = new Intent(mContext, ProfileViewActivity.class);
                        profileIntent.putExtra("data", jsonObj.toString());
                        mContext.startActivity(profileIntent);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        });

        // Only the exact value "F" selects the female placeholder; any other gender string gets
        // the male one.
        final boolean isFemale = user.getGender().equals("F");
        final int defaultPic = isFemale ? R.drawable.cartoon : R.drawable.cartoon_male;
        // An empty URL shows the placeholder directly. Otherwise the loader shows the same
        // placeholder while loading and on failure, and caches the image on disk and in memory.
        // RGB_565 uses two bytes per pixel instead of four, with no alpha channel.
        if (user.getImgUrl().length() > 0) {
            try {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultPic).showImageOnFail(defaultPic).showImageOnLoading(defaultPic).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(user.getImgUrl(), profileImg, options);
            } catch (Exception e) {
            }

        } else {
            profileImg.setImageResource(defaultPic);
        }

        TextView profileName = (TextView) v.findViewById(R.id.profilename);
        // Capitalises the first letter, e.g. "riya" becomes "Riya". An empty name is shown empty.
        profileName.setText(user.getName().isEmpty() ? "" : user.getName().substring(0, 1).toUpperCase()
                + user.getName().substring(1));


        TextView profileDesc = (TextView) v.findViewById(R.id.profileDesc);
        try {
            // Every gender other than "F" is shown as "M".
            String sex = isFemale ? "F" : "M";
            // Produces e.g. "25F • " when location or city is empty, or "25F • Pune" with the city
            // capitalised. A missing age, gender or location leaves the text empty.
            profileDesc.setText("");
            if (user.getAge() != null && user.getGender() != null && user.getLocation() != null) {
                if (user.getLocation().equalsIgnoreCase("") || user.getCity() == null || user.getCity().isEmpty()) {
                    profileDesc.setText(Html.fromHtml(user.getAge() + sex
                            + " &#8226; "));
                } else {
                    profileDesc.setText(Html.fromHtml(user.getAge() + sex
                            + " &#8226; " + user.getCity().substring(0, 1).toUpperCase() + user.getCity().substring(1)));
                }
            }
        } catch (Exception e) {

        }
        TextView profileStatus = (TextView) v.findViewById(R.id.aboutTxt);
        // Texts over 30 characters are cut to their first 30 and given "..."; for example, a
        // 45-character text shows as 33 characters. An empty text clears any value left by a
        // recycled view.
        if (user.getAbout().length() > 0) {
            if (user.getAbout().length() > 30) {
                profileStatus.setText(user.getAbout().subSequence(0, 30) + "...");
            } else {
                profileStatus.setText(user.getAbout());
            }
        } else {
            profileStatus.setText("");
        }

        final ImageView callimgiconname = (ImageView) v.findViewById(R.id.callimgicon);
        final ImageView msgimgiconname = (ImageView) v.findViewById(R.id.msgimgicon);
        try {
            // Chooses one of four call behaviours from login status and whether a phone number is
            // present. Logged in with a number: green, enabled icon that can dial. Logged in
            // without a number: only a toast. Logged out with a number: disabled icon that logs
            // the tap and, if the permission is held, shows the not-available message. Logged out
            // without a number: a toast.
            if ("LOGIN".equalsIgnoreCase(user.getLoginStatus())) {
                if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0) {
                    callimgiconname.setImageResource(R.drawable.call_green);
                    callimgiconname.setClickable(true);
                    callimgiconname.setEnabled(true);
                    callimgiconname.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // The analytics event and the upload service start are wrapped
                                // together. A failure in either is logged and does not stop the
                                // call step below.
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1);

                                Intent intent = new Intent(mContext, BigQueryUploadService.class);
                                intent.putExtra("clicked_monbile", user.getPhoneNumber());
                                intent.putExtra("remarks", "SEARCH_LIST");
                                mContext.startService(intent);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {
                                // Request code 3 sends the answer to the host activity's
                                // onRequestPermissionsResult. No call is placed on this tap, so
                                // after granting, the user taps again to dial.
                                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 3);
                            } else {
                                // ACTION_CALL dials at once without the dialer's confirmation,
                                // which is why CALL_PHONE is checked first.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + user.getPhoneNumber()));
                                mContext.startActivity(callIntent);
                            }

                        }
                    });
                } else {
                    callimgiconname.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1);

                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            Toast.makeText(mContext, "You can only use text chatting feature. For calling feature please opt for Idea or Vodafone service.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                callimgiconname.setImageResource(R.drawable.call_disable);
                if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0) {
                    callimgiconname.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1);

                                Intent intent = new Intent(mContext, BigQueryUploadService.class);
                                intent.putExtra("clicked_monbile", user.getPhoneNumber());
                                intent.putExtra("remarks", "SEARCH_LIST");
                                mContext.startService(intent);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {
                                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 3);
                            } else {
                                // The user is offline, so the call is not placed
                                Toast.makeText(mContext, mContext.getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + user.getPhoneNumber()));
                            }

                        }
                    });
                } else {
                    callimgiconname.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1);

                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            Toast.makeText(mContext, "You can only use text chatting feature. For calling feature please opt for Idea or Vodafone service.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the call-icon setup is only printed, and the icon keeps its
            // previous image and listener.
            e.printStackTrace();
        }

        // The chat status is kept on the view so the click handler reads it from the icon when
        // tapped.
        msgimgiconname.setTag(user.getLoginStatusChat());
        if (user.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
            msgimgiconname.setImageResource(R.drawable.message);
        } else {
            msgimgiconname.setImageResource(R.drawable.message_disable);
        }

        final ImageView pokeBtn = (ImageView) v.findViewById(R.id.pokebtn);
        final ImageView playBtn = (ImageView) v.findViewById(R.id.playbtn);

        // Asked once per list, not on every bind; the call icon asks again when tapped.
        if (!callPermissionAsked && !Permissions.checkIfAlreadyhaveCallPermission(mContext)) {
            callPermissionAsked = true;
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 3);
        }

        msgimgiconname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any status other than "LOGIN" only adds a warning toast; the chat screen still
                // opens.
                if (!msgimgiconname.getTag().toString().equalsIgnoreCase("LOGIN")) {
                    Toast.makeText(mContext, "Your friend  is currently not active, so you may experience delay in response", Toast.LENGTH_SHORT).show();
                }

                try {
                    // The event label is "call_button" here too, so message taps are counted under
                    // the same label as call taps.
                    TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // The user id is turned into a chat address that is passed both as the intent's
                // data URI and as ChatWindow's username extra, along with the display name.
                Intent i = new Intent(mContext, YaarriChatContainer.class);
                Uri userNameUri = Uri.parse(user.getUserId() + "@chat.example");
                i.putExtra("name", user.getName());
                i.setData(userNameUri);
                i.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, user.getUserId() + "@chat.example");

                mContext.startActivity(i);
            }
        });

        pokeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                //Show pink Poke icon
                pokeBtn.setImageResource(R.drawable.poke_fav_pink);

                //Send poke (the host may be MainActivity or SearchListActivity)
                new PokeUserAsyncTask(mContext, user.getUserId()).execute();


                // The Handler is created on the thread running onClick, the UI thread, so the icon
                // is reset there 200 ms later whatever happens to the poke task.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //Show default poke icon again
                        pokeBtn.setImageResource(R.drawable.poke_fav);
                    }
                }, 200);

            }
        });


        // Only the row whose User is flagged shows the stop icon; after playVoice or pauseVoice
        // notify the adapter, every visible row is redrawn from these flags.
        if (user.isPlayingAudio) {
            playBtn.setImageResource(R.drawable.stop_other);
        } else {
            playBtn.setImageResource(R.drawable.play_other);
        }

        playBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tap toggles on the current flag; position is captured, so the handler acts
                // on the row this view was last bound to.
                if (user.isPlayingAudio) {
                    pauseVoice(position);
                } else {
                    playVoice(position);
                }

            }
        });

        return v;
    }

    /**
     * @param position pass the position of the current index
     */
    public void playVoice(final int position) {

        // Clearing every flag first keeps at most one row marked as playing. For example, if row 2
        // is playing and row 5 is tapped, row 2 goes back to play and row 5 shows stop.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isPlayingAudio = false;
        }
        list.get(position).isPlayingAudio = true;
        this.notifyDataSetChanged();

        Uri uri = Uri.parse(list.get(position).getVoiceUrl());

        try {
            // The first call creates the player. Later calls stop and reset it to the idle state,
            // which setDataSource requires; this also cuts off the clip that was playing.
            if (mp == null) {
                mp = new MediaPlayer();
            } else {
                mp.stop();
                mp.reset();
            }
            mp.setDataSource(mContext, uri);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnPreparedListener(this);
            mp.setOnErrorListener(this);
        // prepareAsync returns at once, so sound begins only when onPrepared runs.
        mp.prepareAsync(); // prepare async to not block main thread

            // When the clip ends, pauseVoice clears this row's flag so its icon returns to play.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    pauseVoice(position);
                }
            });

        } catch (Throwable e) {
        }

    }

    /**
     * @param position pass the position of the current index
     */
    public void pauseVoice(int position) {
        // Requires playVoice to have created the player first. pause keeps the data source; the
        // next playVoice stops and resets it anyway.
        mp.pause();
        // Clears the flag for the row the tap or completion belongs to, then redraws so its icon
        // shows play again.
        list.get(position).isPlayingAudio = false;
        this.notifyDataSetChanged();
    }

    /**
     * Stops and releases the shared player. Exceptions, such as stop being called in a state the
     * player does not allow, are only printed.
     */
    public void destroyPlayer() {
        try {
            if(mp!=null) {
                mp.stop();
                mp.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call the OnCompletionListener, so the row is
        // reset through pauseVoice. After a server-died error the player must be released; the
        // playing row is prepared again on a new one and playback restarts in onPrepared.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mp.release();
            this.mp = null;
            // If a row is still flagged, playVoice sees mp is null, builds a new player and
            // prepares that row's clip again.
            for (int i = 0; i < list.size(); i++) if (list.get(i).isPlayingAudio) playVoice(i);
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer media) {
        // The argument is the player that finished preparing, the same object as the mp field.
        media.start();
    }

    /**
     * Transform image into circle
     */
    public class CircleTransform implements Transformation {
        /**
         * Crops a centred square from the source and paints it as a circle. For a 300×200 source,
         * size is 200, x is 50 and y is 0, so a 50-pixel strip is cut from each side.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

            // createBitmap can return the source itself when the crop covers the whole image, so
            // the source is recycled only when a separate square was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The CLAMP shader paints the square's pixels inside the circle; the corners outside
            // it are never drawn. With size 200 the circle has radius 100 and is centred at (100,
            // 100), and antialiasing smooths its edge.
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square is freed because its pixels have been drawn into the new bitmap, which is
            // the only one returned.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache the circular result separately from other
            // transformations of the same image.
            return "circle";
        }
    }


}

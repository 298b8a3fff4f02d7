/*
 * Fills each row of a list of recent visitors from a caller-supplied list of User objects. For
 * each row, getView inflates or reuses the row layout and stores the row's User as the profile
 * image's tag. It then wires three click targets: a call button whose icon and action depend on
 * login status and phone number, the profile image, which packs the user into JSON and opens a
 * profile screen, and a message button that opens a chat screen. Last it fills the picture, name,
 * visit time and an age, gender and city line. The nested CircleTransform crops a bitmap to a
 * circle for Picasso.
 */
package com.jaldeza.apps.yaarri.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.jaldeza.apps.yaarri.YaarriChatContainer;
import com.jaldeza.apps.yaarri.model.User;
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;
import org.calrilix.androidclient.chat.ChatWindow;

public class RecentVisitorsAdapter extends BaseAdapter {

    /**
     * Backs getCount and every row lookup by position; getCount throws if it is null.
     */
    private List<User> list;
    /**
     * Used for inflation, services, toasts and activity launches; the profile click casts it to an
     * activity on Lollipop and later.
     */
    private Context mContext;
    private List<JSONObject> dataList;
    public RecentVisitorsAdapter(Context context,List<User> lList)
    {
        this.mContext=context;
        this.list=lList;
    }
    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
     * redraw with the new data.
     */
    public void setData(List<User> lList)
    {
        this.list=lList;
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false keeps the layout parameters while letting
            // the ListView attach the row itself.
            view = inflater.inflate(R.layout.recent_visitors_adapter_layout, viewGroup, false);
           }
        final CircleImageView profileImage = (CircleImageView) view.findViewById(R.id.profileimg);
        try {
            // The User is kept on the image view so the next line can read it back; if the lookup
            // throws, the exception is logged and the tag keeps whatever the reused view already
            // held.
            profileImage.setTag(list.get(position));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        final User user = (User) profileImage.getTag();
        final ImageView callIcon = (ImageView) view.findViewById(R.id.call_image_icon);
        final ImageView msgIcon = (ImageView) view.findViewById(R.id.msg_image_icon);
        final FrameLayout frameImage = (FrameLayout) view.findViewById(R.id.frame_image);
        final FrameLayout callFav = (FrameLayout) view.findViewById(R.id.call_fav);
        final FrameLayout msgFav = (FrameLayout) view.findViewById(R.id.message_fav);
        // Four cases follow: logged in or not, with or without a phone number. A null status counts
        // as not logged in and a null number as no number.
        try {
            if ("LOGIN".equalsIgnoreCase(user.getLoginStatus())) {
                if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0) {
                    // Logged in with a number: the only branch that shows the green icon and makes
                    // the frame clickable and enabled.
                    callIcon.setImageResource(R.drawable.call_green);
                    callFav.setClickable(true);
                    callFav.setEnabled(true);
                    callFav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Tracking and the upload service share one try, so a failure in
                            // either is logged and the call below is still placed.
                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);

                                Intent uploadIntent = new Intent(mContext, BigQueryUploadService.class);
                                uploadIntent.putExtra("clicked_monbile", user.getPhoneNumber());
                                uploadIntent.putExtra("remarks","RECENT_VISITORS");
                                mContext.startService(uploadIntent);

                            }catch (Exception e){
                                Crashlytics.logException(e);}

                            // ACTION_CALL dials straight away rather than opening the dialer, so
                            // it needs the platform call permission.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getPhoneNumber()));
                            mContext. startActivity(callIntent);
                        }
                    });

                } else {

                    // Logged in without a number: a tap only records the tracking event and shows
                    // a fixed notice.
                    callFav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                            Toast.makeText(mContext, "You can only use text chatting feature. For calling feature please opt for Idea or Vodafone service.", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            } else {
                callIcon.setImageResource(R.drawable.call_disable);

                if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0) {
                    // Not logged in but with a number: a tap still records the event and starts
                    // the upload service, then shows the not-available string resource.
                    callFav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);

                                Intent uploadIntent = new Intent(mContext, BigQueryUploadService.class);
                                uploadIntent.putExtra("clicked_monbile", user.getPhoneNumber());
                                uploadIntent.putExtra("remarks","RECENT_VISITORS");
                                mContext.startService(uploadIntent);

                            }catch (Exception e){
                                Crashlytics.logException(e);}




                            Toast.makeText(mContext, mContext.getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                            // The user is not logged in, so the call intent is built but never started.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getPhoneNumber()));
                        }
                    });

                } else {
                    // Not logged in and without a number: the same event and fixed notice as the
                    // logged-in case with no number.
                    callFav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            try {
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            Toast.makeText(mContext, "You can only use text chatting feature. For calling feature please opt for Idea or Vodafone service.", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }


        }catch (Exception e)
        {
            // Any exception from the four cases above, for example a null user, ends only the
            // call-button setup and is printed instead of logged.
            e.printStackTrace();

        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If a put throws partway, the object keeps the fields added so far and is still
                // sent; with the platform JSONObject a null value removes the key instead of
                // storing it.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();

                    jsonObject.put("userID", user.getUserId());
                    jsonObject.put("profilePic",user.getImgUrl());
                    jsonObject.put("userName",user.getName());
                    jsonObject.put("gender",user.getGender());
                    jsonObject.put("age", user.getAge());
                    jsonObject.put("city",user.getCity());
                    jsonObject.put("voiceURL",user.getVoiceUrl());
                    jsonObject.put("mobileNumer",user.getPhoneNumber());
                    jsonObject.put("loginStatus",user.getLoginStatus());
                    jsonObject.put("loginStatusChat",user.getLoginStatusChat());
                    jsonObject.put("rosterId",user.getRoasterID());
                    jsonObject.put("dateOfBirth",user.getDob());
                    jsonObject.put("hereFor",user.getHereFor());
                    jsonObject.put("interest",user.getInterest());
                    jsonObject.put("userRating",user.getUserRating());
                    jsonObject.put("preference",user.getPreference());
                    jsonObject.put("location",user.getLocation());
                    jsonObject.put("about",user.getAbout());
                    jsonObject.put("imageURL", user.getProfilePic());
                    jsonObject.put("workEdu",user.getWorkedu());
                    jsonObject.put("drinking",user.getDrinking());
                    jsonObject.put("smoking",user.getSmoking());
                    jsonObject.put("relationship",user.getRelationship());
                    jsonObject.put("iamhere", user.getHereforprofile());
                    jsonObject.put("proLike",user.getNumLikes());
                    jsonObject.put("likeUnlike",user.getLikeStatus());
                    jsonObject.put("loginViaFacebook",user.getLoginViaFaceBook());
                    jsonObject.put("loginViaGoogle",user.getLoginViaGoogle());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }



                try {
                    // On Lollipop and later the frame around the picture is shared with the
                    // profile screen under the name "move_pp", and the screen is started for
                    // result with request code 1; this needs the context to be an
                    // AppCompatActivity, otherwise the cast throws, is logged and nothing opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent profileView = new Intent(mContext, ProfileViewActivity.class);
                        profileView.putExtra("data", jsonObject.toString());
                        Pair<View, String> p1 = Pair.create((View)frameImage, "move_pp");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((FragmentActivity)mContext, p1);
                        AppCompatActivity act = (AppCompatActivity)mContext;
                        act.startActivityForResult(profileView, 1, options.toBundle());
                    } else {

                        // Older versions open the same screen with the same "data" extra but
                        // without a transition or a result.
                        Intent profileView = new Intent(mContext, ProfileViewActivity.class);
                        profileView.putExtra("data", jsonObject.toString());
                        mContext.startActivity(profileView);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });



        // The chat status is stored on the frame so its click listener reads it from the view at
        // tap time.
        msgFav.setTag(user.getLoginStatusChat());
        try {
            // A null chat status throws here; the error is logged and the icon is left as the
            // reused view had it.
            if (user.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
                msgIcon.setImageResource(R.drawable.message);
            } else {
                msgIcon.setImageResource(R.drawable.message_disable);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        msgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no network, a dialog is shown and no tracking or chat launch happens.
                if(MyUtils.isNetworkAvailable(mContext)) {
                    try {
                        TrackerData.setGAEvent(mContext, "ui_action", "button_press", "chat_button", 1L);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }


                    // A null or non-"LOGIN" tag shows the delay notice, but the chat still opens.
                    if (!"LOGIN".equalsIgnoreCase((String) msgFav.getTag())) {
                        Toast.makeText(mContext, "Your friend  is currently not active, so you may experience delay in response", Toast.LENGTH_SHORT).show();
                    }
                    Intent singleChat = new Intent(mContext, YaarriChatContainer.class);
                    // The chat address is the user id followed by a fixed domain suffix, and the
                    // same string is passed as the chat window's user name extra.
                    singleChat.setData(Uri.parse(user.getUserId() + "@chat.example"));
                    singleChat.putExtra("name", user.getName());
                    singleChat.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, user.getUserId() + "@chat.example");

                    singleChat.putExtra("gender", user.getGender());
                    mContext.startActivity(singleChat);
                }else
                {
                    MyUtils.showMsgDialog(mContext,"We've lost our connection. Please check your internet.");
                }
            }
        });



        try {

            int resID=0;
            // A null gender throws here and jumps to the outer catch, so the picture, name, visit
            // time and basic text are all skipped for this row.
            if(user.getGender().equals("F"))
            {
                resID=R.drawable.cartoon;
            }else
            {
                resID=R.drawable.cartoon_male;
            }

            if(user.getImgUrl()!=null) {
                if (user.getImgUrl().length() > 0) {

                    try {
                        // The gender-based cartoon stands in while loading, on failure and for an
                        // empty URI; RGB_565 uses two bytes per pixel instead of four, and both
                        // caches are enabled.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(resID)
                                .showImageOnFail(resID)
                                .showImageOnLoading(resID)
                                .cacheOnDisk(true)
                                .cacheInMemory(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance()
                                .displayImage(user.getImgUrl(), profileImage, options);
                    }catch (Exception e){}
                } else {
                    // An empty or null URL sets the cartoon directly without going through the
                    // loader.
                    profileImage.setImageResource(resID);
                }
            }else
            {
                profileImage.setImageResource(resID);
            }
            TextView nameTxt = (TextView) view.findViewById(R.id.profilenametxt);

            // Names longer than one character get their first letter upper-cased, so "abc" shows
            // as "Abc"; a one-letter, empty or null name is set unchanged.
            try{ if(user.getName()!=null&&!user.getName().equalsIgnoreCase("")&&user.getName().length()>1)
                nameTxt.setText(user.getName().substring(0, 1).toUpperCase() + user.getName().substring(1));
            else
                nameTxt.setText(user.getName());}catch(Exception e){}

            TextView dateTimeTxt = (TextView) view.findViewById(R.id.dateTimeText);
            try{ if(user.getDate()!=null&&!user.getDate().equalsIgnoreCase("")&&user.getDate().length()>1)
                dateTimeTxt.setText(user.getDate());
            else
                dateTimeTxt.setText(user.getDate());}catch(Exception e){}

            TextView basicTxt1 = (TextView) view.findViewById(R.id.basictxt);
            // Builds age, a gender letter, a bullet and the capitalised city. For example, 24, "F"
            // and "pune" give "24F • Pune". Any gender other than "F" is shown as "M". A missing
            // age, gender or location leaves the text empty.
            basicTxt1.setText("");
            try{ if(user.getAge()!=null&&user.getGender()!=null&&user.getLocation()!=null)
            {
                String gender="M";
                if(user.getGender().equals("F")){ gender="F";}

                // The city is appended only when both location and city are non-empty.
                if(!user.getLocation().equalsIgnoreCase("")&&user.getCity()!=null&&!user.getCity().isEmpty()) {
                        // Html.fromHtml turns the entity into the bullet shown between the
                        // age-gender part and the city.
                        basicTxt1.setText(Html.fromHtml(user.getAge()+gender+ " &#8226; " +user.getCity().substring(0, 1).toUpperCase() + user.getCity().substring(1)));
                }else {
                    // With an empty location or no city, the text ends after the bullet, for
                    // example "24F • ".
                    basicTxt1.setText(Html.fromHtml(user.getAge()+gender+ " &#8226; "));
                }

            }
            }catch(Exception e){}


        } catch (Exception e) {
            Crashlytics.logException(e);

        }


        return view;
    }





    /**
     * Turns a bitmap into a circular one for Picasso. A 200 by 100 source gives size 100 and
     * offsets x 50 and y 0, so the centre square is cut, then drawn as a circle of radius 50 on a
     * new 100 by 100 bitmap.
     */
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Bitmap.createBitmap can return the source itself when the crop covers the whole
            // image, so the source is recycled only when a new bitmap was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // CLAMP repeats edge pixels outside the bitmap, but the circle lies wholly inside the
            // square, so only real pixels are drawn.
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square is recycled once the shader has drawn it, since only the circular copy is
            // returned.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

}

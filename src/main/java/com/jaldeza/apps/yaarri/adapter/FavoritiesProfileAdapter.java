/*
 * Binds a list of User records into grid cells for a favourites screen. Each cell shows a round
 * picture, a capitalised name, an age-gender-city line, a verified badge, and call and chat
 * buttons. onCreateViewHolder inflates the cell and ContactViewHolder looks up its views.
 * onBindViewHolder copies the User at the position into a JSONObject, keeps it as the picture's
 * tag and in the static jsonList, and installs the click listeners. Tapping the cell or the
 * picture opens ProfileViewActivity with that JSON, the call button logs an event and may dial,
 * and the chat button opens YaarriChatContainer; CircleTransform crops a bitmap to a centred
 * circle.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.jaldeza.apps.yaarri.utils.Permissions;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.calrilix.androidclient.chat.ChatWindow;

public class FavoritiesProfileAdapter extends RecyclerView.Adapter<FavoritiesProfileAdapter.ContactViewHolder> {
    /**
     * Context set by the constructor
     */

    Activity mContext;


    /**
     * Static, so it is shared by every instance of the adapter, and each new adapter replaces it
     * with an empty list. onBindViewHolder appends one object per bind, so a position that is
     * bound twice while scrolling yields two entries.
     */
    public static List<JSONObject> jsonList;


    /**
     * The constructor keeps the caller's list reference, and getItemCount and every bind read it
     * directly.
     */
    private List<User> dataList;

    /**
     * mContext must also be a FragmentActivity and an AppCompatActivity for the Lollipop profile
     * branches, because they cast it. If the cast fails, the exception is caught and logged and no
     * profile opens.
     */
    public FavoritiesProfileAdapter(Activity mContext, List<User> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        // Although this is written through this, the field is static, so the reset clears the list
        // seen by any earlier adapter too.
        this.jsonList = new ArrayList<>();


    }

    @Override
    public int getItemCount() {
        // The grid has exactly one cell per User in dataList, with no header or footer.
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int i) {

        // This stays "F" unless the age-gender-location block below overwrites it.
        String gender = "F";

        JSONObject json = null;

        // These keys, including the spelling "mobileNumer", are the same set the picture listener
        // builds at tap time, so keep the two lists in step. In org.json, putting a null value
        // removes the key rather than storing null. If anything throws, json stays partly filled,
        // is still used as the tag, and is not added to jsonList.
        try {
            json = new JSONObject();
            json.put("userID", dataList.get(i).getUserId());
            json.put("profilePic", dataList.get(i).getImgUrl());
            json.put("userName", dataList.get(i).getName());
            json.put("gender", dataList.get(i).getGender());
            json.put("age", dataList.get(i).getAge());
            json.put("city", dataList.get(i).getCity());
            json.put("voiceURL", dataList.get(i).getVoiceUrl());
            json.put("mobileNumer", dataList.get(i).getMobileNumber());
            json.put("loginStatus", dataList.get(i).getLoginStatus());
            json.put("loginStatusChat", dataList.get(i).getLoginStatusChat());
            json.put("rosterId", dataList.get(i).getRoasterID());
            json.put("dateOfBirth", dataList.get(i).getDob());
            json.put("hereFor", dataList.get(i).getHereFor());
            json.put("interest", dataList.get(i).getInterest());
            json.put("userRating", dataList.get(i).getUserRating());
            json.put("preference", dataList.get(i).getPreference());
            json.put("location", dataList.get(i).getLocation());
            json.put("about", dataList.get(i).getAbout());
            json.put("imageURL", dataList.get(i).getProfilePic());
            json.put("workEdu", dataList.get(i).getWorkedu());
            json.put("drinking", dataList.get(i).getDrinking());
            json.put("smoking", dataList.get(i).getSmoking());
            json.put("relationship", dataList.get(i).getRelationship());
            json.put("iamhere", dataList.get(i).getHereforprofile());
            json.put("proLike", dataList.get(i).getNumLikes());
            json.put("likeUnlike", dataList.get(i).getLikeStatus());
            json.put("favourite", dataList.get(i).getIsFavourite());
            json.put("loginViaFacebook", dataList.get(i).getLoginViaFaceBook());
            json.put("loginViaGoogle", dataList.get(i).getLoginViaGoogle());

            jsonList.add(json);


        } catch (Exception e) {
        }


        // The cell click reads the JSON from the picture's tag at tap time rather than capturing
        // i. It therefore opens whichever user the recycled holder currently shows. A null tag
        // makes gotoProfile throw, and the catch only logs it.
        contactViewHolder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Go to Profile page
                try {
                    gotoProfile(contactViewHolder, (JSONObject) contactViewHolder.pp.getTag());
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                }
            }
        });

        try {
            contactViewHolder.pp.setTag(json);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Captured for the listeners below, so each tap acts on the user from the bind that
        // installed that listener.
        final User mUserInst = dataList.get(i);


        // A null provider flag jumps to the catch, which only prints the trace. The call icon then
        // keeps the state and listener of the row this holder showed before.
        try {


            //Verification of Face book and Google Plu User
            if (mUserInst.getLoginViaFaceBook().equalsIgnoreCase("No") && mUserInst.getLoginViaGoogle().equalsIgnoreCase("No")) {
                // The badge is hidden only when both provider flags equal "No" in any letter case;
                // any other value shows it.
                contactViewHolder.fav_verfy_image.setVisibility(View.GONE);
            } else {
                contactViewHolder.fav_verfy_image.setVisibility(View.VISIBLE);
            }


            // Four cases are possible: logged in or not, with or without a number. Only a
            // logged-in user with a number gets the green icon and a real dial. A null status
            // counts as not logged in and a null number as no number.
            if ("LOGIN".equalsIgnoreCase(mUserInst.getLoginStatus())) {

                if (mUserInst.getMobileNumber() != null && mUserInst.getMobileNumber().length() > 0) {
                    // Only this branch sets the icon clickable and enabled.
                    contactViewHolder.call_icon_image.setImageResource(R.drawable.call_green);
                    contactViewHolder.callIcon.setClickable(true);
                    contactViewHolder.callIcon.setEnabled(true);
                    contactViewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //GoogleAnaltics Event Track
                            try {

                                // The analytics event and the upload service start sit in their
                                // own try block, so a failure there is logged and the permission
                                // check or dial still runs.
                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                                // Service Call for Getting Call button click details for mobile no.

                                Intent service_click_details = new Intent(mContext, BigQueryUploadService.class);
                                service_click_details.putExtra("clicked_monbile", mUserInst.getMobileNumber());
                                service_click_details.putExtra("remarks", "FAVOURITES");
                                mContext.startService(service_click_details);

                            } catch (Exception e) {
                                Crashlytics.logException(e);

                            }

                            // Request code 3 sends the answer to the hosting activity. This tap
                            // only asks for permission, so the user must tap again after granting
                            // it before a dial happens.
                            if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {

                                ActivityCompat.requestPermissions(mContext, new String[]{
                                        Manifest.permission.CALL_PHONE
                                }, 3);
                            } else {
                                // ACTION_CALL places the call without a dialer screen, which is
                                // why CALL_PHONE is checked first.
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri.parse("tel:"
                                        + mUserInst.getMobileNumber()));
                                mContext.startActivity(intent);
                            }


                        }
                    });
                } else {

                    // This covers a logged-in user with no number: the tap records the event and
                    // shows the not-available toast.
                    contactViewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //GoogleAnaltics Event Track
                            try {

                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            Toast.makeText(mContext, mContext.getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            } else {
                // For a user who is not logged in, the icon shows as disabled, but a listener is
                // still installed, so taps are still handled.
                contactViewHolder.call_icon_image.setImageResource(R.drawable.call_disable);


                if (mUserInst.getMobileNumber() != null && mUserInst.getMobileNumber().length() > 0) {
                    // A user who is not logged in but has a number sends the same event and upload
                    // as the enabled case, then asks for call permission if it is not held.
                    contactViewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //GoogleAnaltics Event Track
                            try {

                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);

                                // Service Call for Getting Call button click details for mobile no.

                                Intent service_click_details = new Intent(mContext, BigQueryUploadService.class);
                                service_click_details.putExtra("clicked_monbile", mUserInst.getMobileNumber());
                                service_click_details.putExtra("remarks", "FAVOURITES");
                                mContext.startService(service_click_details);

                            } catch (Exception e) {
                                Crashlytics.logException(e);

                            }

                            if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {

                                ActivityCompat.requestPermissions(mContext, new String[]{
                                        Manifest.permission.CALL_PHONE
                                }, 3);
                            } else {
                                // When the permission is already held, this branch shows the
                                // not-available toast.
                                Toast.makeText(mContext, mContext.getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri.parse("tel:"
                                        + mUserInst.getMobileNumber()));

                            }


                        }
                    });
                } else {

                    // With no status and no number, a tap only records the event and shows the
                    // toast.
                    contactViewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //GoogleAnaltics Event Track
                            try {

                                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                            Toast.makeText(mContext, mContext.getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Profile Pic in Circle View CLick
        contactViewHolder.pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Built fresh from mUserInst at tap time, with the same keys as the bind-time JSON.
                // ProfileViewActivity reads the two login-provider flags with getString.
                JSONObject json_receiver = null;
                // new JSONObject cannot fail, so json_receiver is non-null below even if a later
                // put throws.
                try {
                    json_receiver = new JSONObject();
                    json_receiver.put("userID", mUserInst.getUserId());
                    json_receiver.put("profilePic", mUserInst.getImgUrl());
                    json_receiver.put("userName", mUserInst.getName());
                    json_receiver.put("gender", mUserInst.getGender());
                    json_receiver.put("age", mUserInst.getAge());
                    json_receiver.put("city", mUserInst.getCity());
                    json_receiver.put("voiceURL", mUserInst.getVoiceUrl());
                    json_receiver.put("mobileNumer", mUserInst.getMobileNumber());
                    json_receiver.put("loginStatus", mUserInst.getLoginStatus());
                    json_receiver.put("loginStatusChat", mUserInst.getLoginStatusChat());
                    json_receiver.put("rosterId", mUserInst.getRoasterID());

                    json_receiver.put("dateOfBirth", mUserInst.getDob());
                    json_receiver.put("hereFor", mUserInst.getHereFor());
                    json_receiver.put("interest", mUserInst.getInterest());
                    json_receiver.put("userRating", mUserInst.getUserRating());
                    json_receiver.put("preference", mUserInst.getPreference());
                    json_receiver.put("location", mUserInst.getLocation());
                    json_receiver.put("about", mUserInst.getAbout());
                    json_receiver.put("imageURL", mUserInst.getProfilePic());
                    json_receiver.put("workEdu", mUserInst.getWorkedu());
                    json_receiver.put("drinking", mUserInst.getDrinking());
                    json_receiver.put("smoking", mUserInst.getSmoking());
                    json_receiver.put("relationship", mUserInst.getRelationship());
                    json_receiver.put("iamhere", mUserInst.getHereforprofile());
                    json_receiver.put("favourite", mUserInst.getIsFavourite());
                    json_receiver.put("proLike", mUserInst.getNumLikes());
                    json_receiver.put("likeUnlike", mUserInst.getLikeStatus());
                    json_receiver.put("loginViaFacebook", mUserInst.getLoginViaFaceBook());
                    json_receiver.put("loginViaGoogle", mUserInst.getLoginViaGoogle());
                } catch (Exception e) {

                }
                try {
                    // This repeats gotoProfile's launch logic. Request code 1 returns the profile
                    // screen's result to the hosting activity's onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Intent intent = new Intent(mContext, ProfileViewActivity.class);
                        intent.putExtra("data", json_receiver.toString());
                        // The frame around the picture is paired with the transition name
                        // "move_pp". The target screen needs a view with the same name for the
                        // shared-element animation to run.
                        Pair<View, String> sharedViews1 = Pair.create((View) contactViewHolder.frameImage, "move_pp");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((FragmentActivity) mContext, sharedViews1);
                        ((AppCompatActivity) (mContext)).startActivityForResult(intent, 1, options.toBundle());


                    } else {

                        Intent intent = new Intent(mContext, ProfileViewActivity.class);
                        intent.putExtra("data", json_receiver.toString());
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        // The chat status is kept on the view so the click handler reads it from the tag. A null
        // status gives a null tag, and the handler then treats the friend as inactive.
        contactViewHolder.msgFav.setTag(mUserInst.getLoginStatusChat());
        try {
            // A null chat status throws here, and the catch leaves the icon image from the row
            // this holder showed before.
            if (mUserInst.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
                contactViewHolder.message_icon_image.setImageResource(R.drawable.message);
            } else {
                contactViewHolder.message_icon_image.setImageResource(R.drawable.message_disable);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        contactViewHolder.msgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline taps show only the dialog, with no analytics event and no chat.
                if (MyUtils.isNetworkAvailable(mContext)) {

                    //GoogleAnaltics Event Track
                    try {
                        TrackerData.setGAEvent(mContext, "ui_action", "button_press", "chat_button", 1L);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // The toast is only a warning; the chat opens whatever the status is.
                    if (!"LOGIN".equalsIgnoreCase((String) contactViewHolder.msgFav.getTag())) {
                        Toast.makeText(mContext, "Your friend  is currently not active, so you may experience delay in response", Toast.LENGTH_SHORT).show();
                    }


                    //Chat Intent
                    Intent intent = new Intent(mContext, YaarriChatContainer.class);
                    // The chat address is userId plus "@chat.example". The data URI and the
                    // username extra must carry the same address.
                    intent.setData(Uri.parse(mUserInst.getUserId() + "@chat.example"));
                    intent.putExtra("name", mUserInst.getName());
                    intent.putExtra("userID", mUserInst.getUserId());
                    intent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, mUserInst.getUserId() + "@chat.example");
                    intent.putExtra("gender", mUserInst.getGender());
                    mContext.startActivity(intent);


                } else {

                    MyUtils.showMsgDialog(mContext, "We've lost our connection. Please check your internet.");


                }


            }
        });


        // The gender test is case-sensitive: only "F" picks the female cartoon, and any other
        // value picks the male one. A null gender throws, and the catch returns early, so the name
        // and basic line keep the previous row's text.
        int img_def = R.drawable.cartoon;

        try {
            if (mUserInst.getGender().equals("F")) {
                img_def = R.drawable.cartoon;
            } else {
                img_def = R.drawable.cartoon_male;
            }
            // A null or empty URL shows the default picture directly. Any other URL goes to
            // ImageLoader, which shows the default while loading, on failure and for an empty URI.
            if (mUserInst.getImgUrl() == null) {
                contactViewHolder.pp.setImageResource(img_def);
            } else if (mUserInst.getImgUrl().length() > 0) {

                try {

                    DisplayImageOptions options;
                    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. That halves the
                    // memory for each decoded picture, at the cost of alpha.
                    options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(img_def)
                            .showImageOnFail(img_def)
                            .showImageOnLoading(img_def)
                            .cacheOnDisk(true).cacheInMemory(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    // Loading runs asynchronously and replaces the placeholder in pp when it
                    // completes.
                    ImageLoader.getInstance()
                            .displayImage(mUserInst.getImgUrl(), contactViewHolder.pp, options);
                }catch(Exception e){
                }



            } else {
                contactViewHolder.pp.setImageResource(img_def);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return;
        }

        try {
            // Only the first letter is upper-cased, and only when the name has at least two
            // characters: "riya" becomes "Riya", but a one-letter "a" stays "a". A null name makes
            // setText show empty text.
            if (mUserInst.getName() != null && !mUserInst.getName().equalsIgnoreCase("")
                    && mUserInst.getName().length()>1 ) {

                contactViewHolder.profileName.setText(mUserInst.getName().substring(0, 1).toUpperCase() + mUserInst.getName().substring(1));


            } else {
                contactViewHolder.profileName.setText(mUserInst.getName());
            }
        } catch (Exception e) {

        }


        try {

            // The line is set only when age, gender and location are all non-null. Otherwise it is
            // left empty.
            contactViewHolder.basictxt.setText("");
            // Here any gender value other than exactly "F", including "f", is shown as "M".
            if (mUserInst.getAge() != null && mUserInst.getGender() != null && mUserInst.getLocation() != null) {
                if (mUserInst.getGender().equals("F")) {
                    gender = "F";
                } else {
                    gender = "M";
                }

                if (!mUserInst.getLocation().equalsIgnoreCase("") && mUserInst.getCity() != null && !mUserInst.getCity().isEmpty()) {

                    // Location and city are tested, city is printed. For example, age 24, gender "M",
                    // city "paris" gives "24M • Paris", since Html.fromHtml turns &#8226; into a
                    // bullet.
                    String basicLine = mUserInst.getAge() + gender + " &#8226; " + mUserInst.getCity().substring(0, 1).toUpperCase() + mUserInst.getCity().substring(1);
                    contactViewHolder.basictxt.setText(Html.fromHtml(basicLine));
                } else {

                    // With an empty location or a missing city, the line ends in a bare bullet,
                    // for example age 30 and gender "F" give "30F • ".
                    String basicLine = mUserInst.getAge() + gender + " &#8226; ";
                    contactViewHolder.basictxt.setText(Html.fromHtml(basicLine));
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the cell the grid's layout params while
        // letting RecyclerView attach the view itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.grid_favorities_profile_item, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    /**
     * The JSON comes from the picture's tag and is expected to be non-null; null fails on the
     * toString in the log line.
     */
    private void gotoProfile(ContactViewHolder holder, JSONObject json_receiver) {
        // Logs the whole JSON, including the mobile number, at error level.
        Log.e("json data to be send is", "----" + json_receiver.toString());


        // Lollipop and later start the profile for result with a shared-element transition from
        // the picture frame. Older versions start it plainly, with no result and no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Intent intent = new Intent(mContext, ProfileViewActivity.class);
            intent.putExtra("data", json_receiver.toString());
            Pair<View, String> sharedViews1 = Pair.create((View) holder.frameImage, "move_pp");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((FragmentActivity) mContext, sharedViews1);
            ((AppCompatActivity) (mContext)).startActivityForResult(intent, 1, options.toBundle());


        } else {

            Intent intent = new Intent(mContext, ProfileViewActivity.class);
            intent.putExtra("data", json_receiver.toString());
            mContext.startActivity(intent);
        }

    }
    public static class ContactViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView profileImg;
        private TextView userName;
        private ImageView onlineDot;
        ImageView callBtn;
        ImageView msgBtn;
        RelativeLayout linear;
        final CircleImageView pp;
        ImageView call_icon_image,fav_verfy_image,message_icon_image;
        FrameLayout callIcon;
        final FrameLayout msgFav;
        final FrameLayout frameImage;
        TextView profileName,basictxt;
        TextView onlinestatus_text;

        /**
         * Looks up the ten views the adapter uses by id. An id missing from
         * grid_favorities_profile_item gives null, and the bind would then throw at first use.
         */
        public ContactViewHolder(View v) {
            super(v);
            frameImage=(FrameLayout)v.findViewById(R.id.frame_image);
            call_icon_image=(ImageView)v.findViewById(R.id.call_icon_image);
            fav_verfy_image=(ImageView)v.findViewById(R.id.favVarifyImageView);
            message_icon_image=(ImageView)v.findViewById(R.id.messgae_image_icon);
            pp=(CircleImageView)v.findViewById(R.id.profileimg);
            callIcon=(FrameLayout)v.findViewById(R.id.call_fav);
            msgFav=(FrameLayout)v.findViewById(R.id.message_fav);
            profileName=(TextView)v.findViewById(R.id.profilenametxt);
            basictxt=(TextView)v.findViewById(R.id.basictxt);
            linear=(RelativeLayout)v.findViewById(R.id.linear);
        }


    }


    //circle image
    public class CircleTransform implements Transformation {
        /**
         * Crops the centred square and paints it through a clamped shader as a circle. For
         * example, a 300x200 source gives size 200, x 50 and y 0, so the 200x200 square starting
         * at x 50 becomes a circle of radius 100 centred at 100,100.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            // createBitmap can return the source itself when the crop covers it exactly, and then
            // it must not be recycled yet.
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
            canvas.drawCircle(r, r, r, paint);
            // The circle has already been drawn into bitmap, so the square copy is no longer
            // needed.
            squaredBitmap.recycle();
            return bitmap;
        }
        @Override
        public String key() {

            // Picasso adds this key to its cache key. A fixed value suits a transformation that
            // has no parameters.
            return "circle";
        }
    }
}

/*
 * Shows a list of JSON user records as RecyclerView grid cells, each with a picture, a name, an
 * age/gender/location line, an online dot, a verified badge, and call and message buttons.
 * onCreateViewHolder inflates a cell and ContactViewHolder caches its child views.
 * onBindViewHolder reads the fields of the record at that position and wires the click listeners.
 * The record is stored as the picture's tag, so tap handlers read the record that is bound when
 * the tap happens. The login type is read once from the default shared preferences, and "Guest"
 * turns call and chat taps into a profile prompt.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.jaldeza.apps.yaarri.service.BigQueryUploadService;
import com.jaldeza.apps.yaarri.utils.MyUtils;
import com.jaldeza.apps.yaarri.utils.Permissions;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.AroundMeFragment;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByAdapter extends RecyclerView.Adapter<NearByAdapter.ContactViewHolder> {

  /**
   * Used for permission requests and for starting activities and services. gotoProfile casts it to
   * FragmentActivity and AppCompatActivity, so on Lollipop and later it must be an
   * AppCompatActivity.
   */
  Activity mContext;
  private List<JSONObject> dataList;
  /**
   * The message listener casts this to AroundMeFragment, and the constructor only accepts that
   * type, so the cast holds.
   */
  Fragment fragment;
  /**
   * Used only as the host for MyUtils.CreateProfilePopup when a guest taps call or chat.
   */
  Activity activity;
  /**
   * Read once in the constructor and empty when the key is absent, so a later change to the
   * preference is not seen by this adapter.
   */
  String loginType = "";
  SharedPreferences prefs;

  public NearByAdapter(Activity mContext, List<JSONObject> dataList, AroundMeFragment fragment, Activity activity) {
    this.activity = activity;
    this.mContext = mContext;
    this.dataList = dataList;
    this.fragment = fragment;
    loginType = PreferenceManager.getDefaultSharedPreferences(mContext).getString("LoginType","");
  }

  @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.aroundme_grid_item_list, parent, false);

    return new ContactViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    // The list is held by reference, so the caller's additions count once the adapter is notified.
    return dataList.size();
  }

  @Override
  public void onBindViewHolder(final ContactViewHolder holder, int position) {

    String gender;
    // Rewritten on every bind, so a recycled holder's listeners, which read the tag at tap time,
    // always act on the current record.
    holder.profileImg.setTag(dataList.get(position));
    final JSONObject mUserInst = (JSONObject) holder.profileImg.getTag();

    try {
      // Both keys must be present. A missing one throws, and the catch leaves the badge visibility
      // from the holder's previous bind.
      if(mUserInst.getString("loginViaFacebook").equalsIgnoreCase("No")&&mUserInst.getString("loginViaGoogle").equalsIgnoreCase("No")){
        holder.aroundmeVerifyimageView.setVisibility(View.GONE);
      } else {
        holder.aroundmeVerifyimageView.setVisibility(View.VISIBLE);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    holder.linear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is read here, at tap time, rather than captured at bind time.
        gotoProfile(holder, (JSONObject) holder.profileImg.getTag());
      }
    });

    holder.profileImg.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            gotoProfile(holder, (JSONObject) holder.profileImg.getTag());
          }
        }
    );

    // The call button has four states: offline (disabled icon) or logged in (green icon), each
    // with or without a mobile number (a missing key counts as none). Guests get the profile
    // prompt in every branch except offline without a number.
    try {
      // A missing loginStatus throws to the catch at 229 and skips all call-button setup, so the
      // icon and listener from the previous bind remain.
      if (!mUserInst.getString("loginStatus").equalsIgnoreCase("LOGIN")) {
        holder.callBtn.setImageResource(R.drawable.call_disable);
        // optString yields an empty string for a missing key, so this length test also covers
        // absent numbers.
        if (mUserInst.optString("mobileNumber").length() > 0) {
          holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              try {
                if(loginType.equalsIgnoreCase("Guest")){
                  MyUtils.CreateProfilePopup(activity);
                  return;
                }
                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                Intent service = new Intent(mContext, BigQueryUploadService.class);
                service.putExtra("clicked_monbile", mUserInst.optString("mobileNumber"));
                service.putExtra("remarks", "ACTIVE_PROFILES");
                mContext.startService(service);
              } catch (Exception e) {
                Crashlytics.logException(e);
              }

              try {

                // When CALL_PHONE is missing, it is requested with request code 3, the same code
                // used in the logged-in branch.
                if (!Permissions.checkIfAlreadyhaveCallPermission(mContext)) {
                  ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 3);
                } else {
                  Toast.makeText(mContext, mContext.getString(R.string.msg_not_available_call), Toast.LENGTH_SHORT).show();
                  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mUserInst.optString("mobileNumber")));
                }

              } catch (Exception e) {
                Crashlytics.logException(e);
              }
            }
          });
        } else {
          holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
        holder.callBtn.setImageResource(R.drawable.call_green);
        if (mUserInst.optString("mobileNumber").length() > 0) {
          // Clickable and enabled are set to true only here. The other branches leave these flags
          // as they were.
          holder.callBtn.setClickable(true);
          holder.callBtn.setEnabled(true);
          holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(loginType.equalsIgnoreCase("Guest")){
                MyUtils.CreateProfilePopup(activity);
                return;
              }
              try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mUserInst.optString("mobileNumber")));
                // Without CALL_PHONE it is asked for (request code 3) and this return leaves onClick
                // entirely: no call starts and the tracking below is skipped as well.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                  ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 3);
                  return;
                }
                mContext.startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
              }

              // Tracking runs after the dialer starts, or after a failure there has been caught
              // and logged.
              try {
                TrackerData.setGAEvent(mContext, "ui_action", "button_press", "call_button", 1L);
                Intent service = new Intent(mContext, BigQueryUploadService.class);
                service.putExtra("clicked_monbile", mUserInst.optString("mobileNumber"));
                service.putExtra("remarks", "ACTIVE_PROFILES");
                mContext.startService(service);
              } catch (Exception e) {
                Crashlytics.logException(e);
              }


            }
          });

        } else {
          holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              try {
                if(loginType.equalsIgnoreCase("Guest")){
                  MyUtils.CreateProfilePopup(activity);
                  return;
                }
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

    // Only the exact value "F" keeps the female cartoon. A missing gender key also keeps it,
    // because the exception skips the reassignment.
    int defaultPic = R.drawable.cartoon;
    try {
      if (!mUserInst.getString("gender").equals("F")) {
        defaultPic = R.drawable.cartoon_male;
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

    try {
      // A missing profilePic key jumps to the catch at 260, so no image is set and the recycled
      // view keeps its old picture.
      if (mUserInst.getString("profilePic").length() > 0) {

        try {
          // The default picture covers loading, failure and an empty address. RGB_565 stores 2
          // bytes per pixel instead of 4, and results are cached in memory and on disk.
          DisplayImageOptions options = new DisplayImageOptions.Builder()
              .showImageForEmptyUri(defaultPic)
              .showImageOnFail(defaultPic)
              .showImageOnLoading(defaultPic).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .build();
          ImageLoader.getInstance().displayImage(mUserInst.getString("profilePic"), holder.profileImg, options);
        } catch (Exception e) {
        }

      } else {
        holder.profileImg.setImageResource(defaultPic);

      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }


    try {
      // The dot shows if either status is LOGIN. loginStatusChat is read only when loginStatus is
      // not LOGIN, and a thrown exception leaves the dot as it was.
      if (mUserInst.getString("loginStatus").equalsIgnoreCase("LOGIN") ||
          mUserInst.getString("loginStatusChat").equalsIgnoreCase("LOGIN")
          ) {
        holder.onlineDot.setVisibility(View.VISIBLE);
      } else {
        holder.onlineDot.setVisibility(View.GONE);
      }
    } catch (Exception e) {

    }


    try {
      // Upper-cases the first letter, so "abc" becomes "Abc". An empty name throws in substring,
      // and the catch leaves the previous text.
      String userName = mUserInst.getString("userName");
      holder.userName.setText(userName.substring(0, 1).toUpperCase()
          + userName.substring(1));
    } catch (Exception e) {

    }

    try {
      // The chat status is kept on the button so the listener checks it at tap time. A missing key
      // leaves the previous tag in place.
      holder.msgBtn.setTag(mUserInst.getString("loginStatusChat"));
      if (mUserInst.getString("loginStatusChat").equalsIgnoreCase("LOGIN")) {
        holder.msgBtn.setImageResource(R.drawable.message);
      } else {
        holder.msgBtn.setImageResource(R.drawable.message_disable);
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    holder.msgBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if(loginType.equalsIgnoreCase("Guest")){
          MyUtils.CreateProfilePopup(activity);
          return;
        }

        // A non-LOGIN or null tag only adds a warning toast. The chat still opens below.
        if (!"LOGIN".equalsIgnoreCase((String) holder.msgBtn.getTag())) {
          Toast.makeText(mContext, "Your friend  is currently not active, so you may experience delay in response", Toast.LENGTH_SHORT).show();
        }

        try {
          // The fragment receives the userID (empty if absent) and the userName. A missing
          // userName throws after the event is sent, so no chat opens.
          TrackerData.setGAEvent(mContext, "ui_action", "button_press", "chat_button", 1L);
          ((AroundMeFragment) fragment).intentCall(mUserInst.optString("userID"), mUserInst.getString("userName"));
        } catch (Exception e) {
          Crashlytics.logException(e);
        }

      }
    });


    try {
      // Builds age + gender letter, plus " &#8226; " and the capitalised location when it is
      // non-empty. For example, age "25", gender "m", location "xyz" gives "25M • Xyz". Gender is
      // normalised to "M"/"F"; any other value adds nothing. Html.fromHtml turns the entity into a
      // bullet. A missing key leaves the text empty.
      holder.onlinestatus_text.setText("");
      if (mUserInst.getString("age") != null) {
        if (mUserInst.getString("gender") != null) {

          if (mUserInst.getString("gender").equalsIgnoreCase("M")) {
            gender = "M";
          } else {
            if (mUserInst.getString("gender").equalsIgnoreCase("F")) {
              gender = "F";
            } else {
              gender = "";
            }
          }

          if (mUserInst.getString("location") != null) {
            if (!mUserInst.getString("location").equalsIgnoreCase("")) {
              // The location's first letter is capitalised, so "abc" is shown as "Abc".
              holder.onlinestatus_text.setText(Html.fromHtml(mUserInst.getString("age") + gender + " &#8226; " + mUserInst.getString("location").substring(0, 1).toUpperCase()
                  + mUserInst.getString("location").substring(1)));
            } else {
              holder.onlinestatus_text.setText(Html.fromHtml(mUserInst.getString("age") + gender));
            }
          }
        }
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }


  }

  /**
   * On Lollipop and later, the profile opens with request code 1 and a shared-element transition
   * from frame_image named "move_pp". Older versions start it without a result or animation.
   * Either way the record travels as its JSON text in "data".
   */
  private void gotoProfile(ContactViewHolder holder, JSONObject tag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Intent viewIntent = new Intent(mContext, ProfileViewActivity.class);
      viewIntent.putExtra("data", tag.toString());
      Pair<View, String> imagePair = Pair.create((View) holder.frame_image, "move_pp");
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((FragmentActivity) mContext,
          imagePair);
      ((AppCompatActivity) mContext).startActivityForResult(viewIntent, 1, options.toBundle());
    } else {
      Intent viewIntent = new Intent(mContext, ProfileViewActivity.class);
      viewIntent.putExtra("data", tag.toString());
      mContext.startActivity(viewIntent);
    }
  }

  /**
   * Looks each child view up once per inflated cell. An id absent from aroundme_grid_item_list
   * leaves its field null.
   */
  public static class ContactViewHolder extends RecyclerView.ViewHolder {
    private TextView userName;
    private CircleImageView profileImg;
    ImageView msgBtn;
    ImageView callBtn;
    ImageView aroundmeVerifyimageView;
    RelativeLayout linear;
    private ImageView onlineDot;
    TextView onlinestatus_text;
    FrameLayout frame_image;

    public ContactViewHolder(View v) {
      super(v);
      callBtn = (ImageView) v.findViewById(R.id.callimgicon);
      msgBtn = (ImageView) v.findViewById(R.id.msgimgicon);
      aroundmeVerifyimageView = (ImageView)v.findViewById(R.id.aroundmeVerifyimageView);
      userName = (TextView) v.findViewById(R.id.username);
      profileImg = (CircleImageView) v.findViewById(R.id.profileimg);
      linear = (RelativeLayout) v.findViewById(R.id.linear);
      frame_image = (FrameLayout) v.findViewById(R.id.frame_image);
      onlinestatus_text = (TextView) v.findViewById(R.id.onlinestatus_text);
      onlineDot = (ImageView) v.findViewById(R.id.onlinestatus);
    }
  }

  /**
   * Crops the centred square of a bitmap and draws it as a circle. For example, 200x100 gives size
   * 100 and x offset 50 with y offset 0, then a circle of radius 50 centred at (50,50).
   */
  public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
      int size = Math.min(source.getWidth(), source.getHeight());

      int x = (source.getWidth() - size) / 2;
      int y = (source.getHeight() - size) / 2;

      Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
      // createBitmap may return the source itself when the crop covers all of it, so the source is
      // recycled only when a new bitmap was made.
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

      // The square copy is no longer needed once it is drawn into the separate output bitmap.
      squaredBitmap.recycle();
      return bitmap;
    }

    @Override
    public String key() {
      // Picasso uses this string to tell transformations apart in its cache keys.
      return "circle";
    }
  }
}

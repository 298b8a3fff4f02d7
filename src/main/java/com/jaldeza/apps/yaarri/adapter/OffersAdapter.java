/*
 * Shows promotional banners in a ViewPager, one page per BannersModal, loading each page's image
 * from the backend. A tap is routed by the banner's URL value to an in-app screen, a web page or a
 * profile, and every route tags the intent with OPENED_VIA "Banner". instantiateItem inflates the
 * page, adds it to the container and returns the view itself as the page key. isViewFromObject
 * compares that key by identity, and destroyItem removes the same view.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.ReferFriendsActivity;
import com.jaldeza.apps.yaarri.SelectSubscriptionPlanActivity;
import com.jaldeza.apps.yaarri.ShakeActivity;
import com.jaldeza.apps.yaarri.StarProfilesActivity;
import com.jaldeza.apps.yaarri.WebViewActivity;
import com.jaldeza.apps.yaarri.model.BannersModal;
import com.jaldeza.apps.yaarri.utils.TrackerData;
import com.jaldeza.apps.yaarri.views.ProfileViewActivity;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import java.util.ArrayList;

public class OffersAdapter extends PagerAdapter {

  LayoutInflater mLayoutInflater;
  /**
   * Context to callback needed component.
   */
  Context mContext;
  /**
   * The empty initial list is replaced by the constructor argument, which is held by reference.
   */
  ArrayList<BannersModal> bannerList = new ArrayList<>();
  private ImageLoader imageLoader;
  int listSize = 0;

  public OffersAdapter(final Context context, final ArrayList<BannersModal> bannerList) {
    Log.v("adapter", "---");
    this.mContext = context;
    mLayoutInflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.bannerList = bannerList;
  }

  @Override
  public int getCount() {
    return bannerList.size();
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    // This holds because instantiateItem returns the page view itself as its key.
    return view == object;
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    // Not attached on inflation; the page is added to the container just before it is returned.
    View itemView = mLayoutInflater.inflate(R.layout.featuresadapterlayout, container, false);

    ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_Image);

    // Captured as final so the click listener routes by this page's banner.
    final BannersModal banner = bannerList.get(position);
    listSize++;
    // The image address is the backend's getFile prefix plus the banner's file name.
    String imageUrl = "https://" + MyUtils.BASE_URL + "getFile/" + banner.getBanner();

    try {
      // A gray placeholder covers loading, failure and an empty address, with memory and disk
      // caching.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(R.drawable.gray_button_background)
          .showImageOnFail(R.drawable.gray_button_background)
          .showImageOnLoading(R.drawable.gray_button_background).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .build();
      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, options);

    } catch (Exception e) {
    }

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        try {
          // Order matters. "SHAKE", "RFR" and "STAR" are exact matches and are checked first. Any value
          // containing "http" opens the web view before "Sub" is tested. Everything else is
          // treated as a profile id.
          if (banner.getBannerUrl().equalsIgnoreCase("SHAKE")) {
            Intent intent = new Intent(mContext.getApplicationContext(), ShakeActivity.class);
            intent.putExtra("OPENED_VIA", "Banner");
            mContext.startActivity(intent);

            try {
              TrackerData.setGAEvent(mContext, "ui_action", "button_press", "Shake Banner", 1L);
            } catch (Exception e) {
              Crashlytics.logException(e);
            }

          } else if (banner.getBannerUrl().equalsIgnoreCase("RFR")) {
            try {
              TrackerData.setGAEvent(mContext, "ui_action", "button_press", "Refer Banner", 1L);
            } catch (Exception e) {
              Crashlytics.logException(e);
            }

            Intent intent = new Intent(mContext.getApplicationContext(), ReferFriendsActivity.class);
            intent.putExtra("OPENED_VIA", "Banner");
            mContext.startActivity(intent);
          } else if (banner.getBannerUrl().equalsIgnoreCase("STAR")) {
            // Unlike the other routes, this one sends no tracking event.
            mContext.startActivity(new Intent(mContext.getApplicationContext(), StarProfilesActivity.class).putExtra("OPENED_VIA", "Banner"));
          } else if (banner.getBannerUrl().contains("http")) {
            try {
              TrackerData.setGAEvent(mContext, "ui_action", "button_press", "Offers Banner", 1L);
            } catch (Exception e) {
              Crashlytics.logException(e);
            }
            Intent intent = new Intent(mContext.getApplicationContext(), WebViewActivity.class);
            intent.putExtra("PAGE_TITLE", "My Offers");
            intent.putExtra("URL", banner.getBannerUrl());
            intent.putExtra("OPENED_VIA", "Banner");
            mContext.startActivity(intent);
          } else if (banner.getBannerUrl().equalsIgnoreCase("Sub")) {
            try {
              TrackerData.setGAEvent(mContext, "ui_action", "button_press", "Subscription Banner", 1L);
            } catch (Exception e) {
              Crashlytics.logException(e);
            }
            Intent intent = new Intent(mContext.getApplicationContext(), SelectSubscriptionPlanActivity.class);
            intent.putExtra("OPENED_VIA", "Banner");
            mContext.startActivity(intent);
          } else {
            try {
              TrackerData.setGAEvent(mContext, "ui_action", "button_press", "Recomend Profile Banner", 1L);
            } catch (Exception e) {
              Crashlytics.logException(e);
            }
            // Any unmatched value, for example "12345", is passed unchanged as PROFILE_ID.
            Intent intent = new Intent(mContext.getApplicationContext(), ProfileViewActivity.class);
            intent.putExtra("PROFILE_ID", banner.getBannerUrl());
            intent.putExtra("OPENED_VIA", "Banner");
            mContext.startActivity(intent);
          }
        } catch (Exception e) {
          // A null banner URL throws at the first comparison and lands here, so nothing opens.
          e.printStackTrace();
        }
      }
    });
    container.addView(itemView);
    return itemView;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    // The object is the view returned by instantiateItem, so the cast requires the root of
    // featuresadapterlayout to be a RelativeLayout.
    container.removeView((RelativeLayout) object);
  }
}

/*
 * Feeds the strip from a list that setData swaps in whole. Each item is an 80 dp square ImageView
 * that Universal Image Loader fills from the profile's picture address. Views come back through
 * convertView and are refilled, not rebuilt. The placeholder picture shows while loading, on an
 * empty address, on a failed load, and when the display call itself throws.
 */
package com.jaldeza.apps.yaarri.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.model.StarProfile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The star profiles strip of the home screen (a HorizontalListView): one square picture per
 * StarProfile. Positions match the list given to setData.
 */
public class HorizontalStarListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private List<StarProfile> mList = new ArrayList<StarProfile>();
    /**
     * RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha, and pictures are
     * cached in memory and on disk. One options object is shared by every row.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.user_big)
            .showImageOnFail(R.drawable.user_big)
            .showImageOnLoading(R.drawable.user_big)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public HorizontalStarListAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<StarProfile> list) {
        // The list is stored by reference, not copied, and nothing here notifies the view, so the
        // caller must call notifyDataSetChanged after setData.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public StarProfile getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 80 dp in pixels: at density 2.0 the side is 160 px. Only new views get sized here,
            // and recycled ones keep their size.
            int size = (int) (80 * mActivity.getResources().getDisplayMetrics().density);
            imageView = new ImageView(mActivity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        try {
            ImageLoader.getInstance().displayImage(getItem(position).getProfilePic(), imageView, options);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.user_big);
        }
        return imageView;
    }
}

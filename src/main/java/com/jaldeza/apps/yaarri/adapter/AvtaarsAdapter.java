/*
 * Fills a RecyclerView with avatar tiles, one for each image file name in the list. Each tile's
 * image is fetched from the server's getFile path with Universal Image Loader, and a cartoon
 * drawable is shown while the image loads, when the URI is empty and when loading fails. A newly
 * created tile plays the grid animation. Each view holder gets the same list and activity, so a
 * tap can hand the chosen name back to that activity.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import java.util.ArrayList;

public class AvtaarsAdapter extends
        RecyclerView.Adapter<AvtaarsViewHolders> {

    private ArrayList<String> itemList;

    private Activity activity;

    private Context context;

    /**
     * A single Animation is loaded in the constructor and shared by every view this adapter
     * creates.
     */
    Animation animation;

    public AvtaarsAdapter(Context context, ArrayList<String> itemList, Activity activity) {
        this.itemList = itemList;
        this.context = context;
        this.activity = activity;
        animation = AnimationUtils.loadAnimation(context, R.anim.animation_grid);
    }

    @Override
    public AvtaarsViewHolders onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // Inflated with a null parent, so the XML root's layout_ attributes are not resolved
        // against the RecyclerView.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.avtaar_custom_view, null);
        // The animation plays only when a holder is first created; recycled views that are bound
        // again do not animate.
        layoutView.startAnimation(animation);
        return new AvtaarsViewHolders(itemList, layoutView, activity);
    }

    @Override
    public void onBindViewHolder(AvtaarsViewHolders holder, final int position) {
        // The item string is appended unchanged as the last path segment. For example, "a.png"
        // becomes ".../getFile/a.png".
        String storeImagePath = "https://" + MyUtils.BASE_URL + "getFile/" + itemList.get(position);
        Log.e("url of image is", "-------" + storeImagePath);
        try {
            // RGB_565 uses two bytes per pixel instead of four. With both caches on, binding the
            // same file name again avoids a new download. Any exception is swallowed, so the tile
            // keeps whatever image it already shows.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.cartoon)
                    .showImageOnFail(R.drawable.cartoon)
                    .showImageOnLoading(R.drawable.cartoon).cacheOnDisk(true)
                    .cacheInMemory(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(storeImagePath,
                    holder.avtaarPhoto, options);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on every call, so a change to the list only appears after the
        // adapter is notified.
        return this.itemList.size();
    }
}

/*
 * Shows stickers in a RecyclerView grid: each string in the list is a file name joined to a server
 * address, and Universal Image Loader fetches and caches that picture into the cell's ImageView.
 * Each ViewHolder is the click handler for its own cell and passes taps to the listener set
 * through setstickersClickListener, along with the adapter position and the whole list. The
 * adapter keeps the caller's list reference rather than copying it.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import java.util.ArrayList;

public class StickersWithoutkeyboardAdapter extends RecyclerView.Adapter<StickersWithoutkeyboardAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private StickersItemClickListener mClickListener;
    private ArrayList<String> mData;

    // data is passed into the constructor
    public StickersWithoutkeyboardAdapter(Context context, ArrayList<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.stiickers_grid, parent, false);

        return new ViewHolder(view);
    }

    // binds the sticker image to the image view in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The https scheme is added here and BASE_URL is joined as given, so an entry "a.png"
        // gives a URL ending in "getFile/a.png".
        String url = "https://" + MyUtils.BASE_URL + "getFile/" + mData.get(position);
        try {
            // One placeholder is used while loading, on failure and for an empty URI. Disk and
            // memory caching let cells that scroll back into view reload without a network
            // request. RGB_565 uses 2 bytes per pixel instead of 4 but has no alpha.
            DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.stickerload_icon)
                    .showImageOnFail(R.drawable.stickerload_icon)
                    .showImageOnLoading(R.drawable.stickerload_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // Loading runs off the main thread, and the placeholder shows until the bitmap
            // arrives.
            ImageLoader.getInstance().displayImage(url, holder.stickersImageView, imgOptions);

        } catch (Exception e) {

        }
    }


    /**
     * Only the reference is replaced, so the caller must call a notify method for the RecyclerView
     * to redraw.
     */
    public void setData(ArrayList<String> data) {
        mData = data;
    }

    // total number of cells
    @Override
    public int getItemCount() {

        // Needs a non-null list, because neither the constructor nor setData checks for null.
        return mData.size();
    }


    /**
     * Package-private lookup by position; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    String getItem(int id) {

        return mData.get(id);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView stickersImageView;

        ViewHolder(View itemView) {
            super(itemView);
            stickersImageView = (ImageView) itemView.findViewById(R.id.stickersImage);
            // The holder itself is the listener, so each inflated cell gets one click handler for
            // its whole lifetime.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout is pending,
            // and that value is passed on unchanged; the listener receives the adapter's live
            // list.
            if (mClickListener != null) mClickListener.onstickerItemClick(view, getAdapterPosition(), mData);
        }
    }

    // allows clicks events to be caught
    public void setstickersClickListener(StickersItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for clicks on a sticker cell
    public interface StickersItemClickListener {
        void onstickerItemClick(View view, int position, ArrayList<String> stickerImageList);
    }
}

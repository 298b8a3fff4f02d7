package com.jaldeza.apps.yaarri.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.utils.MyUtils;

import java.util.ArrayList;

/**
 * Grid of sticker images, each loaded from the server by the file name held in the list.
 */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {

  private ArrayList<String> mData;
  private LayoutInflater mInflater;
  private ItemClickListener mClickListener;

  // data is passed into the constructor
  public StickersAdapter(Context context, ArrayList<String> data) {
    this.mInflater = LayoutInflater.from(context);
    this.mData = data;
  }

  // inflates the row layout from xml when needed
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.stiickers_grid, parent, false);
    return new ViewHolder(view);
  }

  // binds the data to the view each cell
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // The address is the backend's getFile prefix plus the sticker's file name.
    String imageUrl = "https://" + MyUtils.BASE_URL + "getFile/" + mData.get(position);

    try {
      // The same placeholder is shown while loading, on failure and for an empty URI.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(R.drawable.stickerload_icon)
          .showImageOnFail(R.drawable.stickerload_icon)
          .showImageOnLoading(R.drawable.stickerload_icon).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .build();
      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.stickersImageView, options);
    } catch (Exception e) {

    }
  }

  /**
   * This does not notify observers, so the caller must refresh the adapter after swapping lists.
   */
  public void setData(ArrayList<String> stickersLocalList) {
    mData = stickersLocalList;
  }

  // total number of cells
  @Override
  public int getItemCount() {
    return mData.size();
  }


  // stores and recycles views as they are scrolled off screen
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView stickersImageView;

    ViewHolder(View itemView) {
      super(itemView);
      stickersImageView = (ImageView) itemView.findViewById(R.id.stickersImage);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // getAdapterPosition returns -1 if the item is tapped while its position is pending. The
      // listener receives the whole current list along with the position.
      if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), mData);
    }
  }

  // convenience method for getting data at click position
  String getItem(int id) {
    return mData.get(id);
  }

  // allows clicks events to be caught
  public void setClickListener(ItemClickListener itemClickListener) {
    this.mClickListener = itemClickListener;
  }

  // implemented to respond to click events
  public interface ItemClickListener {
    void onItemClick(View view, int position, ArrayList<String> mData);
  }

}

/*
 * Holds one avatar tile's image view. A tap on the tile returns that tile's list entry to the
 * activity as the "id" extra with RESULT_OK, then finishes the activity.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jaldeza.apps.yaarri.R;

import java.util.ArrayList;

public class AvtaarsViewHolders extends
		RecyclerView.ViewHolder implements View.OnClickListener {

	public ImageView avtaarPhoto;
	ArrayList<String> itemList;
	Activity activity;

	public AvtaarsViewHolders(ArrayList<String> itemList, View itemView, Activity activity) {
		super(itemView);
		this.activity = activity;
		// The holder serves as the click listener for its whole tile.
		itemView.setOnClickListener(this);
		this.itemList = itemList;
		avtaarPhoto = (ImageView) itemView.findViewById(R.id.avtaar_photo);
	}

	@Override
	public void onClick(View view) {
		try {
			// The list is the adapter's own list, so the position maps to the same entry that was
			// bound; tapping the third tile, for example, reads itemList.get(2). If this throws,
			// the exception is printed and the activity stays open.
			String url = itemList.get(getPosition());
			Log.e("url is--", "---" + url);
			Intent intent = new Intent();
			intent.putExtra("id", "" + url);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();


		} catch (Exception exc) {
			exc.printStackTrace();

		}

	}

}

/*
 * Row clicks arrive with the adapter position and the clicked view.
 */
package com.jaldeza.apps.yaarri.interfaces;

import android.view.View;

/**
 * Click on a RecyclerView row.
 */
public interface RecyclerViewItemClickListener {
    void onItemClick(int position, View v);
}

/*
 * SimpleItemTouchHelperCallback calls onItemSelected on pickup and onItemClear on release.
 */
package com.jaldeza.apps.yaarri.interfaces;

/**
 * A view holder told when a drag or swipe of its row starts and ends.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}

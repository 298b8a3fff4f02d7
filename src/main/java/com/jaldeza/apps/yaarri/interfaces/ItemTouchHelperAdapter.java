package com.jaldeza.apps.yaarri.interfaces;

/**
 * An adapter whose rows can be dragged to a new place or swiped away, driven by
 * {@link SimpleItemTouchHelperCallback}.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row moved from one position to another.
     *
     * @return true if the adapter moved the row
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at this position was swiped away.
     */
    void onItemDismiss(int position);
}

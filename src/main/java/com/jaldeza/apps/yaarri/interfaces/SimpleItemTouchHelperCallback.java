/*
 * ItemTouchHelper asks this callback which gestures each row allows and reports how they end. It
 * answers with fixed flags and forwards moves and swipes by adapter position. Changing the list is
 * left to the adapter.
 */
package com.jaldeza.apps.yaarri.interfaces;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Routes the gestures of an ItemTouchHelper to an {@link ItemTouchHelperAdapter}: a long-press drag
 * calls onItemMove, a swipe to either side calls onItemDismiss. View holders that implement
 * {@link ItemTouchHelperViewHolder} are told when their row is picked up and let go.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A vertical list: rows are dragged up or down and swiped away to either side.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap, e.g. a content row can't be dropped onto a
        // footer; false tells ItemTouchHelper that no move happened.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's answer is returned as is, so it decides whether the move counts.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored: both sides dismiss the row at its current adapter
        // position.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Idle means the gesture ended; that case is left to clearView, which calls onItemClear.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super first resets the view's translation, then the holder is told.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}

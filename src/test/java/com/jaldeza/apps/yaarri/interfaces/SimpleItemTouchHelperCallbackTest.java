/*
 * Checks SimpleItemTouchHelperCallback against a three-row RecyclerView adapter that records its
 * holders' selection callbacks and applies moves and dismissals to its list. The test lays the
 * list out so real view holders exist and reads the movement flags. It then calls the callback's
 * selection, swipe, clear and move hooks directly, in the order ItemTouchHelper would, and checks
 * both the row contents and the recorded events.
 */
package com.jaldeza.apps.yaarri.interfaces;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleItemTouchHelperCallbackTest {

    /** Rows that can be swiped away or dragged, like the notifications inbox. */
    static class Rows extends RecyclerView.Adapter<Rows.Holder> implements ItemTouchHelperAdapter {
        /**
         * items is the adapter's data, and events records onItemSelected and onItemClear in call
         * order; the test reads both lists.
         */
        final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c"));
        final List<String> events = new ArrayList<String>();

        class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            Holder(View v) {
                super(v);
            }

            @Override
            public void onItemSelected() {
                events.add("selected");
            }

            @Override
            public void onItemClear() {
                events.add("clear");
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // A swap is the same as remove-and-insert for adjacent rows, which is the only case
            // tested; returning true tells the helper the move was applied.
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            // The row is removed before notifying, so getItemCount already reflects the removal
            // when RecyclerView updates.
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    private static void layout(RecyclerView list) {
        // An exact 480x800 measure and layout make the LinearLayoutManager create holders; without
        // it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void swipeDismissesTheRowAndDragMovesIt() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        Rows rows = new Rows();
        list.setAdapter(rows);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(rows);
        new ItemTouchHelper(callback).attachToRecyclerView(list);
        layout(list);

        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        int flags = callback.getMovementFlags(list, second);
        // makeMovementFlags packs idle flags into bits 0-7, swipe flags into 8-15 and drag flags
        // into 16-23, so shifting by 8 and by 16 extracts the swipe and drag directions.
        assertEquals(ItemTouchHelper.START | ItemTouchHelper.END, (flags >> 8) & 0xff);
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN, (flags >> 16) & 0xff);

        // The swipe state triggers onItemSelected, swiping position 1 removes b, and clearView
        // triggers onItemClear, leaving events as selected then clear.
        callback.onSelectedChanged(second, ItemTouchHelper.ACTION_STATE_SWIPE);
        callback.onSwiped(second, ItemTouchHelper.END);
        callback.clearView(list, second);
        assertEquals(Arrays.asList("a", "c"), rows.items);
        assertEquals(Arrays.asList("selected", "clear"), rows.events);

        // Laying out again after the removal gives holders for the new positions 0 (a) and 1 (c),
        // and onMove swaps them to c, a.
        layout(list);
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("c", "a"), rows.items);
    }
}

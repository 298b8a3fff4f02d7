// Stand-in for hongyang's flowlayout library (com.zhy.view.flowlayout.TagFlowLayout), which Maven
// Central does not serve. It shows one tag view per TagAdapter item and keeps the set of selected
// positions: a tap toggles the tag (View.setSelected marks it) unless the layout is disabled, then the
// select and click listeners are told. The selection the adapter starts with is not reported.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private final Set<Integer> mSelected = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mSelected.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    private <T> void addTag(TagAdapter<T> adapter, final int position) {
        T item = adapter.getItem(position);
        final View tagView = adapter.getView(this, position, item);
        if (adapter.setSelected(position, item)) {
            mSelected.add(position);
            tagView.setSelected(true);
        }
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagTapped(tagView, position);
            }
        });
        addView(tagView);
    }

    /**
     * Every tap toggles with no limit, and there is no getSelectedList(); the library honours
     * max_select (setMaxSelectCount), refusing taps past the limit and, when it is 1, moving the
     * single selection to the tapped tag.
     */
    private void onTagTapped(View tagView, int position) {
        if (!isEnabled()) {
            return;
        }
        boolean selected = !mSelected.remove(position);
        if (selected) {
            mSelected.add(position);
        }
        tagView.setSelected(selected);
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelected));
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tagView, position, this);
        }
    }
}

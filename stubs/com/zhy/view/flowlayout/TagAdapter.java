// Stand-in for hongyang's flowlayout library (com.zhy.view.flowlayout.TagAdapter), which Maven Central
// does not serve. It hands TagFlowLayout one view per item and says which items start selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Has no notifyDataChanged(), setSelectedList() or onSelected/unSelected hooks, unlike the
 * library's adapter.
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether the item starts selected. */
    public boolean setSelected(int position, T t) {
        return false;
    }
}

/*
 * Owns the item list for paging adapters: addMoreItems appends a page and removeAllItems clears
 * it, and each of them notifies the attached view.
 */
package com.talvonia.android.edo.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreBaseAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<T>();

    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        items.clear();
        notifyDataSetChanged();
    }
}

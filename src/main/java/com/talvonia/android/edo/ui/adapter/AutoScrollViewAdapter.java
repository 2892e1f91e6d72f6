package com.talvonia.android.edo.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.talvonia.android.edo.ui.jakewharton.salvage.RecyclingPagerAdapter;
import com.talvonia.android.edo.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that can present its items as an endless loop. Subclasses fill items and set
 * isInfiniteLoop.
 */
public class AutoScrollViewAdapter<T> extends RecyclingPagerAdapter {

    protected List<T> items = new ArrayList<T>();
    protected boolean isInfiniteLoop;

    /**
     * In loop mode the pager reports Integer.MAX_VALUE pages, so swiping never reaches an end.
     */
    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(items);
    }

    /**
     * Maps a pager page to an item index. For example, with 3 items, page 7 maps to index 1.
     * Outside loop mode the position is returned unchanged.
     */
    public int getPosition(int position) {
        return isInfiniteLoop ? position % ListUtils.getSize(items) : position;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    public T getItem(int position) {
        return items.get(getPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        return convertView;
    }

}

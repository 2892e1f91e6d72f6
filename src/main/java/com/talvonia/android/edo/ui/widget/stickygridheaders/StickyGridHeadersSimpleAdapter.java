/*
 * Declares a grid adapter contract in which each position reports a header id and can supply its
 * own header view.
 */
package com.talvonia.android.edo.ui.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract interface StickyGridHeadersSimpleAdapter extends ListAdapter
{
    public abstract long getHeaderId(int position);

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);
}

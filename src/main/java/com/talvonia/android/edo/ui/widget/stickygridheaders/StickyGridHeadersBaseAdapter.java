/*
 * Declares a grid adapter contract that groups items under headers, reporting the header count,
 * the items per header and a header view.
 */
package com.talvonia.android.edo.ui.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract interface StickyGridHeadersBaseAdapter extends ListAdapter
{
    public abstract int getCountForHeader(int header);

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    public abstract int getNumHeaders();
}

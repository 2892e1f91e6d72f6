/*
 * Pages through lock-screen wallpapers, each page being a center-cropped ImageView loaded from the
 * item's path. The list passed in is kept by reference, and size is a snapshot of its length.
 * setInfiniteLoop enables wrap-around, where getCount reports a very large page count and
 * getPosition folds each pager position back onto the list. RecyclingPagerAdapter hands recycled
 * page views to getView.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.ui.jakewharton.salvage.RecyclingPagerAdapter;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LockPagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private ArrayList<Wallpaper> items;

    private boolean isInfiniteLoop;
    private int size;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsLock;

    public LockPagerAdapter(Context context, ArrayList<Wallpaper> items) {
        this.context = context;
        this.items = items;
        // Size is read once here; of later changes to the list only removeAllItems updates it.
        this.size = ListUtils.getSize(items);

        imageLoader = ImageLoader.getInstance();
        optionsLock = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lockview_bg)
                .showImageForEmptyUri(R.drawable.lockview_bg)
                .showImageOnFail(R.drawable.lockview_bg)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // In loop mode the pager sees Integer.MAX_VALUE pages and maps each back onto the list;
        // an emptied list has none.
        return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : size;
    }

    private int getPosition(int position) {
        // In loop mode the position is folded by modulo; with 3 items, pager position 7 maps to 7
        // % 3 = 1.
        return isInfiniteLoop ? position % size : position;
    }

    public Wallpaper getItem(int position) {
        return items.get(getPosition(position));
    }

    /**
     * Unlike the size field, this counts the list at the moment it is called.
     */
    public int getSize() {
        return ListUtils.getSize(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The page view is the ImageView itself, so no layout is inflated.
            convertView = holder.imageView = new ImageView(context);

            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Wallpaper wallpaper = getItem(position);
        imageLoader.displayImage(wallpaper.getUgPath(), holder.imageView, optionsLock);

        return convertView;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public LockPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public void removeAllItems(){
        // With a null list nothing is cleared and no notification is sent.
        if(items != null){
            items.clear();
            size = 0;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}

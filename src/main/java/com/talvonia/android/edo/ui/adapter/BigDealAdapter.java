/*
 * Shows Wallpaper entries as large image rows whose status area depends on how each start time
 * compares with a server time supplied with every batch. addMoreItems appends a batch and stores
 * its server time in serTime. getView subtracts serTime from the parsed start time to choose a
 * started state (used, in progress or empty) or a pending state with a one-day cutoff. Each row's
 * button is rewired on every bind, to UIHelper.rubPerson once started and to UIHelper.selectAlarm
 * before that. recycleBitmap hands the four state bitmaps of the most recently bound holder to
 * BitmapUtils.bitMapRecycle.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.image.BitmapUtils;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.ScreenUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BigDealAdapter extends BaseAdapter {

    private ArrayList<Wallpaper> wallpaperList;
    private Context mContext;
    /**
     * Holder of the row last bound by getView, kept as a field so recycleBitmap can reach it;
     * every inflated row has its own holder and bitmaps, and only this one is reached.
     */
    private ViewHolder holder;
    /**
     * A single LayoutParams object, sized once in the constructor and set on the image of every
     * inflated row.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Server time in milliseconds from the latest addMoreItems call; it stays 0 until the first
     * call.
     */
    private long serTime;

    private DisplayImageOptions optionsBig;

    private ImageLoader imageLoader;

    public BigDealAdapter(Context context) {
        mContext = context;
        wallpaperList = new ArrayList<Wallpaper>();
        // The image height is the screen height less the big_deal_distance offset, and the width
        // is three quarters of that; a 1920-pixel screen with a 320-pixel offset gives 1600 high
        // by 1200 wide.
        int height = ScreenUtils.screenHeight(mContext) - context.getResources().getDimensionPixelOffset(R.dimen.big_deal_distance);
        int width = (int) (height * 0.75);
        params = new RelativeLayout.LayoutParams(width, height);
        imageLoader = ImageLoader.getInstance();
        optionsBig = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_wallpaper)
                .showImageForEmptyUri(R.drawable.defalut_wallpaper)
                .showImageOnFail(R.drawable.defalut_wallpaper)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_big_deal, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_big_deal);
            holder.ivImage.setLayoutParams(params);
            holder.ivState = (ImageView) convertView.findViewById(R.id.iv_big_deal_state);
            holder.view = convertView.findViewById(R.id.layout_big);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tv_big_deal_tips);
            holder.ivBtnBig = (ImageButton) convertView.findViewById(R.id.iv_btn_big);
            // Each newly inflated row reads its own four state bitmaps, while a reused row keeps
            // the ones it already holds.
            holder.usedBitmap = BitmapUtils.readBitMap(mContext, R.drawable.hot_wp_used);
            holder.ingBitmap = BitmapUtils.readBitMap(mContext, R.drawable.hot_wp_ing);
            holder.willBitmap = BitmapUtils.readBitMap(mContext, R.drawable.hot_wp_will);
            holder.emptyBitmap = BitmapUtils.readBitMap(mContext, R.drawable.hot_wp_empty);
            holder.strGain = mContext.getString(R.string.gained);
            holder.strCount = mContext.getString(R.string.left_count);
            holder.strStart = mContext.getString(R.string.rub_right_now);
            holder.strDate = mContext.getString(R.string.big_deal_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Wallpaper wallpaper = getItem(position);

        imageLoader.displayImage(wallpaper.getUgPath(), holder.ivImage, optionsBig);
        // The color is parsed only for a value that StringUtils.isColor accepts, so
        // Color.parseColor is not given other strings. Otherwise the row has no background, as
        // when it was inflated, and not a recycled row's earlier one.
        if (StringUtils.isColor(wallpaper.getColor1())) {
            holder.view.setBackgroundColor(Color.parseColor(wallpaper.getColor1()));
        } else {
            holder.view.setBackgroundColor(Color.TRANSPARENT);
        }

        // Milliseconds from serTime until the start; zero or less means the item has started. A
        // start two hours after serTime gives 7,200,000, which takes the pending branch.
        long time = DateUtil.ParseDate(wallpaper.getStartTime()).getTime() - serTime;
        if (time <= 0) {
            // For a started item, a use count of zero or less shows the used marker and the money
            // earned. Otherwise a positive remaining count shows the in-progress marker with that
            // count, and any other count shows the empty marker with 0.
            if (wallpaper.getUseCount() <= 0) {
                holder.ivState.setImageBitmap(holder.usedBitmap);
                holder.tvTips.setText(String.format(holder.strGain, wallpaper.getMoney()));
            } else {
                if (wallpaper.getCount() > 0) {
                    holder.ivState.setImageBitmap(holder.ingBitmap);
                    holder.tvTips.setText(String.format(holder.strCount, wallpaper.getCount()));
                } else {
                    holder.ivState.setImageBitmap(holder.emptyBitmap);
                    holder.tvTips.setText(String.format(holder.strCount, 0));
                }
            }
            holder.ivBtnBig.setBackgroundResource(R.drawable.icon_dmm_user);
            // A new listener is set on every bind, replacing the one from the row's previous
            // entry; it captures this call's final wallpaper, so a click acts on the entry now
            // shown.
            holder.ivBtnBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.rubPerson(mContext, wallpaper.getId());
                }
            });
        } else {
            holder.ivState.setImageBitmap(holder.willBitmap);
            // starts within one day
            if (time <= DateUtils.DAY_IN_MILLIS) {
                // With DAY_IN_MILLIS at 86,400,000, a start 10 hours away lands here with
                // strStart, and one 30 hours away falls to strDate below.
                holder.tvTips.setText(String.format(holder.strStart, wallpaper.getCount()));
            } else {
                // substring(5, 10) and substring(11, 13) need a start time of at least 13
                // characters; for a value laid out as yyyy-MM-dd HH:mm they yield MM-dd and HH.
                holder.tvTips.setText(String.format(holder.strDate, wallpaper.getStartTime().substring(5, 10), wallpaper.getStartTime().substring(11, 13), wallpaper.getCount()));
            }
            holder.ivBtnBig.setBackgroundResource(R.drawable.icon_alarm);
            holder.ivBtnBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.selectAlarm(mContext, wallpaper);
                }
            });
        }

        return convertView;
    }

    /**
     * This only reaches the holder last stored in the field, and it does nothing before the first
     * getView because that field is still null.
     */
    public void recycleBitmap(){
        if (holder != null){
            BitmapUtils.bitMapRecycle(holder.usedBitmap);
            BitmapUtils.bitMapRecycle(holder.ingBitmap);
            BitmapUtils.bitMapRecycle(holder.willBitmap);
            BitmapUtils.bitMapRecycle(holder.emptyBitmap);
        }
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(wallpaperList);
    }

    @Override
    public Wallpaper getItem(int position) {
        return wallpaperList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Wallpaper> getItems() {
        // Returns the backing list itself, so changes made through it reach the adapter without a
        // notifyDataSetChanged call.
        return wallpaperList;
    }

    public void addMoreItems(List<Wallpaper> newItems, long serTime) {
        wallpaperList.addAll(newItems);
        // serTime is replaced for the whole list, so earlier entries are also measured against the
        // newest server time on their next bind.
        this.serTime = serTime;
        notifyDataSetChanged();
    }

    public void removeItems(Wallpaper wallpaper) {
        // List.remove(Object) drops the first element equal to the argument and leaves the list as
        // it is when none matches; the list is refreshed either way.
        wallpaperList.remove(wallpaper);
        notifyDataSetChanged();
    }

    /**
     * Clears the list and refreshes it; the rows and their state bitmaps stay for new items.
     */
    public void removeAllItems() {
        wallpaperList.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView ivImage;
        ImageView ivState;
        View view;
        TextView tvTips;
        ImageButton ivBtnBig;
        Bitmap usedBitmap;
        Bitmap ingBitmap;
        Bitmap willBitmap;
        Bitmap emptyBitmap;
        String strGain;
        String strCount;
        String strStart;
        String strDate;
    }

}

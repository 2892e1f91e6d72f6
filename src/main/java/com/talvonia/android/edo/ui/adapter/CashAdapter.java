/*
 * Binds Cash entries from the inherited items field into rows of the item_task layout. getView
 * caches the row's views and three colors in a ViewHolder kept as the row's tag. It then loads the
 * image through the shared ImageLoader, sets the title and content, and fills the gain and state
 * from the entry's coin count and state id.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Cash;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CashAdapter extends LoadMoreBaseAdapter<Cash> {

    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public CashAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Placeholder, empty-URI and failure images are all left_icon; images are decoded as
        // RGB_565 and cached on disk only.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.left_icon)
                .showImageForEmptyUri(R.drawable.left_icon)
                .showImageOnFail(R.drawable.left_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_task);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_task_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_task_content);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tv_task_gain_label);
            holder.tvGain = (TextView) convertView.findViewById(R.id.tv_task_gain);
            holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_task_gain_unit);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_task_state);
            // The three state colors are resolved once per inflated row, not on every bind.
            holder.colorGray = context.getResources().getColor(R.color.dack_gray);
            holder.colorGreen = context.getResources().getColor(R.color.green);
            holder.colorRed = context.getResources().getColor(R.color.main_red);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Cash cash = getItem(position);
        imageLoader.displayImage(cash.getImgUrl(), holder.ivImage, options);
        holder.tvTitle.setText(cash.getTitle());
        holder.tvContent.setText(cash.getContent());

        // Zero coins blank both the amount and its unit, so a reused row drops the previous
        // entry's gain. For example, 50 coins shows 50 followed by the unit text for gold coins.
        if (cash.getCoins() == 0) {
            holder.tvUnit.setText("");
            holder.tvGain.setText("");
        } else {
            holder.tvUnit.setText(" 金币");
            holder.tvGain.setText(String.valueOf(cash.getCoins()));
        }

        // The state text comes straight from getState; only its color below depends on the numeric
        // state id.
        holder.tvState.setText(cash.getState());

        // A stateID of 0 colors the state text green, 1 red and 2 gray; any other value sets no
        // color, so the text keeps whatever color the row last had.
        if (cash.getStateID() == 0) {
            holder.tvState.setTextColor(holder.colorGreen);
        } else if (cash.getStateID() == 1) {
            holder.tvState.setTextColor(holder.colorRed);
        } else if (cash.getStateID() == 2) {
            holder.tvState.setTextColor(holder.colorGray);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public Cash getItem(int position) {
        // position must lie inside items, since no range check is made here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier entries change.
        return position;
    }

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTips;
        TextView tvGain;
        TextView tvUnit;
        TextView tvState;
        int colorGray;
        int colorGreen;
        int colorRed;
    }

}

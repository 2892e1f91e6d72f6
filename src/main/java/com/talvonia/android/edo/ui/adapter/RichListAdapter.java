/*
 * Renders a ranking list of RichList entries, each row showing a circular avatar, a name, a coin
 * total and a rank. The row whose rank equals the number given to the constructor is drawn with a
 * red rank and all other rows with gray. The adapter shows the caller's list directly. Avatar
 * loading keeps images in the disk cache but not in the memory cache.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.RichList;
import com.talvonia.android.edo.ui.widget.CircleImageView;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RichListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The rank that is compared with each row's getNo() in getView to choose the red highlight.
     */
    private final int mNo;
    private ArrayList<RichList> items;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public RichListAdapter(Context context, ArrayList<RichList> items, int no) {
        mContext = context;
        this.items = items;
        mNo = no;

        imageLoader = ImageLoader.getInstance();
        // Avatars fall back to the default avatar drawable while loading, for an empty URI and on
        // failure; only the disk cache is used.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public RichList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_rich_list, parent, false);
            holder = new ViewHolder();
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.iv_rich_list);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_rich_name);
            holder.tvRich = (TextView) convertView.findViewById(R.id.tv_rich);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rich_rank);

            // The coin-total and rank format patterns are read once per inflated row and each is
            // filled with one value below.
            holder.strCoins = mContext.getResources().getString(R.string.rich_list_total);
            holder.strRank = mContext.getResources().getString(R.string.ranking_unit);

            holder.colorGray = mContext.getResources().getColor(R.color.dack_gray);
            holder.colorRed = mContext.getResources().getColor(R.color.main_red);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly, which gives the same element that getItem would return.
        RichList richList = items.get(position);

        imageLoader.displayImage(richList.getImgUrl(), holder.imageView, options);
        holder.tvName.setText(richList.getName());
        holder.tvRich.setText(String.format(holder.strCoins, richList.getRich()));
        holder.tvRank.setText(String.format(holder.strRank, richList.getNo()));
        // Both branches set a color, so a recycled row that was red returns to gray.
        if (richList.getNo() == mNo)
            holder.tvRank.setTextColor(holder.colorRed);
        else
            holder.tvRank.setTextColor(holder.colorGray);

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView imageView;
        TextView tvName;
        TextView tvRich;
        TextView tvRank;

        String strCoins;
        String strRank;

        int colorGray;
        int colorRed;
    }

}

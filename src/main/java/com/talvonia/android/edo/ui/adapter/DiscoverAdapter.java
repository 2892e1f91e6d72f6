/*
 * Holds its own list of Discover entries and binds them into rows of the item_discover_list
 * layout. addMoreItems appends and removeAllItems clears, and both then call notifyDataSetChanged
 * so the list redraws. getLast reads the final entry through ListUtils.getLast. getView caches
 * each row's views in a ViewHolder stored as the row's tag, loads the image through the shared
 * ImageLoader, and sets the flag background from isEnd along with six text fields.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Discover;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends BaseAdapter {

    /**
     * Backing list, created empty in the constructor and changed only by addMoreItems and
     * removeAllItems.
     */
    private List<Discover> items;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public DiscoverAdapter(Context context) {
        items = new ArrayList<Discover>();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed images all show defalut_ad, decoded as RGB_565 and cached
        // on disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_ad)
                .showImageForEmptyUri(R.drawable.defalut_ad)
                .showImageOnFail(R.drawable.defalut_ad)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discover_list, parent, false);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_share_date);
            holder.vFlag = convertView.findViewById(R.id.iv_share_flag);
            holder.tvGain = (TextView) convertView.findViewById(R.id.tv_mine_gain);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_share_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_share_img);
            holder.tvAll = (TextView) convertView.findViewById(R.id.tv_total_all);
            holder.tvShareGain = (TextView) convertView.findViewById(R.id.tv_share_gain);
            holder.tvScanGain = (TextView) convertView.findViewById(R.id.tv_friends_scan_gain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Discover discover = getItem(position);
        imageLoader.displayImage(discover.getImgUrl(), holder.imageView, options);
        holder.tvDate.setText(discover.getDate());
        // Both branches set the flag background, so a reused row never keeps the previous entry's
        // flag; finished entries get share_none_selector and open ones share_has_selector.
        if (discover.isEnd()) {
            holder.vFlag.setBackgroundResource(R.drawable.share_none_selector);
        } else {
            holder.vFlag.setBackgroundResource(R.drawable.share_has_selector);
        }
        holder.tvTitle.setText(discover.getTitle());
        holder.tvGain.setText(discover.getMineGain());
        holder.tvAll.setText(discover.getTotalAll());
        holder.tvShareGain.setText(discover.getShareGain());
        holder.tvScanGain.setText(discover.getScanGain());

        return convertView;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public Discover getItem(int position) {
        // position must lie inside items, since no range check is made here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Discover getLast(){
        // A new Discover is created on each call and passed to ListUtils.getLast together with the
        // list.
        return ListUtils.getLast(items, new Discover());
    }

    public void addMoreItems(List<Discover> newItems){
        // New entries go after the existing ones in their given order, and notifyDataSetChanged
        // makes the list ask getView for rows again.
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeAllItems(){
        // Clearing empties the list and the refresh removes every row.
        this.items.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tvDate;
        View vFlag;
        TextView tvGain;
        TextView tvTitle;
        ImageView imageView;
        TextView tvAll;
        TextView tvShareGain;
        TextView tvScanGain;
    }

}

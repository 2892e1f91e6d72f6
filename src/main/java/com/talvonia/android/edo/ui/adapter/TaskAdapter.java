/*
 * Lists tasks page by page using the item list from LoadMoreBaseAdapter. Each row shows a remote
 * icon, a title, content text, a coin amount and a state text. The numeric state id chooses the
 * label in front of the coins and the color of the state text. A ViewHolder caches each inflated
 * row's views and colors.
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
import com.talvonia.android.edo.model.Task;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TaskAdapter extends LoadMoreBaseAdapter<Task> {

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public TaskAdapter(Context context) {
        this.context = context;

        imageLoader = ImageLoader.getInstance();
        // The left_icon drawable stands in while loading, for an empty URI and on failure; only
        // the disk cache is enabled.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.left_icon)
                .showImageForEmptyUri(R.drawable.left_icon)
                .showImageOnFail(R.drawable.left_icon)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_task, parent, false);

            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_task);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_task_title);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_task_content);
            holder.tvTips = (TextView) convertView
                    .findViewById(R.id.tv_task_gain_label);
            holder.tvGain = (TextView) convertView
                    .findViewById(R.id.tv_task_gain);
            holder.tvState = (TextView) convertView
                    .findViewById(R.id.tv_task_state);

            // The colors are resolved once per inflated row and then reused on every rebind.
            holder.colorGray = context.getResources().getColor(R.color.dack_gray);
            holder.colorGreen = context.getResources().getColor(R.color.green);
            holder.colorRed = context.getResources().getColor(R.color.main_red);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Task task = getItem(position);
        
        imageLoader.displayImage(task.getImgUrl(), holder.ivImage, options);
        holder.tvTitle.setText(task.getTitle());
        holder.tvContent.setText(task.getContent());
        // The coin value is turned into a String first; an int passed straight to setText would be
        // read as a string resource id.
        holder.tvGain.setText(String.valueOf(task.getCoins()));
        holder.tvState.setText(task.getState());
        
        // State 2 alone uses the "已赚 " label and red. States 0 and 1 use "可赚 " with gray and green
        // respectively, and any other id falls back to "可赚 " with gray.
        if (task.getStateID() == 0) {
            holder.tvTips.setText("可赚 ");
            holder.tvState.setTextColor(holder.colorGray);
        } else if (task.getStateID() == 1) {
            holder.tvTips.setText("可赚 ");
            holder.tvState.setTextColor(holder.colorGreen);
        } else if (task.getStateID() == 2) {
            holder.tvTips.setText("已赚 ");
            holder.tvState.setTextColor(holder.colorRed);
        } else {
            holder.tvTips.setText("可赚 ");
            holder.tvState.setTextColor(holder.colorGray);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public Task getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTips;
        TextView tvGain;
        TextView tvState;

        int colorGray;
        int colorGreen;
        int colorRed;
    }

}

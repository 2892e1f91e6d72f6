/*
 * Binds a list of APPModel entries into rows of the item_app_list layout, reading the entries from
 * the inherited items field. getView inflates a row only when no reusable view is passed in. It
 * caches the row's views, two colors and a format string in a ViewHolder and stores that holder as
 * the view's tag, so later calls can fetch it again. Each bind loads the icon through the shared
 * ImageLoader and sets every shown field in both branches, so a reused row keeps nothing from its
 * previous entry.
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
import com.talvonia.android.edo.model.APPModel;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppSigninAdapter extends LoadMoreBaseAdapter<APPModel> {

    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public AppSigninAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed loads all show the left_icon drawable. RGB_565 decodes
        // without alpha at two bytes per pixel, and images are cached on disk but not in memory.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_app_state);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_app_detail);
            holder.tvGain = (TextView) convertView.findViewById(R.id.tv_app_signin_gain);
            holder.ivPush = (ImageView) convertView.findViewById(R.id.iv_new_push_signin);
            // The colors and the format string are resolved once per inflated row and kept in the
            // holder, so each bind does no resource lookups.
            holder.colorGreen = context.getResources().getColor(R.color.green);
            holder.colorRed = context.getResources().getColor(R.color.main_red);
            holder.strGain = context.getResources().getString(R.string.gain_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        APPModel app = getItem(position);
        imageLoader.displayImage(app.getIconUrl(), holder.ivIcon, options);
        holder.tvName.setText(app.getAppName());
        // Installed apps show the installed label in green and all others show the uninstalled
        // label in red; both branches set the color because a reused row may still carry the other
        // one.
        if (app.isInstall()) {
            holder.tvState.setText("已安装");
            holder.tvState.setTextColor(holder.colorGreen);
        } else {
            holder.tvState.setText("已卸载");
            holder.tvState.setTextColor(holder.colorRed);
        }
        holder.tvDetail.setText(app.getDetail());
        // strGain is used as a format pattern filled with getCoins, so the gain_money string must
        // hold one placeholder that fits that value's type.
        holder.tvGain.setText(String.format(holder.strGain, app.getCoins()));

        // A need time of zero or less shows the push marker and a positive one hides it; for
        // example 0 shows it and 30 hides it, with GONE also giving up its layout space.
        if (app.getNeedTime() <= 0) {
            holder.ivPush.setVisibility(View.VISIBLE);
        } else {
            holder.ivPush.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public APPModel getItem(int position) {
        // position must lie inside the items list, since no range check is made here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an entry's id changes whenever entries before it
        // are added or removed.
        return position;
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvState;
        TextView tvDetail;
        TextView tvGain;
        ImageView ivPush;
        int colorGreen;
        int colorRed;
        String strGain;
    }

}

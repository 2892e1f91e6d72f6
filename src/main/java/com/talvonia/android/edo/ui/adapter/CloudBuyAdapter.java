/*
 * Shows CloudBuy entries from the inherited items field as rows of the item_cloud_buy layout, in
 * one of two forms chosen by isEnd. A finished round shows a gray issue label and hides the
 * progress bar and its three count fields. An open round shows a green label, the progress, the
 * shares taken, the total and the remainder. getLast reads the final entry through
 * ListUtils.getLast, passing a new CloudBuy as the second argument.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.CloudBuy;
import com.talvonia.android.edo.util.ListUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CloudBuyAdapter extends LoadMoreBaseAdapter<CloudBuy> {

    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public CloudBuyAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed images all show defalut_ad; images are decoded as RGB_565
        // and cached on disk only.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_buy, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_cloud_buy);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_date_state);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_cloud_title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_cloud_price);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_cloud_buy);
            holder.tvJoin = (TextView) convertView.findViewById(R.id.tv_aready_join);
            holder.tvNeed = (TextView) convertView.findViewById(R.id.tv_all_need);
            holder.tvResidue = (TextView) convertView.findViewById(R.id.tv_residue_count);
            // The gray and green label backgrounds are resolved once per inflated row.
            holder.colorGray = context.getResources().getColor(R.color.light_gray);
            holder.colorGreen = context.getResources().getColor(R.color.green);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CloudBuy cloudBuy = getItem(position);
        imageLoader.displayImage(cloudBuy.getImgUrl(), holder.imageView, options);

        // Both branches set the visibility of all four progress views, so a reused row switches
        // fully between the finished and open forms.
        if (cloudBuy.isEnd()) {
            // The label puts the issue number into a Chinese pattern saying that issue has been
            // announced; the open branch uses one saying the round is in progress. %1$d needs an
            // integral value from getNumber.
            holder.tvState.setText(String.format("第%1$d期 已揭晓", cloudBuy.getNumber()));
            holder.tvState.setBackgroundColor(holder.colorGray);
            holder.progressBar.setVisibility(View.GONE);
            holder.tvJoin.setVisibility(View.GONE);
            holder.tvNeed.setVisibility(View.GONE);
            holder.tvResidue.setVisibility(View.GONE);
        } else {
            holder.tvState.setText(String.format("第%1$d期 云购中", cloudBuy.getNumber()));
            holder.tvState.setBackgroundColor(holder.colorGreen);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.tvJoin.setVisibility(View.VISIBLE);
            holder.tvNeed.setVisibility(View.VISIBLE);
            holder.tvResidue.setVisibility(View.VISIBLE);
            // setProgress takes getProgress unchanged, so its scale must match the bar's maximum
            // set in the layout.
            holder.progressBar.setProgress(cloudBuy.getProgress());
            holder.tvJoin.setText(String.format("已参与 %1$d份", cloudBuy.getAcount()));
            holder.tvNeed.setText(String.format("总需份数 %1$d份", cloudBuy.getCount()));
            // The remainder is the total minus the shares taken; a total of 100 with 30 taken
            // shows 70. The value is not clamped, so taking more than the total shows a negative
            // number.
            holder.tvResidue.setText(String.format("剩余 %1$d份", (cloudBuy.getCount() - cloudBuy.getAcount())));
        }

        // Title and price are set outside the branch because both forms show them.
        holder.tvTitle.setText(cloudBuy.getTitle());
        holder.tvPrice.setText(cloudBuy.getPrice());

        return convertView;
    }


    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public CloudBuy getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CloudBuy getLast(){
        // A new CloudBuy is built on every call and passed to ListUtils.getLast together with the
        // list.
        return ListUtils.getLast(items, new CloudBuy());
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView tvState;
        TextView tvTitle;
        TextView tvPrice;
        ProgressBar progressBar;
        TextView tvJoin;
        TextView tvNeed;
        TextView tvResidue;
        int colorGray;
        int colorGreen;
    }

}

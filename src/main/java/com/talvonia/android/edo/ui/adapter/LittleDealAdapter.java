/*
 * Binds a paged list of Wallpaper items to grid cells, each showing the item's image, a background
 * color taken from the item, a gain line and a count line. The item list and its append and clear
 * methods come from LoadMoreBaseAdapter; this class adds cell binding and removal of a single
 * item. One image size is computed in the constructor and shared by every cell's image view, and a
 * ViewHolder keeps each inflated cell's views and format strings so recycled cells skip the
 * lookups.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.ScreenUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LittleDealAdapter extends LoadMoreBaseAdapter<Wallpaper> {

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LinearLayout.LayoutParams params;

    public LittleDealAdapter(Context context) {
        this.context = context;

        // Two columns with 45dp of total margin share the screen width; for a 1080 px screen where
        // dpToPx gives 135 px, width is (1080 - 135) / 2 = 472.5.
        float width = (ScreenUtils.screenWidth(context)
                - ScreenUtils.dpToPx(context, 45.0f)) / 2.0f;
        // The height is 1.39 times the width, and both casts truncate: 472.5 becomes 472 wide and
        // 656.775 becomes 656 high. This one LayoutParams object is set on every cell's image.
        params = new LinearLayout.LayoutParams((int) width, (int) (width * 1.39));

        imageLoader = ImageLoader.getInstance();
        // The default wallpaper drawable shows while loading, for an empty URI and on failure.
        // RGB_565 uses two bytes per pixel, against four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_wallpaper)
                .showImageForEmptyUri(R.drawable.defalut_wallpaper)
                .showImageOnFail(R.drawable.defalut_wallpaper)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh cell is inflated and its views and strings are looked up once into the holder; a
        // recycled cell reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_little_deal, parent, false);

            holder = new ViewHolder();
            holder.view = convertView.findViewById(R.id.layout_little);
            holder.ivImage = (ImageView) convertView
                    .findViewById(R.id.iv_little_deal);
            holder.ivImage.setLayoutParams(params);
            holder.tvGain = (TextView) convertView
                    .findViewById(R.id.tv_little_gain);
            holder.tvCount = (TextView) convertView
                    .findViewById(R.id.tv_little_count);

            // These resource strings are read once per inflated cell; useGain and imgUnit are
            // format patterns filled in below.
            holder.gongyi = context.getString(R.string.gong_yi_img);
            holder.imgUnit = context.getString(R.string.img_unit);
            holder.useGain = context.getString(R.string.use_gain);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Wallpaper wallpaper = getItem(position);
        // The image is requested on every bind, so a recycled cell is given the current item's
        // picture.
        imageLoader.displayImage(wallpaper.getUgPath(), holder.ivImage,
                options);

        // A valid color sets the background; without one the row has none, as when it was
        // inflated, and not a recycled row's earlier one.
        if(StringUtils.isColor(wallpaper.getColor1())){
            holder.view.setBackgroundColor(Color.parseColor(wallpaper.getColor1()));
        } else {
            holder.view.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // A money value of zero shows the fixed gongyi text; any other value is formatted into the
        // useGain pattern.
        if (wallpaper.getMoney() == 0) {
            holder.tvGain.setText(holder.gongyi);
        } else {
            holder.tvGain.setText(String.format(holder.useGain,
                    wallpaper.getMoney()));
        }
        holder.tvCount.setText(String.format(holder.imgUnit,
                wallpaper.getCount()));

        return convertView;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public Wallpaper getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * List.remove(Object) drops only the first element equal to the argument. If none matches, the
     * list is unchanged, but the view is still notified.
     */
    public void removeItems(Wallpaper object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    private static class ViewHolder {

        public View view;
        public ImageView ivImage;
        public TextView tvGain;
        public TextView tvCount;

        public String gongyi;
        public String imgUnit;
        public String useGain;

    }

}

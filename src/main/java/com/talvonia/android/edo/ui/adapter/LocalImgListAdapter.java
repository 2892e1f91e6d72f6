/*
 * Shows locally stored wallpapers as list rows and highlights the selected one with a spinning
 * icon and a running countdown. The selected id and the lock flag are read from shared preferences
 * in the constructor and again in updateStates. getView compares each row against them and, for
 * the highlighted row, records its position and a weak reference to its countdown TextView.
 * CountTimeService calls onTick on this adapter once it is registered, and onTick writes hh:mm:ss
 * into the referenced view. updateSelItem re-reads the state and then drops the row last recorded
 * as selected.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.AppContext;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalImgListAdapter extends BaseAdapter implements
        AppContext.CountTime {

    private int selImgId;
    private boolean lockState;
    /**
     * The position of the most recently bound highlighted row; it stays 0 until such a row is
     * bound.
     */
    private int selPosition;

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Animation rotateAnimation;
    /**
     * The countdown view of the highlighted row. It is held weakly so that the adapter does not
     * keep a discarded row view alive, and it is cleared when that view is rebound to another
     * item.
     */
    private WeakReference<TextView> countTimeDeliver;

    private ArrayList<Wallpaper> items = new ArrayList<Wallpaper>();

    public LocalImgListAdapter(Context context) {
        this.context = context;

        selImgId = SharePreferenceUtil.getInstance(context).getSelImgId();
        lockState = SharePreferenceUtil.getInstance(context).getLockScreen();

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_wallpaper)
                .showImageForEmptyUri(R.drawable.defalut_wallpaper)
                .showImageOnFail(R.drawable.defalut_wallpaper)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // A full turn about the view's center lasting one second, repeating forever, with a linear
        // interpolator for constant speed. This single Animation instance is shared by whichever
        // row is highlighted.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Registers for ticks as soon as the adapter is built; removeListens is the way to stop
        // them.
        CountTimeService.addListens(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_local_img, parent, false);

            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_local);
            holder.ivLabel = (ImageView) convertView.findViewById(R.id.iv_local_label);
            holder.view = convertView.findViewById(R.id.rl_local);
            holder.tvBrand = (TextView) convertView.findViewById(R.id.tv_ad_brand);
            holder.tvUseTime = (TextView) convertView
                    .findViewById(R.id.tv_use_time);
            holder.tvGain = (TextView) convertView.findViewById(R.id.tv_can_gain);
            holder.tvInDate = (TextView) convertView
                    .findViewById(R.id.tv_local_indate);
            holder.tvCountTime = (TextView) convertView
                    .findViewById(R.id.tv_local_count_time);
            holder.ivCountTime = (ImageView) convertView.findViewById(R.id.iv_count_time_img);

            holder.strNeedUse = context.getString(R.string.need_use);
            holder.strCanGain = context.getString(R.string.can_gain);
            holder.strIndate = context.getString(R.string.local_indate);

            holder.colorWhite = context.getResources().getColor(R.color.white);
            holder.colorGray = context.getResources().getColor(R.color.dack_gray);
            holder.colorRed = context.getResources().getColor(R.color.main_red);
            holder.colorGreen = context.getResources().getColor(R.color.green);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Wallpaper wallpaper = getItem(position);

        imageLoader.displayImage("file://" + wallpaper.getPath(),
                holder.ivImage, options);
        holder.tvBrand.setText(wallpaper.getAdBrand());
        holder.tvUseTime.setText(String.format(holder.strNeedUse,
                wallpaper.getUseTime()));
        holder.tvGain.setText(String.format(holder.strCanGain,
                wallpaper.getMoney()));
        // Shows the characters at indices 5 through 9 of the end time. An end time shorter than 10
        // characters throws StringIndexOutOfBoundsException, and a null one throws
        // NullPointerException.
        holder.tvInDate.setText(String.format(holder.strIndate, wallpaper
                .getEndTime().substring(5, 10)));

        // A row is highlighted only when its id matches the selected id and the lock flag is
        // false.
        if (selImgId == wallpaper.getId() && !lockState) {
            selPosition = position;
            // When several bound rows match, only the last one bound keeps the reference and the
            // position.
            countTimeDeliver = new WeakReference<TextView>(holder.tvCountTime);

            // The item's own color is used when it is valid; otherwise the primary background
            // drawable is used.
            if (StringUtils.isColor(wallpaper.getColor1())) {
                holder.view.setBackgroundColor(Color.parseColor(wallpaper.getColor1()));
                holder.ivLabel.setBackgroundColor(Color.parseColor(wallpaper.getColor1()));
            } else {
                holder.view.setBackgroundResource(R.drawable.background_primary);
                holder.ivLabel.setBackgroundResource(R.drawable.background_primary);
            }

            holder.tvBrand.setTextColor(holder.colorWhite);
            holder.tvUseTime.setTextColor(holder.colorWhite);
            holder.tvGain.setTextColor(holder.colorWhite);
            holder.tvInDate.setTextColor(holder.colorWhite);
            holder.ivCountTime.setImageResource(R.drawable.ico_zq_ing);
            // Clearing first restarts the spin on a recycled view that may already be running it.
            holder.ivCountTime.clearAnimation();
            holder.ivCountTime.startAnimation(rotateAnimation);
        } else {
            // Every property that the highlight branch sets is reset here, because a recycled row
            // may still carry the highlight.
            holder.view.setBackgroundResource(R.drawable.background_white);
            holder.ivLabel.setBackgroundResource(R.drawable.background_white);

            holder.tvBrand.setTextColor(holder.colorGreen);
            holder.tvUseTime.setTextColor(holder.colorGray);
            holder.tvGain.setTextColor(holder.colorRed);
            holder.tvInDate.setTextColor(holder.colorGray);
            holder.tvCountTime.setText("");
            holder.ivCountTime.setImageBitmap(null);
            holder.ivCountTime.clearAnimation();
            // The reference is dropped only when this recycled view is the one being counted on,
            // so another row that still shows the countdown keeps it.
            if (countTimeDeliver != null && countTimeDeliver.get() == holder.tvCountTime) {
                countTimeDeliver = null;
            }
        }

        return convertView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int hours;
        int minutes;
        int seconds;

        // Splits the remaining milliseconds into hours, minutes and seconds. For example,
        // 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2, and seconds 5,000 / 1,000 = 5,
        // which prints as 01:02:05.
        hours = (int) (millisUntilFinished / (1000 * 60 * 60));
        minutes = (int) ((millisUntilFinished - hours * (1000 * 60 * 60))
                / (1000 * 60));
        seconds = (int) ((millisUntilFinished - hours * (1000 * 60 * 60)
                - minutes * (1000 * 60)) / 1000);

        // Nothing is written when no row is highlighted or when its view has been collected.
        if (countTimeDeliver != null && countTimeDeliver.get() != null) {
            countTimeDeliver.get().setText(
                    String.format("%1$02d:%2$02d:%3$02d", hours, minutes,
                            seconds));
        }
    }

    @Override
    public void onFinish() {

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

    public void addMoreItems(List<Wallpaper> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Removes by index; an index outside the list throws.
     */
    public void removeItems(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeAllItems(){
        items.clear();
        notifyDataSetChanged();
    }

    public void addListens() {
        CountTimeService.addListens(this);
    }

    public void removeListens() {
        CountTimeService.removeListens(this);
    }

    /**
     * Re-reads the preferences without notifying, so rows change only at the next getView pass.
     */
    public void updateStates() {
        selImgId = SharePreferenceUtil.getInstance(context).getSelImgId();
        lockState = SharePreferenceUtil.getInstance(context).getLockScreen();
    }

    /**
     * Removes the row at selPosition, which was recorded by an earlier getView. If no row was ever
     * highlighted, the value is still 0 and the first row is removed.
     */
    public void updateSelItem() {
        updateStates();
        removeItems(selPosition);
    }

    private static class ViewHolder {
        ImageView ivImage;
        ImageView ivLabel;
        ImageView ivCountTime;
        View view;
        TextView tvBrand;
        TextView tvUseTime;
        TextView tvGain;
        TextView tvInDate;
        TextView tvCountTime;

        String strNeedUse;
        String strCanGain;
        String strIndate;
        int colorWhite;
        int colorGray;
        int colorRed;
        int colorGreen;
    }

}

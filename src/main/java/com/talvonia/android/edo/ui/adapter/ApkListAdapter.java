/*
 * Feeds the APK manager list from a private copy of the APK models. setData replaces that copy,
 * and getView draws each row from the model's icon, label, version, size and mchoose mark. The
 * caller flips mchoose through getData or getApk, then calls notifyDataSetChanged to redraw the
 * check images.
 */
package com.talvonia.android.edo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.ApkModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The APK files of the APK manager; each row's check image follows the APK's mchoose mark.
 */
public class ApkListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Never null. It is a copy, so later changes to the list passed to setData do not reach the
     * adapter.
     */
    private final List<ApkModel> data = new ArrayList<ApkModel>();

    public ApkListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ApkModel> list) {
        data.clear();
        // A null list just clears the rows.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The live list: changes to it show at the next notifyDataSetChanged. */
    public List<ApkModel> getData() {
        return data;
    }

    public ApkModel getApk(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getApk(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setData reorders or replaces items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Every field is set again below, so a reused row shows no stale
        // icon or check state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_apk_manage, parent, false);
        }
        ApkModel apk = getApk(position);
        ((ImageView) convertView.findViewById(R.id.iv_apk_icon)).setImageDrawable(apk.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_apk_name)).setText(apk.getName());
        // With a version, the text reads like "V1.2  3.5 MB". When the archive could not be read,
        // it is the size alone.
        String version = apk.getVersion() == null ? "" : "V" + apk.getVersion() + "  ";
        ((TextView) convertView.findViewById(R.id.tv_apk_info)).setText(version + apk.getSize());
        ((ImageView) convertView.findViewById(R.id.iv_apk_check)).setImageResource(apk.isMchoose()
                ? R.drawable.apptheme_btn_check_on_holo_light : R.drawable.apptheme_btn_check_off_holo_light);
        return convertView;
    }
}

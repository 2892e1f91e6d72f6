/*
 * Holds the shared state and lifecycle for the deal screens. onCreate opens the wallpaper DAO and
 * the prefs, reads the network type once, and builds the grab dialog with its widgets.
 * onActivityCreated lays a full-window layer over the activity's decor view. addViewToAnimLayout
 * positions children for that layer, and onDestroyView removes it. Clicked wallpapers gather in
 * countClickList, and onPause hands any gathered ones to ClickCountService and empties the list.
 */
package com.talvonia.android.edo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.ClickCountService;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the big and small deal screens: the grab dialog and its widgets, the wallpaper table,
 * the prefs, the network type sent with a grab, the layer the grabbed picture flies over, and
 * the click counts, which go to ClickCountService when the screen is left.
 */
public abstract class DealBaseFragment extends BaseFragment {

    WallpaperDao wallpaperDao;
    SharePreferenceUtil util;
    /**
     * Read once in onCreate and not updated if the connection changes while the fragment lives.
     */
    NetworkUtils.NetworkType netType;

    Dialog dialog;
    Button rubButton;
    ImageButton ibShare;
    TextView tvTitle;
    TextView tvDetail;
    TextView tvIndate;

    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    /**
     * Wallpapers clicked since the last pause. onPause sends them and then clears the list.
     */
    List<Wallpaper> countClickList = new ArrayList<>();

    ViewGroup animMaskLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperDao = DBDaoFactory.getWallpaperDao(getActivity());
        util = SharePreferenceUtil.getInstance(getActivity());
        netType = NetworkUtils.getNetworkType(getActivity());

        // Built once per fragment instance and reused for every grab. onDestroy dismisses it.
        dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_rub);
        dialog.setCanceledOnTouchOutside(true);
        rubButton = (Button) dialog.findViewById(R.id.btn_rub);
        ibShare = (ImageButton) dialog.findViewById(R.id.ib_rub_share);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_rub_title);
        tvDetail = (TextView) dialog.findViewById(R.id.tv_rub_detail);
        tvIndate = (TextView) dialog.findViewById(R.id.tv_rub_indate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A new layer is added each time the activity is created, and onDestroyView takes it away
        // again.
        super.onActivityCreated(savedInstanceState);
        // 动画层: a transparent layer over the whole window
        animMaskLayout = new LinearLayout(getActivity());
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(animMaskLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Places v at windowLocation inside animMaskLayout; the caller adds it to the layer.
     */
    View addViewToAnimLayout(View v, int[] windowLocation) {
        // LinearLayout params are used because animMaskLayout is a LinearLayout. windowLocation
        // must hold at least two ints, x then y. For {120, 300} the view gets leftMargin 120 and
        // topMargin 300, and since the layer fills the window, its top-left corner lands at that
        // window position.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = windowLocation[0];
        lp.topMargin = windowLocation[1];
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * Returns the grab button to its first state: the i_want_rub text, its selector background,
     * and clickable again.
     */
    void restoreRubButton() {
        rubButton.setText(R.string.i_want_rub);
        rubButton.setBackgroundResource(R.drawable.button_rub_selector);
        rubButton.setClickable(true);
    }

    protected abstract void count(Wallpaper wallpaper);

    @Override
    public void onPause() {
        super.onPause();
        // 提交点击统计
        if (!countClickList.isEmpty()) {
            // Reached only when at least one click was recorded. The list goes as a JSON array
            // under "count_data", with the server URL under "ser_url".
            Intent intent = new Intent(getActivity(), ClickCountService.class);
            intent.putExtra("count_data", Wallpaper.toJsonArray(countClickList));
            intent.putExtra("ser_url", getSerUrl());
            getActivity().startService(intent);
            // Cleared after sending so that the same clicks are not sent again on the next pause.
            countClickList.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent is checked because the layer may never have been added or may already have
        // been removed.
        if (animMaskLayout != null && animMaskLayout.getParent() != null) {
            ((ViewGroup) animMaskLayout.getParent()).removeView(animMaskLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so that the dialog does not stay on screen after the fragment is gone.
        dialog.dismiss();
    }
}

/*
 * Lists the wallpapers the current user can use and lets a tap make one the active selection
 * stored in SharePreferenceUtil. Once the views are injected, loadData queries the wallpaper DAO
 * on a background thread and passes the rows to initData or noData on the UI thread. A tap checks
 * the lock-screen flag and the stored selection id, then asks for confirmation in a dialog before
 * writing the new selection and starting the countdown service. String events from EventBus
 * trigger reloads or adapter state refreshes.
 */
package com.talvonia.android.edo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.ui.MarqueeTextView;
import com.talvonia.android.edo.ui.MyToastView;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.adapter.LocalImgListAdapter;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fm_local_deal)
public class LocalDealFragment extends BaseFragment{

    @ViewById(R.id.lv_local_img)
    ListView mListView;

    @ViewById(R.id.tv_local_tips)
    MarqueeTextView tvTips;

    private LocalImgListAdapter mAdapter;

    @ViewById
    View noDataContainer;

    @ViewById
    ImageView noDataView;

    public static LocalDealFragment newInstance() {
        return new LocalDealFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @AfterViews
    void initViews(){

        // The adapter is created only here, so mAdapter stays null until the views are injected;
        // onResume and onPause check for that.
        mAdapter = new LocalImgListAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        init();
    }

    /**
     * Hides the empty-state view before each load, so a reload that finds rows does not leave it
     * showing. Callers that reload must empty the adapter first, because initData appends.
     */
    void init(){
        noDataContainer.setVisibility(View.GONE);
        loadData();
    }

    /**
     * The id lets onDestroyView cancel a query that is still running when the view goes away.
     */
    @Background(id = "local_data_init")
    void loadData(){
        List<Wallpaper> list = DBDaoFactory.getWallpaperDao(getActivity())
                .findCanUse(getMobile());
        if(list.isEmpty()){
            noData();
        }else{
            initData(list);
        }
    }

    @UiThread
    void initData(List<Wallpaper> list){
        // Appends rather than replaces, so the same rows appear twice if a reload starts without
        // removeAllItems.
        mAdapter.addMoreItems(list);
        // The tip string is a format pattern filled with the row count; for example, three usable
        // wallpapers pass the argument 3.
        tvTips.setText(String.format(getString(R.string.local_deal_tips), list.size()));
    }

    @UiThread
    void noData(){
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_ad_empty);
    }

    @ItemClick(R.id.lv_local_img)
    void onItemClick(int pos) {
        final SharePreferenceUtil util = SharePreferenceUtil.getInstance(getActivity());
        // While the lock-screen flag is set, no selection change is allowed and the user only sees
        // a warning toast.
        if(util.getLockScreen()){
            UIHelper.showToast(getActivity(), getString(R.string.lock_warn));
            return;
        }
        int sel = util.getSelImgId();
        final Wallpaper wallpaper = mAdapter.getItem(pos);
        // Tapping the wallpaper that is already selected changes nothing and only shows a toast.
        if(wallpaper.getId() == sel){
            UIHelper.showToast(getActivity(), getString(R.string.getmoneying));
        }else if(wallpaper.getId() != sel && sel != -2){ //正在上锁屏
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.change_sel)
                    .setPositiveButton(R.string.change_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The lock-screen flag is held and the countdown service stopped while
                            // the selection is rewritten. The flag goes back to false and the
                            // service restarts even when setAdUsing returns false.
                            util.setLockScreen(true);
                            CountTimeService_.intent(getActivity()).stop();
                            // The use time is treated as hours and multiplied by 3,600,000, so 2
                            // becomes 7,200,000 ms. The current time is stored as a formatted
                            // string alongside the id, color and file path.
                            boolean ret = util.setAdUsing(wallpaper.getId(),
                                    wallpaper.getUseTime() * 60 * 60 * 1000L,
                                    DateUtil.ParseDateToString(new Date(System.currentTimeMillis())),
                                    wallpaper.getColor1(),
                                    wallpaper.getPath());
                            if(ret){
                                MyToastView.makeText(getActivity(),
                                        R.layout.warn_toast_dialog,
                                        getActivity().getString(R.string.set_success), true)
                                        .show();
                            }
                            util.setLockScreen(false);
                            CountTimeService_.intent(getActivity()).start();
                        }
                    })
                    .setNegativeButton(R.string.change_no, null)
                    .show();
        }else if(sel == -2){
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.sel_sure)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean ret = util.setAdUsing(wallpaper.getId(),
                                    wallpaper.getUseTime() * 60 * 60 * 1000L,
                                    DateUtil.ParseDateToString(new Date(System.currentTimeMillis())),
                                    wallpaper.getColor1(),
                                    wallpaper.getPath());
                            if(ret){
                                MyToastView.makeText(getActivity(),
                                        R.layout.warn_toast_dialog,
                                        getString(R.string.set_success), true)
                                        .show();
                                CountTimeService_.intent(getActivity()).start();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(null != mAdapter)
            mAdapter.addListens();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(null != mAdapter)
            mAdapter.removeListens();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending or running loadData; passing true also allows a running query to be
        // interrupted.
        BackgroundExecutor.cancelAll("local_data_init", true);
        mAdapter.removeAllItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * download_success and refresh_app_data reload from the database. count_time_start and
     * count_time_stop refresh the adapter states and redraw, count_time_finish updates the
     * selected item, and user_exit_login only clears the list.
     */
    public void onEvent(String msg){
        if("download_success".equals(msg)){
            // A visible placeholder means the last load gave no rows, so init can reload directly.
            // Otherwise the old rows are cleared and the states refreshed before the reload
            // appends new ones.
            if(noDataContainer.getVisibility() == View.VISIBLE){
                init();
            }else{
                mAdapter.removeAllItems();
                mAdapter.updateStates();
                init();
            }
        }else if("count_time_finish".equals(msg)){
            mAdapter.updateSelItem();
        }else if("count_time_start".equals(msg)){
            mAdapter.updateStates();
            mAdapter.notifyDataSetChanged();
        }else if("count_time_stop".equals(msg)){
            mAdapter.updateStates();
            mAdapter.notifyDataSetChanged();
        }else if("refresh_app_data".equals(msg)){
            mAdapter.removeAllItems();
            init();
        }else if("user_exit_login".equals(msg)){
            mAdapter.removeAllItems();
        }
    }
    
}

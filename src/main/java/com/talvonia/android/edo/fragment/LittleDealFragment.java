/*
 * Shows the user's wallpaper offers in a pull-to-refresh grid and reveals them ten at a time.
 * loadData queues an HTTP GET. On success the callback passes the JSON to initData, which parses
 * it off the UI thread and hands the list to init. Later pages come from loadMore when the user
 * pulls. Tapping an item fills the shared dialog and arms the rub button, which runs
 * DownLoadAsyncTask to request the item and download its image. On success the item leaves both
 * wallpaperList and the adapter. The raw JSON kept in data survives re-creation, and onDestroyView
 * nulls mAdapter, which init and onReloadData check before touching the grid.
 */
package com.talvonia.android.edo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talvonia.android.edo.AppException;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.MyToastView;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.adapter.LittleDealAdapter;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.ScreenUtils;
import com.talvonia.android.edo.util.ShareUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.io.FileUtils;
import com.talvonia.android.edo.util.io.IOUtils;
import com.squareup.okhttp.ResponseBody;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Grid of wallpapers shown ten at a time from wallpaperList. The adapter holds a prefix of that
 * list, and endIndex marks the end of the next page to reveal.
 */
@EFragment(R.layout.fm_little_deal)
public class LittleDealFragment extends DealBaseFragment {
    /**
     * The pull-to-refresh wrapper; initViews takes the inner GridView from it to attach the
     * adapter and click listener.
     */
    @ViewById(R.id.gv_little_deal)
    PullToRefreshGridView mPullRefreshGridView;
    /**
     * Null between onDestroyView and the next initViews; init and onReloadData test for that.
     */
    private LittleDealAdapter mAdapter; // 适配器
    @ViewById
    View noDataContainer;// 无数据界面容器
    @ViewById
    ImageView noDataView;// 无数据界面
    @ViewById(R.id.progressContainer) View mLoadingView;// 进度条
    @StringRes(R.string.down_loading) String downLoading;
    @StringRes(R.string.indate) String indate;
    private GridView mGridView;
    private DownLoadAsyncTask downLoadTask;
    private static final String TAG = LittleDealFragment.class.getSimpleName();
    /**
     * Read from the DAO once in onCreate and only incremented after a successful grab; the item
     * click handler refuses grabbing once it reaches 7.
     */
    private int wallpaperCount;// 数据库中的壁纸数量
    /**
     * Either the server's JSON or, after a refused grab, JSON rebuilt from wallpaperList; saved
     * under "little_data" so a re-created fragment parses it instead of fetching again.
     */
    private String data;// 保存数据
    /**
     * End index of the page most recently shown. It starts at 10, grows by 10 per full page and
     * drops by one when a grabbed item leaves the list, so subList(endIndex - 10, endIndex) keeps lining up with
     * what the adapter already holds.
     */
    private int endIndex = 10; // 第一次加载的条数
    /**
     * Every parsed wallpaper; the adapter holds only the part revealed so far.
     */
    private ArrayList<Wallpaper> wallpaperList = new ArrayList<>();

    public static LittleDealFragment newInstance() {
        return new LittleDealFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, data stays null, and initViews goes to the
        // network.
        if (savedInstanceState != null) {
            data = savedInstanceState.getString("little_data");
        }
        wallpaperCount = wallpaperDao.getCount(getMobile());
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void initViews() {
        mAdapter = new LittleDealAdapter(getActivity());
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(itemClickListener);
        // The pull gesture loads the next page rather than refreshing from the server.
        mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多...");
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // 更新显示的label
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadMore();// 加载下一页
            }
        });
        // Asks for a refresh only while wallpaperList holds items the adapter has not received, so
        // reaching the true end of the list does nothing.
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                //上滑刷新数据
                if (wallpaperList.size() > mAdapter.getCount()) {
                    mPullRefreshGridView.setRefreshing();
                }
            }
        });
        //数据空判断
        if (StringUtils.isEmpty(data)) {
            // No saved JSON, so fetch it from the server.
            loadData();
        } else {
            // Reuses the saved JSON without a network call.
            initData(data);
        }
    }

    /**
     * Parsing runs off the UI thread under the id "little_data_init" so onDestroyView can cancel
     * it. init appends the results to wallpaperList on the UI thread, not replacing it.
     */
    @Background(id = "little_data_init")
    void initData(String result) {
        // Parsing needs the DAO and the current mobile, passed through to
        // Wallpaper.parseJsonArray.
        ArrayList<Wallpaper> wallpapers = Wallpaper.parseJsonArray(wallpaperDao, getMobile(), result);
        init(result, wallpapers);
    }

    /**
     * Shows the first page: ten items if at least endIndex exist, else everything. data is kept only when
     * something is shown, so an empty result is never saved.
     */
    @UiThread
    void init(String result, ArrayList<Wallpaper> wallpapers) {
        if (mAdapter == null) { // the view was destroyed while parsing
            return;
        }
        // Appends, so this expects wallpaperList to be empty for a fresh load; onReloadData and
        // onDestroyView clear it first.
        wallpaperList.addAll(wallpapers);
        // With exactly endIndex items the full page is added and endIndex still advances to 20. A later loadMore
        // then finds size equal to the adapter count and adds nothing.
        if (wallpaperList.size() >= endIndex) {
            mAdapter.addMoreItems(wallpaperList.subList(0, endIndex));
            endIndex += 10;
        } else {
            // Fewer items than a full page: the whole list is shown and endIndex is left alone.
            mAdapter.addMoreItems(wallpaperList);
        }
        // An empty parse shows the empty-bin image and leaves data unset.
        if (mAdapter.getCount() == 0) {
            noData();
        } else {
            data = result;
        }
    }

    //加载数据
    private void loadData() {
        // The fragment is passed as owner so onDestroyView can cancel this request with
        // cancelAll(this); callback gets the start, success and failure events.
        TaskQueue.getDefault().add(getCallable(), callback, this);
    }

    /* GridView上拉加载更多*/
    private void loadMore() {
        int size = wallpaperList.size();
        // Does nothing once every item is in the adapter.
        if (size > mAdapter.getCount()) {
            if (size >= endIndex) {
                // For example, with 25 items and endIndex = 20, this adds items 10 to 19 and endIndex becomes
                // 30. The next call adds items 20 to 24.
                mAdapter.addMoreItems(wallpaperList.subList(endIndex - 10, endIndex));
                endIndex += 10;
            } else {
                // Partial page: with 25 items and endIndex 30 this adds items 20 to 24, endIndex
                // stays 30, and later calls find nothing left.
                mAdapter.addMoreItems(wallpaperList.subList(endIndex - 10, size));
            }
        }
        // Called on every path, even when nothing was added, so the refresh indicator always
        // stops.
        mPullRefreshGridView.onRefreshComplete(); // 更新完成调用
    }

    /**
     * Drives the loading and empty views around the network fetch started by loadData.
     */
    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override
        public void onTaskStarted(String tag, Bundle extras) {
            mLoadingView.setVisibility(View.VISIBLE);
            noDataContainer.setVisibility(View.GONE);
        }

        @Override
        public void onTaskSuccess(String result, Bundle extras) {
            mLoadingView.setVisibility(View.GONE);
            // Parsing continues in initData; the spinner is hidden before the list appears.
            initData(result);
        }

        @Override
        public void onTaskFailure(Throwable e, Bundle extras) {
            mLoadingView.setVisibility(View.GONE);
            noDataContainer.setVisibility(View.VISIBLE);
            // Chooses the failure image: load error when UIHelper.checkNetWork reports true,
            // network error otherwise.
            if (UIHelper.checkNetWork(getActivity())) {
                noDataView.setImageResource(R.drawable.icon_load_error);
            }else {
                noDataView.setImageResource(R.drawable.icon_net_error);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // data may be null here, so a later restore will fetch again.
        outState.putString("little_data", data);
    }

    private Callable<String> getCallable() {
        return new TaskCallable<String>(TAG) {

            @Override
            public String call() throws Exception {
                // The current mobile is the only query parameter; the string AppClient.get returns
                // becomes onTaskSuccess's result.
                String url = getSerUrl() + "/api/ads/getsblist.ashx?mobile=" + getMobile();
                return AppClient.get(url);
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a parse still running for initData; if it already posted to init, the mAdapter
        // null check there stops it.
        BackgroundExecutor.cancelAll("little_data_init", true);
        TaskQueue.getDefault().cancelAll(this);
        wallpaperList.clear();
        // The adapter is emptied before being dropped; mAdapter set to null is the flag init and
        // onReloadData read.
        mAdapter.removeAllItems();
        mAdapter = null;
        // Cancelling a running AsyncTask means onPostExecute is not called, so it cannot touch the
        // grid after the view is gone.
        if (downLoadTask != null && !downLoadTask.isCancelled()) {
            downLoadTask.cancel(true);
        }
        downLoadTask = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册
        EventBus.getDefault().unregister(this);
        // Repeats the cancel in case a task was started after onDestroyView.
        if (downLoadTask != null && !downLoadTask.isCancelled()) {
            downLoadTask.cancel(true);
        }
        downLoadTask = null;
    }

    /**
     * 下载完成时添加动画
     */

    private void setAnim(View v, int[] startLocation) {
        //被添加的视图
        final View newView = addViewToAnimLayout(v, startLocation);
        // Clears any earlier flying copy so only one animates at a time.
        animMaskLayout.removeAllViews();
        animMaskLayout.addView(newView);
        //三个动画对象
        Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(2000);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setFillAfter(true);
        //屏幕的宽度*0.97
        final int[] tarLocation = new int[]{ScreenUtils.screenWidth_97(getActivity()), 50};
        // For a start of (100, 400) and a target x of 1047, the copy moves 947 right and 350 up.
        final int deltaPointX = tarLocation[0] - startLocation[0];
        final int deltaPointY = tarLocation[1] - startLocation[1];
        Animation mTranslateAnimation = new TranslateAnimation(0, deltaPointX, 0, deltaPointY);
        mTranslateAnimation.setDuration(2000);
        mTranslateAnimation.setRepeatCount(0);
        mTranslateAnimation.setFillAfter(true);
        // false lets each child keep its own interpolator.
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.setFillAfter(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);
        // The listener sits on the translation; both parts last 2000 ms, so its end marks the end
        // of the set, and the copy is hidden and removed.
        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                newView.setVisibility(View.GONE);
                animMaskLayout.removeAllViews();
            }
        });
        newView.startAnimation(mAnimationSet);
    }

    @Click(R.id.noDataContainer)
    void onReloadData() {
        // Back to the first page so init reveals items 0 to 9 again.
        endIndex = 10;
        wallpaperList.clear();
        if (mAdapter == null) { // the view is gone: its next creation loads afresh
            data = null;
            return;
        }
        mAdapter.removeAllItems();
        // The reload goes through callback, which shows the spinner and hides the empty view.
        loadData();
    }

    //没有数据
    private void noData() {
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_rub_empty);
    }

    //检查数据是否为空
    private void checkData() {
        // Run after each removal; once the grid is empty the empty image shows and data is
        // cleared, so a re-created view fetches instead of restoring an empty list.
        if (0 >= mAdapter.getCount()) {
            noData();
            data = null;
        }
    }

    /*自定义下载请求*/
    private final class DownLoadAsyncTask extends AsyncTask<Object, Integer, String> {
        /**
         * wallpaper and flag are filled in doInBackground from its params and read in
         * onPostExecute.
         */
        private Wallpaper wallpaper;
        private int flag;
        private AdapterView<?> mParent;
        private View mView;

        private DownLoadAsyncTask(AdapterView<?> parent, View view) {
            mParent = parent;
            mView = view;
        }

        /**
         * Returns "" when the request fails or the reply is neither "0" nor "-1", "-1" as passed
         * through from the server, "0" when the file cannot be opened, or the local image path
         * after a download.
         */
        @Override
        protected String doInBackground(Object... params) {
            // 得到图片的路径或服务器提示
            wallpaper = (Wallpaper) params[0];
            flag = (Integer) params[1];
            HashMap<String, Object> map = new HashMap<>();
            map.put("adid", wallpaper.getId());
            map.put("mobile", wallpaper.getPhone());
            map.put("nettype", netType);
            String url = getSerUrl() + "/api/ads/qiangsb.ashx";
            String result;
            try {
                result = AppClient.post(url, map);
            } catch (AppException e) {
                e.printStackTrace();
                return "";
            }
            String imgPath;
            if ("0".equals(result)) {//有库存
                ResponseBody body = null;
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                try {
                    // The image is saved in the app's image directory under the file name taken
                    // from the remote path.
                    imgPath = AndroidUtils.getImageDirPath() + File.separator + FileUtils.getFileName(wallpaper.getPath());
                    body = AppClient.downLoadFile(wallpaper.getPath());
                    long full_size = body.contentLength();
                    input = new BufferedInputStream(body.byteStream());
                    output = new BufferedOutputStream(new FileOutputStream(imgPath));
                    // 4 KB read buffer; this local data hides the fragment's field of the same
                    // name.
                    byte data[] = new byte[1024 * 4];
                    long total = 0;
                    int count;
                    int lastRate = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                        // If the server sends no length, contentLength is -1 or 0 and no rate is
                        // shown. The check rate <= 100 keeps over-long bodies from reporting past
                        // 100%.
                        int rate = full_size > 0 ? (int) (total * 100 / full_size) : 0;
                        if (rate != lastRate && rate <= 100) {
                            lastRate = rate;
                            this.publishProgress(rate);
                        }
                    }
                    // Flushes before the finally block closes the streams; a failure here counts
                    // like any other download error.
                    output.flush();
                } catch (Exception e) {
                    // A FileNotFoundException, typically from opening the output file, is reported
                    // as "0"; any other failure becomes "", the generic server-error case.
                    if (e instanceof FileNotFoundException) {
                        imgPath = "0";
                    } else {
                        imgPath = "";
                    }
                } finally {
                    IOUtils.closeQuietly(body);
                    IOUtils.closeQuietly(output);
                    IOUtils.closeQuietly(input);
                }
            } else if ("-1".equals(result)) {
                imgPath = "-1";
            } else {
                imgPath = "";
            }
            return imgPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled and relabelled until restoreRubButton runs in
            // onPostExecute.
            rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
            rubButton.setClickable(false);
            rubButton.setText("正在疯狂拼杀...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // downLoadTask is this task; clearing it lets the next tap start a new one, since the
            // click handler starts one only when it is null.
            if (downLoadTask != null && !downLoadTask.isCancelled()) {
                downLoadTask.cancel(true);
            }
            downLoadTask = null;
            restoreRubButton();
            // On "" the dialog stays open and only a toast is shown.
            if ("".equals(result)) {
                UIHelper.showToast(getActivity(), getString(R.string.server_alexander));
            } else {
                dialog.dismiss();
                if ("-1".equals(result)) {//抢单失败
                    // Refused item: removed from list and adapter, endIndex drops by one to keep
                    // pages aligned, and data is rebuilt so a restore won't bring it back.
                    wallpaperList.remove(wallpaper);
                    mAdapter.removeItems(wallpaper);
                    endIndex--;
                    data = Wallpaper.toJsonArray(wallpaperList);
                    checkData();
                    UIHelper.showToast(getActivity(), getActivity().getString(R.string.can_not_rub));
                } else if ("0".equals(result)) {//保存失败
                    UIHelper.showToast(getActivity(), getActivity().getString(R.string.cannot_stored));
                } else {
                    // Only a result containing this text is taken as a downloaded path; anything
                    // else gets the server-error toast.
                    if (result.contains("crazylockscreen")) {
                        wallpaper.setPath(result);
                        wallpaper.setFlag(0);
                        //从未设置过锁屏时，直接设为锁屏壁纸
                        if (flag == 0) {
                            // useTime is in hours and is converted to milliseconds, so 24 gives
                            // 86,400,000.
                            boolean success = util.setAdUsing(wallpaper.getId(), wallpaper.getUseTime() * 60 * 60 * 1000L, DateUtil.ParseDateToString(new Date(System.currentTimeMillis())), wallpaper.getColor1(), wallpaper.getPath());
                            if (success) {
                                MyToastView.makeText(getActivity(), R.layout.warn_toast_dialog, getActivity().getString(R.string.set_success), true).show();
                                // 开启计时服务
                                CountTimeService_.intent(getActivity()).start();
                            }
                        }
                        // The saved item counts toward the limit of 7 checked on item click.
                        wallpaperDao.save(wallpaper);
                        wallpaperCount += 1;
                        // 下载成功后发送事件
                        EventBus.getDefault().post("download_success");
                        int[] startLocation = new int[2];// 一个整型数组，用来存储条目视图在窗口的X、Y坐标
                        // The location is read before the view leaves the layout, because setAnim
                        // starts the flying copy there.
                        mView.getLocationInWindow(startLocation);// 获取条目视图在窗口的X、Y坐标（这也是动画开始的坐标）
                        mParent.removeViewInLayout(mView);
                        wallpaperList.remove(wallpaper);
                        mAdapter.removeItems(wallpaper);
                        endIndex--;
                        // 设置动画
                        setAnim(mView, startLocation);
                        checkData();
                    } else {
                        UIHelper.showToast(getActivity(), getString(R.string.server_alexander));
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows the percentage from publishProgress, such as "42%", in the down_loading text.
            rubButton.setText(String.format(downLoading, values[0] + "%"));
            rubButton.setClickable(false);
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
            // The adapter's position maps to the item; the phone set next is read by the login
            // check and sent with the grab request.
            final Wallpaper wallpaper = mAdapter.getItem(position);
            // 设置手机号
            wallpaper.setPhone(getMobile());
            /** 统计*/
            count(wallpaper);
            // The dialog and its views are shared by all items, so the listeners are replaced on
            // each tap to capture this wallpaper.
            ibShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareToWeChatCircle(getActivity(), mController, null, null, null,
                            new UMImage(getActivity(), wallpaper.getPath()), null);
                }
            });
            tvTitle.setText(wallpaper.getAdBrand());
            tvDetail.setText(wallpaper.getAdDetail());
            // Takes characters 5 and 6, then 8 and 9, of endTime, so endTime must be at least ten
            // characters or substring throws.
            tvIndate.setText(String.format(indate,wallpaper.getEndTime().substring(5, 7),
                    wallpaper.getEndTime().substring(8, 10)));
            // 数据库7个不能在点击抢单
            if (wallpaperCount >= 7) {
                rubButton.setText(R.string.rub_warn);
                rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
                rubButton.setClickable(false);
                // At the limit the dialog still opens, but with the button disabled and no click
                // listener set.
                dialog.show();
            } else {
                dialog.show();
                rubButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 是否登陆
                        if (StringUtils.isEmpty(wallpaper.getPhone())) {
                            dialog.dismiss();
                            UIHelper.showToast(getActivity(), "请先注册或登录才能使用哦~");
                            openDrawer();
                        } else {
                            // No download starts unless UIHelper.checkSDCard passes.
                            if (UIHelper.checkSDCard(getActivity())) {//判断SD卡是否已挂载
                                // Only one download runs at a time; taps while one is running are
                                // ignored.
                                if (downLoadTask == null) {
                                    downLoadTask = new DownLoadAsyncTask(parent, view);
                                    // Flag 0 means no lock screen was ever set, and onPostExecute
                                    // then applies the wallpaper directly.
                                    if (util.getSelImgId() == -2 && !util.getLockScreen()) {//从未设置过锁屏
                                        downLoadTask.execute(wallpaper, 0);
                                    } else {
                                        downLoadTask.execute(wallpaper, 1);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void count(Wallpaper wallpaper) {
        // Click counts are kept on the Wallpaper objects in countClickList. The match depends on
        // Wallpaper.equals.
        if (countClickList.contains(wallpaper)) {
            wallpaper.setClkCount(wallpaper.getClkCount() + 1);
        } else {
            wallpaper.setClkCount(1);
            countClickList.add(wallpaper);
        }
    }

    //收到刷新事件后重新加载数据
    @SuppressWarnings("unused")
    public void onEvent(String event) {
        // Other strings posted on the bus, such as "download_success" from this class, are ignored
        // here.
        if ("refresh_app_data".equals(event)) {
            onReloadData();
        }
    }
}

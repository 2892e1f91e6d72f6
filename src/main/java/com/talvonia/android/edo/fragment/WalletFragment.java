/*
 * Shows the user's wallet figures: counts are read from the local user database on a background
 * thread, and the wealth total is counted up on screen by a timer ticking every 50 ms. Server
 * requests go through TaskQueue with an "index" extra: 0 fetches a message text for the marquee,
 * and 1 fetches fresh user info that is saved to preferences and the database and then displayed.
 * EventBus string events decide which of these reloads runs. Both background methods share one id,
 * so onDestroyView can cancel them together with the timer and queued requests.
 */
package com.talvonia.android.edo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.CommonWebActivity;
import com.talvonia.android.edo.activity.InComeDetailActivity_;
import com.talvonia.android.edo.activity.MyCornucopiaActivity_;
import com.talvonia.android.edo.activity.RichListActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.image.BitmapUtils;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.MarqueeTextView;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fm_my_wallet)
public class WalletFragment extends BaseFragment {
    private static final String TAG = WalletFragment.class.getSimpleName();
    @ViewById(R.id.all_money) TextView allMoney;
    @ViewById(R.id.money_unit) TextView moneyUnit;
    @ViewById(R.id.my_cornucopia_num) TextView cornucopias;
    @ViewById(R.id.rich_list) TextView richList;
    @ViewById(R.id.total_gain) TextView totalGain;
    @ViewById(R.id.app_message) MarqueeTextView tvMessage;
    @ViewById(R.id.home_img) ImageView homeImg;
    @ViewById(R.id.my_wallet_Layout) View mLayout;
    @ViewById(R.id.new_app_msg_push_img) ImageView newMessage;
    /**
     * Counts the wealth figure up; it is replaced on every initData and cleared by message 1 or
     * onDestroyView.
     */
    private CountDownTimer mTimer;
    private SoundPool soundPool; // released in onDestroy
    /**
     * Message 1 is sent by the timer once the final figure is shown and stops that timer; the null
     * check covers a timer already cleared by onDestroyView.
     */
    private final Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 1 && mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    };

    public static WalletFragment newInstance() {
        return new WalletFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A coin sample plays as soon as it finishes loading, once per fragment creation, and only
        // when the voice preference is on.
        if (SharePreferenceUtil.getInstance(getActivity()).getVoice()) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            soundPool.load(getActivity(), R.raw.coins, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 20, 20, 1, 0, 1);
                }
            });
        }
    }

    /**
     * The header image is sized as a square matching the screen width, and the numeric views share
     * one font from the assets.
     */
    @AfterViews void initViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        homeImg.setImageBitmap(BitmapUtils.readBitMap(getActivity(), R.drawable.home_info_bg));
        homeImg.setLayoutParams(imgParams);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/impact.ttf");
        allMoney.setTypeface(typeface);
        moneyUnit.setTypeface(typeface);
        cornucopias.setTypeface(typeface);
        richList.setTypeface(typeface);
        totalGain.setTypeface(typeface);
        setBackground();
        loadData();
        // The message request is only made when a mobile is stored.
        if (StringUtils.isNotEmpty(getMobile())) {
            TaskQueue.getDefault().addSerially(
                    getCallable(getSerUrl() + "/api/user/getusermsg.ashx", 0), callback, this);
        }
    }

    /**
     * The preference value picks a drawable named my_wallet_bg_ followed by that number, looked up
     * by name in this package.
     */
    private void setBackground() {
        int bgid = SharePreferenceUtil.getInstance(getActivity()).getWalletBg();
        int drawable_id = getResources().getIdentifier(
                getActivity().getPackageName() + ":drawable/my_wallet_bg_" + bgid, null, null);
        Bitmap bitmap = BitmapUtils.readBitMap(getActivity(), drawable_id);
        mLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Reads the user row for the stored mobile; it shares the "wallet_data_init" id with
     * saveUserInfo.
     */
    @Background(id = "wallet_data_init") void loadData() {
        UserInfo userInfo = DBDaoFactory.getUserDao(getActivity()).findUserInfo(getMobile());
        initData(userInfo);
    }

    @UiThread void initData(final UserInfo userInfo) {
        cornucopias.setText(String.valueOf(userInfo.getUnlockNum()));
        richList.setText(String.valueOf(userInfo.getRanking()));
        totalGain.setText(String.valueOf(userInfo.getTotal()));
        // Step added on each tick, chosen from the wealth band.
        final int count = count(userInfo.getWealth());
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeMessages(1); // an old timer's finish must not stop the new one
        // The duration is the current epoch time in milliseconds, so the timer does not run out on
        // its own; it ends through message 1, a later initData or onDestroyView.
        mTimer = new CountDownTimer(System.currentTimeMillis(), 50) {
            private int current;
            @Override
            public void onTick(long millisUntilFinished) {
                current += count;
                // Stops as soon as the remaining gap is at most one step; e.g. wealth 500 uses
                // step 23 and shows 23, 46 and so on up to 460, then at 483 the gap is 17 and 500
                // is shown. With wealth 0 the first tick shows 0 and stops.
                if (userInfo.getWealth() - current <= count) {
                    allMoney.setText(String.valueOf(userInfo.getWealth()));
                    handler.sendEmptyMessage(1);
                } else {
                    allMoney.setText(String.valueOf(current));
                }
            }

            @Override
            public void onFinish() {
            }
        };
        mTimer.start();
    }

    /**
     * Larger totals take larger steps, so they need fewer ticks than a step of 3 would; for
     * example 65 gives 3, 500 gives 23, 1000 gives 33 and anything from 6121 up gives 303.
     */
    private int count(int wealth) {
        return wealth < 66 ? 3 : wealth < 404 ? 13 : wealth < 714 ? 23 : wealth < 1321 ? 33
                : wealth < 1721 ? 43 : wealth < 2921 ? 73 : wealth < 4121 ? 103 : wealth < 6121 ? 153 : 303;
    }

    /**
     * Only a reply that is JSON and parses to a user is saved to preferences and the database and
     * then shown; anything else is ignored.
     */
    @Background(id = "wallet_data_init") void saveUserInfo(String result) {
        if (StringUtils.isJson(result)) {
            UserInfo userInfo = UserInfo.parseJson(result);
            if (userInfo != null) {
                SharePreferenceUtil.getInstance(getActivity()).saveUserInfo(result);
                DBDaoFactory.getUserDao(getActivity()).updateInfo(userInfo);
                initData(userInfo);
            }
        }
    }

    private final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override public void onTaskSuccess(String result, Bundle extras) {
            // A missing extra yields -1 and matches neither branch.
            int flag = extras.getInt("index", -1);
            if (flag == 0) {
                tvMessage.setText(result);
            } else if (flag == 1) {
                saveUserInfo(result);
            }
        }
    };

    /**
     * Posts the stored mobile and password to the given endpoint and tags the request with the
     * flag that the callback reads back.
     */
    private Callable<String> getCallable(final String url, int flag) {
        return new TaskCallable<String>(TAG) {
            @Override public String call() throws Exception {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile", getMobile());
                params.put("pwd", User.getPwd(getActivity()));
                return AppClient.post(url, params);
            }
        }.putExtra("index", flag);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancels the database read or save, the counting timer and queued requests, all of which
     * write to views that are going away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BackgroundExecutor.cancelAll("wallet_data_init", true);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        TaskQueue.getDefault().cancelAll(this);
    }

    /**
     * The release pairs with the SoundPool created in onCreate when the voice preference was on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Click(R.id.my_cornucopia_layout) void clickMyCornucopia() {
        MyCornucopiaActivity_.intent(this).myMobile(getMobile()).start();
    }

    @Click(R.id.rich_list_Layout) void clickRichList() {
        RichListActivity_.intent(this).myMobile(getMobile()).myUrl(getSerUrl()).start();
    }

    @Click(R.id.income_detail_layout) void clickTotalGain() {
        InComeDetailActivity_.intent(this).myMobile(getMobile()).start();
    }

    /**
     * Hides the new-message indicator and opens the message page in a web activity, with the user
     * id as a query parameter.
     */
    @Click(R.id.app_msg_push) void clickMessage() {
        newMessage.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        intent.putExtra("common_url",
                "http://www.app-server.example:8088/webusermsg/getusermsg?uid=" + getUid());
        startActivity(intent);
    }

    /**
     * Delivered on the main thread. "refresh_app_data" refetches the message and rereads the
     * database; "change_user_info" and "coins_has_changed" only reread it; "duiba_has_changed" and
     * "add_coins_success" call the login endpoint with flag 1 to fetch and store fresh user info.
     */
    public void onEventMainThread(String event) {
        if ("refresh_app_data".equals(event)) {
            TaskQueue.getDefault().addSerially(
                    getCallable(getSerUrl() + "/api/user/getusermsg.ashx", 0), callback, this);
            loadData();
        } else if ("change_user_info".equals(event)) {
            loadData();
        } else if ("coins_has_changed".equals(event)) {
            loadData();
        } else if ("duiba_has_changed".equals(event) || "add_coins_success".equals(event)) {
            TaskQueue.getDefault().addSerially(
                    getCallable(getSerUrl() + "/api/user/login.ashx", 1), callback, this);
        }
        // Checked separately from the chain above; "user_exit_login" shows a newly constructed
        // UserInfo in place of the old figures.
        if ("change_wallet_bg".equals(event)) {
            setBackground();
        } else if ("user_exit_login".equals(event)) {
            initData(new UserInfo());
        }
    }

}

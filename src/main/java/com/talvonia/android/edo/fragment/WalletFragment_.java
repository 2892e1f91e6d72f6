/*
 * Extends WalletFragment with layout inflation, view binding, click wiring and thread routing.
 * onCreate registers this instance on its own OnViewChangedNotifier, and onViewCreated fires it.
 * onViewChanged then binds the balance, count, list and message fields, attaches four layout
 * clicks to the base handlers, and calls initViews. loadData and saveUserInfo run on
 * BackgroundExecutor workers under one shared id, and initData is posted to the main thread, so a
 * worker can hand a UserInfo to the UI through it.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.ui.MarqueeTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fm_my_wallet, binds views and clicks, and moves work onto the background and UI threads.
 */
public final class WalletFragment_ extends WalletFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view kept for findViewById; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper; runnables posted to it run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current for the registration and for super.onCreate, then
        // restores the previous one so the swap stays local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is used if it provides one; fm_my_wallet is inflated only on null
        // and is not attached, because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fm_my_wallet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Reset before super, so lookups during and after teardown return null.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged against this fragment now that contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        allMoney = ((TextView) hasViews.findViewById(R.id.all_money));
        moneyUnit = ((TextView) hasViews.findViewById(R.id.money_unit));
        cornucopias = ((TextView) hasViews.findViewById(R.id.my_cornucopia_num));
        richList = ((TextView) hasViews.findViewById(R.id.rich_list));
        totalGain = ((TextView) hasViews.findViewById(R.id.total_gain));
        tvMessage = ((MarqueeTextView) hasViews.findViewById(R.id.app_message));
        homeImg = ((ImageView) hasViews.findViewById(R.id.home_img));
        // Kept as a plain View, unlike the typed fields above, so no cast is applied.
        mLayout = hasViews.findViewById(R.id.my_wallet_Layout);
        newMessage = ((ImageView) hasViews.findViewById(R.id.new_app_msg_push_img));
        {
            // Each click target is looked up in its own block and skipped when its id is not in
            // the layout.
            View view = hasViews.findViewById(R.id.my_cornucopia_layout);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalletFragment_.this.clickMyCornucopia();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rich_list_Layout);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalletFragment_.this.clickRichList();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.income_detail_layout);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalletFragment_.this.clickTotalGain();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.app_msg_push);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalletFragment_.this.clickMessage();
                    }
                });
            }
        }
        initViews();
    }

    @Override
    void initData(final UserInfo userInfo) {
        // Always posted, so initData runs later on the UI thread even when it is called from the
        // main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WalletFragment_.super.initData(userInfo);
            }
        });
    }

    @Override
    void loadData() {
        // Shares the id wallet_data_init with saveUserInfo, so a cancel by that id reaches either
        // task.
        BackgroundExecutor.execute(new Task("wallet_data_init", 0, "") {
            @Override
            public void execute() {
                WalletFragment_.super.loadData();
            }
        });
    }

    @Override
    void saveUserInfo(final String result) {
        // Runs the base method on a worker thread with no delay; result is captured as a final for
        // the task.
        BackgroundExecutor.execute(new Task("wallet_data_init", 0, "") {
            @Override
            public void execute() {
                WalletFragment_.super.saveUserInfo(result);
            }
        });
    }
}

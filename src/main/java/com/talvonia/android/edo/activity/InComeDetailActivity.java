/*
 * Shows a user's income breakdown and animates the total counting up. After the views are
 * injected, loadData reads a UserInfo from the local database on a background thread, keyed by the
 * mobile extra. It then hands the UserInfo to initData on the UI thread, which fills the text
 * views and starts MyCount. Each income row opens InComeDetailWeb with a detail URL ending in the
 * uid read in onCreate. The counter is stopped through a handler message once it reaches the
 * total, or in onDestroy.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_income_detail)
public class InComeDetailActivity extends SwipeBackBaseActivity {

    /**
     * Used only as the key for the findInCome lookup.
     */
    @Extra("my_mobile_")
    String myMobile;

    @ViewById(R.id.tv_leiji_gain) TextView tvTotal;
    @ViewById(R.id.tv_make_money) TextView tvMakemoney;
    @ViewById(R.id.tv_extra_gain) TextView tvExtraGain;
    @ViewById(R.id.tv_discover) TextView tvDiscover;
    @ViewById(R.id.tv_expenditure) TextView tvExpenditure;
    @ViewById(R.id.tv_other) TextView tvOther;

    /**
     * Read in onCreate and appended to every detail URL in the click handlers below.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.income_txt);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_second_blue));

        uid = User.getUid(this);
    }

    @AfterViews
    void initViews() {

        loadData();
    }

    @Background
    void loadData(){
        // Runs on a background thread because of @Background, so the database read stays off the
        // UI thread. The result goes straight to initData.
        final UserInfo userInfo = DBDaoFactory.getUserDao(this).findInCome(myMobile);
        initData(userInfo);
    }

    @UiThread
    void initData(final UserInfo userInfo){
        tvMakemoney.setText(String.valueOf(userInfo.getWmoney()));
        tvExtraGain.setText(String.valueOf(userInfo.getPmoney()));
        tvDiscover.setText(String.valueOf(userInfo.getAmoney()));
        tvOther.setText(String.valueOf(userInfo.getOmoney()));
        tvExpenditure.setText(String.valueOf(userInfo.getRecord()));
        // The duration is System.currentTimeMillis(), which is far longer than any count needs.
        // The timer therefore keeps ticking every 50 ms until onTick reaches the total and the
        // handler cancels it. The step size comes from count(); for example, a total of 500 gets a
        // step of 13.
        myCount = new MyCount(System.currentTimeMillis(), 50, userInfo.getTotal(), count( userInfo.getTotal()));
        myCount.start();
    }

    @Click(R.id.ll_make_money)
    void onMakemoneyClick(){
        Intent it = new Intent(InComeDetailActivity.this, InComeDetailWeb.class);
        // Every row handler follows this pattern, differing only in the URL path, which always
        // ends with the uid.
        it.putExtra("income_detail_url", "http://www.income.example:8088/adlog/detail?uid=" + uid);
        startActivity(it);
    }

    @Click(R.id.ll_extra_gain)
    void onExtraGainClick(){
        Intent it = new Intent(InComeDetailActivity.this, InComeDetailWeb.class);
        it.putExtra("income_detail_url", "http://www.income.example:8088/tasklog/tasklog?uid=" + uid);
        startActivity(it);
    }

    @Click(R.id.ll_discover)
    void onDiscoverClick(){
        Intent it = new Intent(InComeDetailActivity.this, InComeDetailWeb.class);
        it.putExtra("income_detail_url", "http://www.income.example:8088/blogshow/sharelogindex?uid=" + uid);
        startActivity(it);
    }

    @Click(R.id.ll_other)
    void onOtherClick(){
        Intent it = new Intent(InComeDetailActivity.this, InComeDetailWeb.class);
        it.putExtra("income_detail_url", "http://www.income.example:8088/adlog/bribes?uid=" + uid);
        startActivity(it);
    }

    @Click(R.id.ll_expenditure)
    void onExpenditureClick(){
        Intent it = new Intent(InComeDetailActivity.this, InComeDetailWeb.class);
        it.putExtra("income_detail_url", "http://www.income.example:8088/change/exmoneylog?uid=" + uid);
        startActivity(it);
    }

    // Counts the total up in steps; the handler stops it once the total is reached
    private final class MyCount extends CountDownTimer {

        /**
         * The value the animation ends on.
         */
        int totalMoney;
        /**
         * How much is added on each tick.
         */
        int count;
        /**
         * The value shown so far, before the current tick's step is added.
         */
        int current = 0;

        public MyCount(long millisInFuture, long countDownInterval, int totalMoney, int count) {
            super(millisInFuture, countDownInterval);
            this.totalMoney = totalMoney;
            this.count = count;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example with total 500 and step 13: the display goes 13, 26, …, 481. At 494 the
            // remainder is 6, which is within one step, so 500 is shown and message 1 is sent. A
            // total no larger than the step shows the full total on the first tick.
            current += count;
            if((totalMoney - current) <= count){
                tvTotal.setText(String.valueOf(totalMoney));
                // The timer is stopped by posting message 1, not by cancelling inside onTick.
                handler.sendEmptyMessage(1);
            }
            else {
                tvTotal.setText(String.valueOf(current));
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Handler's no-argument constructor binds to the creating thread's looper. Here that is the
     * main thread that builds the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The null check covers the case where onDestroy has already cancelled and cleared the
            // timer.
            if (msg.what == 1 && myCount != null) {
                myCount.cancel();
                myCount = null;
            }
        }
    };

    private MyCount myCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from writing to tvTotal after the activity is destroyed.
        if(myCount != null){
            myCount.cancel();
            myCount = null;
        }
    }

    /**
     * Picks a step so that a total near the top of each band takes about 40 ticks. For example,
     * 120/3, 520/13 and 6120/153 each give 40 ticks, about 2 seconds at 50 ms per tick. Totals of
     * 6121 or more all use a step of 303, so bigger totals take longer.
     */
    private int count(int total){

        if(total < 121)return 3;
        if(total < 521)return 13;
        if(total < 921)return 23;
        if(total < 1321)return 33;
        if(total < 1721)return 43;
        if(total < 2121)return 53;
        if(total < 2521)return 63;
        if(total < 2921)return 73;
        if(total < 4121)return 103;
        if(total < 6121)return 153;
        return 303;
    }


}

/*
 * Shows a ranking list. The user's own rank row is read from the local user DAO on a background
 * thread and written to the header views on the UI thread. Only after that is the network request
 * for the list queued. The reply is parsed into RichList items and given to RichListAdapter along
 * with the user's rank read back from tvRank. The callback switches between the loading and empty
 * views, and the reload button queues the same request again.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.RichList;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.adapter.RichListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * 排行榜界面
 */
@EActivity(R.layout.act_rich_list)
public class RichListActivity extends SwipeBackBaseActivity {

	public static final String TAG = RichListActivity.class.getSimpleName();

	@ViewById(R.id.progressContainer)
	View mLoadingView;
	@ViewById(R.id.rich_list)
	ListView mListView;

	@Extra("my_mobile")
	String myMobile;

	/**
	 * Base server address from the caller; the rank-list path is appended to it.
	 */
	@Extra("my_ser_url")
	String myUrl;

	@ViewById(R.id.tv_beat_other)
	TextView tvBeat;

	@ViewById
	View noDataContainer;
	@ViewById
	ImageView noDataView;

	@ViewById(R.id.tv_my_ranking)
	TextView tvRank;
	@ViewById(R.id.tv_to_first)
	TextView tvToFirst;

	private RichListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.rich_list_txt);
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.background_second_red));
	}

	@AfterViews
	void initViews() {
		loadData();
	}

	/**
	 * This id must match the one cancelled in onDestroy.
	 */
	@Background(id = "rich_list_data_init")
	void loadData() {
		UserInfo userInfo = DBDaoFactory.getUserDao(this).getUserRank(myMobile);
		initData(userInfo);
	}

	@UiThread
	void initData(UserInfo userInfo) {
		// The rank is written before the list request is queued, because setData later parses
		// tvRank's text back into the number the adapter needs.
		tvRank.setText(String.valueOf(userInfo.getRanking()));
		tvToFirst.setText(String.valueOf(userInfo.getRange()));
		tvBeat.setText(userInfo.getBeat());
		TaskQueue.getDefault().add(getCallable(), callback, this);
	}

	private void setData(String result) {
		ArrayList<RichList> richLists = RichList.parseJsonArray(result);
		// An empty parse result shows the empty icon instead of an adapter.
		if (richLists.isEmpty()) {
			noData();
		} else {
			mAdapter = new RichListAdapter(RichListActivity.this, richLists,
					Integer.valueOf(tvRank.getText().toString()));
			mListView.setAdapter(mAdapter);
		}
	}

	private Callable<String> getCallable() {
		return new TaskCallable<String>(TAG) {

			@Override
			public String call() throws Exception {
				String url = myUrl + "/api/user/getranklist.ashx";
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", myMobile);
				// The request authenticates with the mobile extra and the password from
				// User.getPwd.
				paramsMap.put("pwd", User.getPwd(RichListActivity.this));
				return AppClient.post(url, paramsMap);
			}
		};
	}

	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			mLoadingView.setVisibility(View.VISIBLE);
			noDataContainer.setVisibility(View.GONE);
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			mLoadingView.setVisibility(View.GONE);
			setData(result);
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			mLoadingView.setVisibility(View.GONE);
			noDataContainer.setVisibility(View.VISIBLE);
			// The load-error icon is used when UIHelper.checkNetWork passes; otherwise the
			// network-error icon is used.
			if (UIHelper.checkNetWork(RichListActivity.this)) {
				noDataView.setImageResource(R.drawable.icon_load_error);
			} else {
				noDataView.setImageResource(R.drawable.icon_net_error);
			}
		}
	};

	private void noData() {
		noDataContainer.setVisibility(View.VISIBLE);
		noDataView.setImageResource(R.drawable.icon_rub_empty);
	}

	@Click(R.id.btn_reload)
	void onReloadData() {
		// Reload reuses the same callable and callback, so the loading and empty views switch
		// exactly as on first load.
		TaskQueue.getDefault().add(getCallable(), callback, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true allows a running background load to be interrupted, and then queued tasks
		// owned by this activity are cancelled.
		BackgroundExecutor.cancelAll("rich_list_data_init", true);
		TaskQueue.getDefault().cancelAll(this);
	}
}

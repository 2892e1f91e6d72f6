/*
 * Shows the cornucopia entries for the mobile number passed in, and lets the user confirm receipt
 * of entries that are in transit. Both the initial load and each receipt confirmation are built by
 * getCallable and run on the shared TaskQueue, tagged with an "index" extra of 0 or 1. The single
 * callback branches on that extra to drive the full-screen loading and no-data views or the
 * blocking progress dialog. Loaded JSON is parsed off the UI thread in initData and passed to init
 * on the UI thread, which fills cornucopiaList, the list the adapter reads.
 */
package com.talvonia.android.edo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.Cornucopia;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_my_cornucopia)
public class MyCornucopiaActivity extends SwipeBackBaseActivity {

	@ViewById(R.id.lv_my_cornucopia)
	PullToRefreshListView mListView;
	// 通过注解绑定控件
	@ViewById
	ImageView noDataView;
	/**
	 * Shown when a load returns no entries or fails, and hidden again whenever a load starts.
	 */
	@ViewById
	View noDataContainer;
	/**
	 * Visible only while an index 0 load is running.
	 */
	@ViewById(R.id.progressContainer)
	View mLoadingView;

	/**
	 * Sent as "mobile" with both the list request and every receipt confirmation.
	 */
	@Extra("mobile_num")
	String myMobile;

	/**
	 * Backing data for the adapter: appended to only on the UI thread through init, edited in
	 * place after a confirmed receipt, and cleared in onDestroy.
	 */
	private ArrayList<Cornucopia> cornucopiaList = new ArrayList<Cornucopia>();
	private MyCornucopiaAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	public static final String TAG = MyCornucopiaActivity.class.getSimpleName();
	
	/**
	 * Adapter position of the row whose receipt confirmation was last queued; written in the
	 * dialog's positive handler and read in onTaskSuccess for index 1 results.
	 */
	private int selection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(R.string.my_cornucopias);
		// One dialog is reused by showProgressDialog and cancelProgressDialog; it is not
		// cancelable, so the user cannot dismiss it while a confirmation is still in flight.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在提交...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
	}

	@AfterViews
	void initViews() {
		// The adapter must exist before loadData runs, because init calls notifyDataSetChanged on
		// it.
		mAdapter = new MyCornucopiaAdapter(this);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	/**
	 * The id lets onDestroy cancel a parse that has not yet finished.
	 */
	@Background(id = "my_cornucopia_data_init")
	void initData(String result) {
		ArrayList<Cornucopia> cornucopias = Cornucopia.parseJsonArray(result);
		init(cornucopias);
	}

	@UiThread
	void init(ArrayList<Cornucopia> cornucopias) {
		// Appends to whatever the list already holds.
		cornucopiaList.addAll(cornucopias);
		// When there are no entries, the no-data view is shown instead of refreshing the list.
		if (cornucopiaList.isEmpty()) {
			noData();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", myMobile);
		params.put("pwd", User.getPwd(this));
		// Flag 0 routes the callback to the full-screen loading branch; passing this activity lets
		// onDestroy cancel the task.
		TaskQueue.getDefault().add(
				getCallable("/api/user/getmyprecious.ashx", params, 0),
				callback, this);
	}

	private Callable<String> getCallable(final String url,
			final HashMap<String, Object> params, final int flag) {
		// The server base URL is read inside call, each time the task runs; putExtra stores the
		// flag under "index", which the callback reads from its extras.
		return new TaskCallable<String>(TAG) {

			@Override
			public String call() throws Exception {
				String surl = User.getSerUrl(MyCornucopiaActivity.this) + url;
				return AppClient.post(surl, params);
			}
		}.putExtra("index", flag);
	}

	/**
	 * Shows the empty illustration; onTaskFailure reuses the same container with error images.
	 */
	private void noData() {
		noDataContainer.setVisibility(View.VISIBLE);
		noDataView.setImageResource(R.drawable.icon_rub_empty);
	}

	/**
	 * Retries the list request with the same mobile number and password.
	 */
	@Click(R.id.btn_load_error)
	void onReloadData() {
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feedback, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == R.id.menu_feedback) {
			startActivity(new Intent(this, FeedbackActivity.class));
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling both the pending parse and the queued tasks keeps results from reaching views
		// after the activity is gone.
		BackgroundExecutor.cancelAll("my_cornucopia_data_init", true);
		TaskQueue.getDefault().cancelAll(this);
		cornucopiaList.clear();
	}

	/**
	 * One callback serves both requests; an "index" of 0 means the list load, and any other value
	 * means a receipt confirmation.
	 */
	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			if (extras.getInt("index") == 0) {
				mLoadingView.setVisibility(View.VISIBLE);
				noDataContainer.setVisibility(View.GONE);
			}else {
				showProgressDialog();
			}
			
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			if (extras.getInt("index") == 0) {
				mLoadingView.setVisibility(View.GONE);
				// Parsing runs on a background thread; init then publishes the result on the UI
				// thread.
				initData(result);
			}else {
				cancelProgressDialog();
				// A reply of exactly "0" counts as success. The selected entry is then switched to
				// state 0 with a new label, so the next getView hides its buttons and greys the
				// label without reloading the list. Any other reply only shows a retry toast.
				if("0".equals(result)){
					cornucopiaList.get(selection).setStateID(0);
					cornucopiaList.get(selection).setState("兑换成功");
					UIHelper.showToast(MyCornucopiaActivity.this, "收货成功~");
					mAdapter.notifyDataSetChanged();
				}else {
					UIHelper.showToast(MyCornucopiaActivity.this, "请求失败，请重试~");
				}
			}
			
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			if (extras.getInt("index") == 0) {
				mLoadingView.setVisibility(View.GONE);
				noDataContainer.setVisibility(View.VISIBLE);
				// If the network check passes, the generic load-error image is shown; otherwise
				// the network-error image is shown.
				if (UIHelper.checkNetWork(MyCornucopiaActivity.this)) {
					noDataView.setImageResource(R.drawable.icon_load_error);
				}else {
					noDataView.setImageResource(R.drawable.icon_net_error);
				}
			}else {
				cancelProgressDialog();
				UIHelper.showToast(MyCornucopiaActivity.this, "请求失败，请重试~");
			}
			
		}
	};

	private void showProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}

	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	@ItemClick(R.id.lv_my_cornucopia)
	void onItemClick(int position) {
		// Subtracting one maps the clicked row to an index in cornucopiaList, so the row at
		// position 1 reads item 0. Rows with an empty click URI do nothing.
		String clkUri = mAdapter.getItem(position - 1).getClkUri();
		if (StringUtils.isNotEmpty(clkUri)) {
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra("common_url", clkUri);
			startActivity(intent);
		}
	}

	// Adapter
	private class MyCornucopiaAdapter extends BaseAdapter {

		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private Context context;

		public MyCornucopiaAdapter(Context context) {
			this.context = context;
			imageLoader = ImageLoader.getInstance();
			// The same placeholder is used while loading, for an empty URL and on failure. RGB_565
			// uses two bytes per pixel instead of four, and images are cached on disk only, not in
			// memory.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.left_icon)
			.showImageForEmptyUri(R.drawable.left_icon)
			.showImageOnFail(R.drawable.left_icon)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.build();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and caches its child lookups and
			// resource values in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_cornucopia, parent, false);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_cornucopia);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_coruncopia_title);
				holder.tvNum = (TextView) convertView.findViewById(R.id.iv_cornucopia_number);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_coruncopia_state);
				holder.tvContent1 = (TextView) convertView.findViewById(R.id.tv_coruncopia_contet_1);
				holder.tvContent2 = (TextView) convertView.findViewById(R.id.tv_coruncopia_contet_2);
				holder.btnCheck = (Button) convertView.findViewById(R.id.btn_check_ogistics);
				holder.btnConfirm = (Button) convertView.findViewById(R.id.btn_confirm_receive);
				holder.strNum = context.getResources().getString(R.string.my_cornucopias_num);
				holder.colorGreen = context.getResources().getColor(R.color.green);
				holder.colorRed = context.getResources().getColor(R.color.main_red);
				holder.colorGray = context.getResources().getColor(R.color.dack_gray);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Cornucopia cornucopia = getItem(position);
			imageLoader.displayImage(cornucopia.getImgUrl(), holder.ivImage,options);
			holder.tvTitle.setText(cornucopia.getTitle());
			holder.tvNum.setText(String.format(holder.strNum, cornucopia.getNumber()));
			// Visibility is set in both branches because a recycled row may have hidden this view
			// for an earlier item.
			if (StringUtils.isEmpty(cornucopia.getContent1())) {
				holder.tvContent1.setVisibility(View.GONE);
			}else {
				holder.tvContent1.setText(cornucopia.getContent1());
				holder.tvContent1.setVisibility(View.VISIBLE);
			}
			holder.tvContent2.setText(cornucopia.getContent2());
			holder.tvState.setText(cornucopia.getState());
			// State 0 greys the label, states 1 and 3 turn it red, and only state 2 shows the
			// logistics and confirm buttons with a green label.
			if (cornucopia.getStateID() == 0) {
				holder.btnCheck.setVisibility(View.GONE);
				holder.btnConfirm.setVisibility(View.GONE);
				holder.tvState.setTextColor(holder.colorGray);
			}else if (cornucopia.getStateID() == 1) {
				holder.btnCheck.setVisibility(View.GONE);
				holder.btnConfirm.setVisibility(View.GONE);
				holder.tvState.setTextColor(holder.colorRed);
			}else if (cornucopia.getStateID() == 2){
				
				holder.btnCheck.setVisibility(View.VISIBLE);
				holder.btnConfirm.setVisibility(View.VISIBLE);
				holder.tvState.setTextColor(holder.colorGreen);
				// Listeners are set again on every bind because a recycled row may have belonged
				// to another item; each listener captures this row's cornucopia and position.
				holder.btnCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CommonWebActivity.class);
						intent.putExtra("common_url", "http://www.express.example:8088/change/express?expressindex="+cornucopia.getWlNo());
						context.startActivity(intent);
					}
				});
				
				holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Asks the user to confirm that the goods have arrived; the negative
						// button only closes the dialog.
						new AlertDialog.Builder(MyCornucopiaActivity.this).setMessage("您确定已收到货了吗？")
						.setPositiveButton("是",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Recorded before the task is queued, so onTaskSuccess knows which
								// entry to update.
								selection = position;
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("mobile", myMobile);
								params.put("pwd", User.getPwd(MyCornucopiaActivity.this));
								params.put("id", cornucopia.getId());
								// Flag 1 sends the callback to the progress-dialog branch;
								// addSerially queues this task to run after any earlier one
								// instead of in parallel.
								TaskQueue.getDefault().addSerially(
										getCallable("/api/user/confirmgoods.ashx", params, 1),
										callback, MyCornucopiaActivity.this);
							}
						})
						.setNegativeButton("暂时没有",null)
						.show();
					
					}
				});
			}else if (cornucopia.getStateID() == 3) {
				holder.btnCheck.setVisibility(View.GONE);
				holder.btnConfirm.setVisibility(View.GONE);
				holder.tvState.setTextColor(holder.colorRed);
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(cornucopiaList);
		}
		
		@Override
		public Cornucopia getItem(int position) {
			return cornucopiaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the row id.
			return position;
		}

		/**
		 * Holds the child views and the format string and colours looked up once per inflated row,
		 * so getView does not search or read resources again when a row is recycled.
		 */
		private class ViewHolder {
			ImageView ivImage;
			TextView tvTitle;
			TextView tvNum;
			TextView tvContent1;
			TextView tvContent2;
			TextView tvState;
			Button btnCheck;
			Button btnConfirm;
			String strNum;
			int colorGreen;
			int colorRed;
			int colorGray;
		}

	}

}

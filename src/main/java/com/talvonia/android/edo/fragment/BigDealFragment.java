/*
 * Shows a gallery of deal wallpapers fetched from the server and lets the user claim one once its
 * start time, measured against the server clock, has passed; a claim then downloads the image.
 * loadData queues a network call that returns the list JSON and also stores the server time; the
 * callback passes the JSON to initData on a background thread, which parses it and hands the
 * result to init on the UI thread to fill the adapter. Clicking an item fills the detail dialog,
 * and countTime plus startCountTime choose a countdown, a "coming soon" state or an immediate
 * claim button. A claim runs DownLoadAsyncTask, which posts an encrypted request, streams the
 * image to disk, then removes the item and animates it away. The JSON in data and serTime survive
 * instance-state saves, so a recreated fragment reparses instead of refetching.
 */
package com.talvonia.android.edo.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.talvonia.android.edo.ui.adapter.BigDealAdapter;
import com.talvonia.android.edo.ui.widget.SlideOnePageGallery;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.RSAUtils;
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
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fm_big_deal)
public class BigDealFragment extends DealBaseFragment {

	private static final String TAG = BigDealFragment.class.getSimpleName();
	@StringRes(R.string.down_loading)
	String downLoading;
	@StringRes(R.string.indate)
	String indate;

	@ViewById
	View noDataContainer;
	@ViewById
	ImageView noDataView;
	@ViewById(R.id.tv_foot_print)
	TextView tvFootPrint;
	@ViewById(R.id.continue_use_time)
	TextView tvUsetime;
	@ViewById(R.id.continue_use_time_gain)
	TextView tvGain;
	@ViewById(R.id.progressContainer)
	View mLoadingView;

	@StringRes(R.string.count_time)
	String strCountTime;

	@ViewById(R.id.gallery_big_deal)
	SlideOnePageGallery mGallery;
	private BigDealAdapter mAdapter;
	/**
	 * Written by the list callable and by countTime on background threads, passed to the adapter
	 * with each batch, and saved in onSaveInstanceState.
	 */
	private long serTime;// 服务器系统时间

	/**
	 * Last list JSON accepted by init; when non-empty, initViews reparses it instead of calling
	 * the server, and checkData resets it to null once the list is empty.
	 */
	private String data;
	/**
	 * Claim clicks start a download only while this is null, and onPostExecute and onDestroyView
	 * set it back to null, so taps during a running download start nothing.
	 */
	private DownLoadAsyncTask downLoadTask;

	public static BigDealFragment newInstance() {
		return new BigDealFragment_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, leaving data empty so initViews fetches from the
		// server.
		if (savedInstanceState != null) {
			data = savedInstanceState.getString("big_data");
			serTime = savedInstanceState.getLong("ser_time");
		}
		// Paired with the unregister in onDestroy rather than onDestroyView, so onEvent keeps
		// receiving posts while only the view is being rebuilt.
		EventBus.getDefault().register(this);
	}

	@AfterViews
	void initViews() {
		mAdapter = new BigDealAdapter(getActivity());
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(itemClickListener);

		// Empty data means either first start or an empty list last time; both cases refetch.
		if (StringUtils.isEmpty(data)) {
			loadData();
		} else {
			initData(data);
		}
	}

	/**
	 * Shares its background id with countTime so the single cancelAll in onDestroyView stops both
	 * kinds of work.
	 */
	@Background(id = "big_data_init")
	void initData(String result) {
		// Parsing runs off the UI thread; init is annotated to run back on the UI thread before
		// the adapter is touched.
		ArrayList<Wallpaper> wallpapers = Wallpaper.parseJsonArray(wallpaperDao, getMobile(), result);
		init(wallpapers, result);
	}

	@UiThread
	void init(ArrayList wallpapers, String result) {
		// An empty result shows the empty image and leaves data unchanged, so an empty list is not
		// cached for the next view creation.
		if (wallpapers.isEmpty()) {
			noData();
		} else {
			mAdapter.addMoreItems(wallpapers, serTime);
			data = result;
		}
	}

	private void loadData() {
		TaskQueue.getDefault().add(getCallable(), callback, this);
	}

	private Callable<String> getCallable() {
		return new TaskCallable<String>(TAG) {
			@Override
			public String call() throws Exception {
				// The server time is fetched after the list inside the same call, so serTime is
				// already set when onTaskSuccess hands the list on.
				String inter = "/api/ads/getbdlist.ashx?mobile=" + getMobile();
				String res = AppClient.get(getSerUrl() + inter);
				serTime = AppClient.getSerDateTime(getSerUrl() + "/api/version/srvtime.ashx");
				return res;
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
			initData(result);
		}

		// Failure picks the icon from a network check: the load-error image when the check passes,
		// the network-error image when it fails.
		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			mLoadingView.setVisibility(View.GONE);
			noDataContainer.setVisibility(View.VISIBLE);
			if (UIHelper.checkNetWork(getActivity())) {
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

	@Click(R.id.btn_refresh)
	void onReloadData() {
		// The adapter is emptied first so the refetched list replaces the shown items instead of
		// being added after them.
		mAdapter.removeAllItems();
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("big_data", data);
		outState.putLong("ser_time", serTime);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 取消数据请求
		BackgroundExecutor.cancelAll("big_data_init", true);
		// Drops any list request queued by loadData, which registered this fragment as the owner.
		TaskQueue.getDefault().cancelAll(this);

		mAdapter.removeAllItems();
		// Items are cleared before their bitmaps are released, since the view that showed them is
		// gone.
		mAdapter.recycleBitmap();

		// 取消异步任务
		if (downLoadTask != null && !downLoadTask.isCancelled()) {
			// Cancelling with true lets the running download be interrupted; the field is then
			// cleared so a new view can start a fresh claim.
			downLoadTask.cancel(true);
		}
		downLoadTask = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@ItemSelect(R.id.gallery_big_deal)
	void onItemSelectChange(final boolean selected, final int position) {
		// Details update 300 ms after selection; position is checked against the count at run time
		// because a claim can remove items in the meantime.
		mGallery.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (selected && position < mAdapter.getCount()) {
					Wallpaper wallpaper = mAdapter.getItem(position);
					tvUsetime.setText(String.valueOf(wallpaper.getUseTime()));
					tvGain.setText(String.valueOf(wallpaper.getMoney()));
					tvFootPrint.setText(String.valueOf(wallpaper.getFootPrint()));
				}
			}
		}, 300);
	}

	private AdapterView<?> mParent;
	private View mView;
	/**
	 * Parent and clicked view are kept so onPostExecute can take the view out of the gallery and
	 * animate it after a claim.
	 */
	final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mParent = parent;
			mView = view;
			final Wallpaper wallpaper = mAdapter.getItem(position);
			wallpaper.setPhone(getMobile());

			count(wallpaper);

			// 分享
			ibShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareUtil.shareToWeChatCircle(getActivity(), mController, null, null, null, new UMImage(
							getActivity(), wallpaper.getPath()), null);
				}
			});

			tvTitle.setText(wallpaper.getAdBrand());
			tvDetail.setText(wallpaper.getAdDetail());
			// The month and day are cut by fixed position: for an end time shaped like "YYYY-MM-DD
			// hh:mm", characters 5–6 give the month and 8–9 the day; a string shorter than ten
			// characters throws.
			tvIndate.setText(String.format(indate, wallpaper.getEndTime().substring(5, 7),
					wallpaper.getEndTime().substring(8, 10)));
			/**
			 * 抢到未用，抢到且今日按钮剩余为0，可以抢剩余不为0
			 */
			if (wallpaper.getUseCount() <= 0) {
				// The first branch covers deals whose uses are spent; the second covers those with
				// no stock left; only the third goes on to the start-time check.
				rubButton.setText(getActivity().getString(R.string.used));
				rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
				rubButton.setClickable(false);
				dialog.show();
			} else if (wallpaper.getCount() <= 0) {
				rubButton.setText(getActivity().getString(R.string.can_not_rub));
				rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
				rubButton.setClickable(false);
				dialog.show();
			} else {
				rubButton.setText("请稍候...");
				rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
				rubButton.setClickable(false);
				dialog.show();
				// The button stays disabled showing a wait text until startCountTime, on the UI
				// thread, decides its final state.
				countTime(wallpaper);
			}
		}
	};

	/**
	 * Counts down to the deal's start in one-second ticks, showing hours, minutes and seconds on
	 * the claim button; onFinish turns it into an active claim button.
	 */
	private final class MyCount extends CountDownTimer {
		private Wallpaper wallpaper;
		private int hours;
		private int minutes;
		private int seconds;

		public MyCount(long millisInFuture, long countDownInterval, Wallpaper wallpaper) {
			super(millisInFuture, countDownInterval);
			this.wallpaper = wallpaper;
		}

		@Override
		public void onFinish() {
			rubButton.setText(getActivity().getString(R.string.i_want_rub));
			rubButton.setBackgroundResource(R.drawable.button_rub_selector);
			rubButton.setClickable(true);
			rubButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(wallpaper.getPhone())) {
						dialog.dismiss();
						UIHelper.showToast(getActivity(), "请先注册或登录才能使用哦~");
						openDrawer();
					} else {
						// Requires the storage check to pass and no download to be running, so a
						// second tap during a download does nothing.
						if (UIHelper.checkSDCard(getActivity()) && downLoadTask == null) {
							downLoadTask = new DownLoadAsyncTask();
							if (util.getSelImgId() == -2 && util.getLockScreen() == false) {// 未设置锁屏时下载后直接设为使用中
								// The second argument becomes the task's flag: 0 makes
								// onPostExecute put the wallpaper in use right after download, 1
								// only stores it.
								downLoadTask.execute(wallpaper, 0);
							} else {
								downLoadTask.execute(wallpaper, 1);
							}
						}
					}
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3,725,000 ms left gives hours 1, minutes (3,725,000 − 3,600,000) / 60,000 =
			// 2, seconds (125,000 − 120,000) / 1000 = 5; the window is at most 24 hours, so these
			// int products stay in range.
			hours = (int) (millisUntilFinished / (1000 * 60 * 60));
			minutes = (int) ((millisUntilFinished - hours * 60 * 60 * 1000) / (1000 * 60));
			seconds = (int) ((millisUntilFinished - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000);
			rubButton.setText(String.format(strCountTime, hours, minutes, seconds));
		}
	}

	@Background(id = "big_data_init")
	void countTime(Wallpaper wallpaper) {
		serTime = AppClient.getSerDateTime(getSerUrl() + "/api/version/srvtime.ashx");
		// Time left is measured against the freshly read server clock, not the device clock, so a
		// wrong phone time does not shift the countdown.
		long millisInFuture = DateUtil.ParseDate(wallpaper.getStartTime()).getTime() - serTime;
		startCountTime(wallpaper, millisInFuture);
	}

	@UiThread
	void startCountTime(final Wallpaper wallpaper, final long millisInFuture) {
		// Example: a start 90 minutes ahead gives 5,400,000 ms, inside the 86,400,000 ms day, so a
		// countdown runs; over a day shows "coming soon" and stays disabled; zero or less enables
		// claiming at once.
		if (0 < millisInFuture && millisInFuture <= 24 * 60 * 60 * 1000) {
			rubButton.setBackgroundResource(R.drawable.button_later_rub_selector);
			final MyCount myCount = new MyCount(millisInFuture, 1000, wallpaper);
			myCount.start();
			// Dismissing the dialog stops the timer, so a closed dialog no longer rewrites the
			// button each second; the dialog holds one dismiss listener, so a later countdown
			// replaces it.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					myCount.cancel();
				}
			});
		} else if (millisInFuture > 24 * 60 * 60 * 1000) {
			rubButton.setText("即将开抢");
			rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
			dialog.show();
		} else {
			if (millisInFuture <= 0) {
				rubButton.setText(getActivity().getString(R.string.i_want_rub));
				rubButton.setBackgroundResource(R.drawable.button_rub_selector);
				rubButton.setClickable(true);
			}
			// Same claim handling as MyCount.onFinish: without a phone number the user is sent to
			// log in, otherwise one download starts.
			rubButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(wallpaper.getPhone())) {
						dialog.dismiss();
						UIHelper.showToast(getActivity(), "请先注册或登录才能使用哦~");
						openDrawer();
					} else {
						if (UIHelper.checkSDCard(getActivity())) {
							if (UIHelper.checkSDCard(getActivity()) && downLoadTask == null) {
								downLoadTask = new DownLoadAsyncTask();
								if (util.getSelImgId() == -2 && util.getLockScreen() == false) {// 未设置锁屏时下载后直接设为使用中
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

	/**
	 * 创建动画层
	 */
	private void setAnim(View v, int[] startLocation) {
		// The clicked view is copied into the mask layer, which is emptied first so only one
		// flying copy is shown at a time.
		final View removeView = addViewToAnimLayout(v, startLocation);
		animMaskLayout.removeAllViews();
		animMaskLayout.addView(removeView);

		Animation mScaleAnimation;
		Animation mTranslateAnimation;
		AnimationSet mAnimationSet;
		// 创建缩放动画
		mScaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		// Shrinks to 10% of its size over two seconds, anchored at a point 10% into its own width
		// and height.
		mScaleAnimation.setDuration(2000);
		mScaleAnimation.setRepeatCount(0);
		mScaleAnimation.setFillAfter(true);

		// 创建平移动画
		int[] endLocation = new int[2];
		// The target is near the right edge at y 50; the move is the difference from the start,
		// e.g. a start at (200, 600) gives a vertical shift of 50 − 600 = −550.
		endLocation[0] = ScreenUtils.screenWidth_97(getActivity());
		endLocation[1] = 50;

		int endX = endLocation[0] - startLocation[0];
		int endY = endLocation[1] - startLocation[1];

		mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		mTranslateAnimation.setDuration(2000);
		mTranslateAnimation.setRepeatCount(0);
		mTranslateAnimation.setFillAfter(true);

		// 动画集合
		mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);

		// Both animations last two seconds, so the end of the move is used to hide the copy and
		// empty the mask layer.
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				removeView.setVisibility(View.GONE);
				animMaskLayout.removeAllViews();
			}
		});

		removeView.startAnimation(mAnimationSet);
	}

	/**
	 * Once the last item is gone the empty image is shown and data is cleared, so a recreated view
	 * fetches from the server.
	 */
	private void checkData() {
		if (mAdapter.getCount() <= 0) {
			noData();
			data = null;
		}
	}

	@Override
	protected void count(Wallpaper wallpaper) {
		// Click counts are kept per wallpaper. The first click adds it to countClickList with
		// count 1, and each later click adds one.
		if (countClickList.contains(wallpaper)) {
			wallpaper.setClkCount(wallpaper.getClkCount() + 1);
		} else {
			wallpaper.setClkCount(1);
			countClickList.add(wallpaper);
		}
	}

	/**
	 * EventBus dispatches posted events to this method by its name; only the refresh string is
	 * handled, by a full reload.
	 */
	public void onEvent(String event) {
		if ("refresh_app_data".equals(event)) {
			onReloadData();
		}

	}

	/**
	 * Takes a Wallpaper and an Integer flag; the result is "" on failure, "-1" when the deal is no
	 * longer available, "0" when the file could not be stored, or else the saved image path.
	 */
	private final class DownLoadAsyncTask extends AsyncTask<Object, Integer, String> {
		private Wallpaper wallpaper;
		private int flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rubButton.setBackgroundResource(R.drawable.button_no_rub_selector);
			rubButton.setClickable(false);
			rubButton.setText("正在疯狂拼杀...");
		}

		@Override
		protected String doInBackground(Object... params) {
			wallpaper = (Wallpaper) params[0];
			flag = (Integer) params[1];
			String res;
			try {
				String url = getSerUrl() + "/api/ads/qiangbd.ashx";
				// The body joins phone, wallpaper id and network type with '&' and is encrypted
				// with the RSA public key before being posted.
				String data = wallpaper.getPhone() + "&" + wallpaper.getId() + "&" + netType;
				// 公钥加密
				data = RSAUtils.encryptData(
						data,
						RSAUtils
								.decodePublicKeyFromXml("<RSAKeyValue><Modulus>s45g1xoTz8F2Ir0atah6WQK03UsD5xL/AU9zJrD6pjM8dUBCKqmXLZ4iGitB89pT2hwSeKKY7kV9cmfeYPPPFJzxvBCad0L3rG1+15zaEQeAA5wG1NPTqIJ9T9BV2IArUP+lCbdq00vJKu/couq2q5gMPn+IEuTM2Xk2hAv00dc=</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>"));
				res = AppClient.postData(url, data);
			} catch (AppException e) {
				e.printStackTrace();
				return "";
			}
			// Only a server reply of "0" leads to the download; "-1" is passed on as is and any
			// other reply becomes "".
			if ("0".equals(res)) {
				String imgPath = "";
				ResponseBody body = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					int filesize = 0;
					// The file is named after the last part of the image URL and placed in the
					// app's image directory.
					imgPath = AndroidUtils.getImageDirPath() + File.separator + FileUtils.getFileName(wallpaper.getPath());// 图片的绝对路径
					body = AppClient.downLoadFile(wallpaper.getPath());
					long size = body.contentLength();
					bis = new BufferedInputStream(body.byteStream());
					bos = new BufferedOutputStream(new FileOutputStream(imgPath));
					byte[] buf = new byte[4096];
					int len = 0;
					int percent = 0;
					while ((len = bis.read(buf)) != -1) {
						bos.write(buf, 0, len);
						filesize += len;
						// size comes from contentLength(), which is -1 or 0 when the length is
						// unknown: no percentage is shown then. Only values from 1 to 100 are
						// published, so a changed percentage is never shown twice or above 100.
						int percentage = size > 0 ? (int) (filesize * 100L / size) : 0;
						if (percentage != percent && percentage <= 100) {
							percent = percentage;
							publishProgress(percentage);
						}
					}
					bos.flush();
				} catch (Exception e) {
					// A FileNotFoundException, raised when the output file cannot be opened, maps
					// to "0" so the user sees the storage message; other errors give "".
					if (e instanceof FileNotFoundException) {
						return "0";
					}
					return "";
				} finally {
					// Runs on every exit from the try, including the early returns, so the
					// response and both streams are closed.
					IOUtils.closeQuietly(body);
					IOUtils.closeQuietly(bos);
					IOUtils.closeQuietly(bis);
				}
				return imgPath;
			} else if ("-1".equals(res)) {
				return "-1";
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The percentage is formatted into the downloading text, and the button stays
			// unclickable while bytes arrive.
			rubButton.setText(String.format(downLoading, values[0] + "%"));
			rubButton.setClickable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (downLoadTask != null && !downLoadTask.isCancelled()) {
				downLoadTask.cancel(true);
			}
			downLoadTask = null;
			restoreRubButton();

			if ("".equals(result)) {
				UIHelper.showToast(getActivity(), getString(R.string.server_alexander));
			} else {
				dialog.dismiss();
				if ("-1".equals(result)) {
					mAdapter.removeItems(wallpaper);
					data = Wallpaper.toJsonArray(mAdapter.getItems());
					checkData();
					UIHelper.showToast(getActivity(), getActivity().getString(R.string.can_not_rub));
				} else if ("0".equals(result)) {
					UIHelper.showToast(getActivity(), getActivity().getString(R.string.cannot_stored));
				} else {
					// A path without this text is treated as a server failure and the item stays
					// in the list.
					if (!result.contains("crazylockscreen")) {
						UIHelper.showToast(getActivity(), getString(R.string.server_alexander));
						return;
					}
					wallpaper.setPath(result);
					wallpaper.setFlag(1);
					if (flag == 0) {
						// useTime is in hours and widened with 1000L: a useTime of 2 gives
						// 7,200,000 ms.
						boolean success = util.setAdUsing(wallpaper.getId(), wallpaper.getUseTime() * 60 * 60 * 1000L,
								DateUtil.ParseDateToString(new Date(System.currentTimeMillis())), wallpaper.getColor1(),
								wallpaper.getPath());
						if (success) {
							MyToastView topView = MyToastView.makeText(getActivity(), R.layout.warn_toast_dialog,
									getActivity().getString(R.string.set_success), true);
							topView.show();
							CountTimeService_.intent(getActivity()).start();
						}
					}
					// Saved after its path and flag are set, so the stored record points at the
					// downloaded file.
					wallpaperDao.save(wallpaper);
					// 下载成功时发送
					EventBus.getDefault().post("download_success");

					// 动画
					int[] startLocation = new int[2];
					// The window position is read before the view leaves the gallery, since
					// setAnim starts the flying copy from there.
					mView.getLocationInWindow(startLocation); // 获取点击商品图片的在窗口的位置
					mParent.removeViewInLayout(mView);
					mAdapter.removeItems(wallpaper);
					setAnim(mView, startLocation);

					checkData();
				}
			}
		}
	}
}

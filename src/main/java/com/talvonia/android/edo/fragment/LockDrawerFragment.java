/*
 * Fills a lock-screen drawer with the wallpaper now in use, its ad actions, a live countdown, the
 * last message and a three-day weather forecast. The wallpaper is read on a background thread and
 * bound on the UI thread by initData. Weather comes from a queued web request; its callback hands
 * the forecast array to initWeatherInfo, which falls back to the copy cached in
 * SharePreferenceUtil and retries a bounded number of times. While the fragment is resumed it is a
 * CountTimeService listener, so onTick and onFinish drive the time label.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.AppContext;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.CustomBrowserActivity_;
import com.talvonia.android.edo.activity.SplashActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.image.BitmapUtils;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.model.WeatherModel;
import com.talvonia.android.edo.service.CountTimeService;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.ShareUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.SysIntentUtil;
import com.talvonia.android.edo.util.WeatherUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fm_lock_drawer)
public class LockDrawerFragment extends Fragment implements AppContext.CountTime{
	
	private static final String TAG = LockDrawerFragment.class.getSimpleName();
	
	@ViewById(R.id.tv_lock_ad_brand)
	TextView tvBrand;
	
	@ViewById(R.id.tv_lock_ad_detail)
	TextView tvDetail;
	
	@ViewById(R.id.tv_shouyi_time)
	TextView tvTime;

	@ViewById(R.id.tv_shouyi_juli)
	TextView tvTips;

    @ViewById(R.id.tv_screen_drawer_msg)
    TextView tvMsg;

	@ViewById(R.id.ibtn_lock_call)
	ImageButton btnCall;
	
	@ViewById(R.id.ibtn_lock_buy_or_look)
	ImageButton btnBuyOrLook;
	
	@ViewById(R.id.ibtn_lock_share)
	ImageButton btnShare;
	
	@ViewById(R.id.tv_weather_today)
	TextView tvToday;
	
	@ViewById(R.id.tv_weather_tomorrow)
	TextView tvTomorrow;
	
	@ViewById(R.id.tv_weather_after_tomorrow)
	TextView tvAfter;
	
	@ViewById(R.id.iv_weather_today)
	ImageView ivToday;
	
	@ViewById(R.id.iv_weather_tomorrow)
	ImageView ivTomorrow;
	
	@ViewById(R.id.iv_weather_after_tomorrow)
	ImageView ivAfter;

	/**
	 * Set in onCreate, before the views are injected, so every later method can read it.
	 */
	private SharePreferenceUtil util;

	@StringRes(R.string.weather_temp)
	String weatherTemp;

	/**
	 * Counts the weather requests built by getCallable; initWeatherInfo stops retrying once this
	 * passes 3.
	 */
	private int count = 0;
	
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	
	/**
	 * Only a JSON body is parsed, and its data.weather string goes to initWeatherInfo. A JSON
	 * error or a failed task renders the cached weather instead, and a non-JSON body is ignored.
	 */
	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
		
		@Override
		public void onTaskStarted(String tag, Bundle extras) {
		}
		
		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			if(StringUtils.isJson(result)){
				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.getJSONObject("data");
					String weather = data.getString("weather");
					initWeatherInfo(weather);
				} catch (JSONException e) {
					e.printStackTrace();
					initWeatherInfo(util.getWeather());
				}
			}
		}
		
		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			initWeatherInfo(util.getWeather());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		util = SharePreferenceUtil.getInstance(getActivity());

		EventBus.getDefault().register(this);
	}
	
	@AfterViews
	void initViews(){

		loadData();

        tvMsg.setText(util.getLastMsg());
		
		// Either fetches fresh weather, which is rendered later through callback, or renders the
		// cached copy at once.
		if(util.isUpdateWeather()){
			TaskQueue.getDefault().addSerially(getCallable(util.getCityCode()), callback,
					this);
		}else{
			initWeatherInfo(util.getWeather());
		}
	}

	/**
	 * Also runs again on count_time_finish to re-read the wallpaper in use; the id lets
	 * onDestroyView cancel it.
	 */
	@Background(id = "lock_data_init")
	void loadData(){
		Wallpaper wallpaper = DBDaoFactory.getWallpaperDao(getActivity()).findUseNow(util.getMobile(), util.getSelImgId());
		initData(wallpaper);
	}

	@UiThread
	void initData(final Wallpaper wallpaper){
		// With no wallpaper, the share button is repurposed to open the app: it launches the
		// splash screen and finishes the host activity.
		if(null == wallpaper){
            tvTips.setText("去选张壁纸赚钱吧！");
            btnShare.setBackgroundResource(R.drawable.selector_open_app);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "clk_open_app");

                    SplashActivity_.intent(getActivity()).start();
                    getActivity().finish();
                }
            });
        }else{

            btnShare.setBackgroundResource(R.drawable.selector_lock_share);
            // Records the share click, then shares the wallpaper file, loaded from its path, as an
            // image.
            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    util.setClickShare();
                    ShareUtil.shareToWeChatCircle(getActivity(), mController, null, null, null,
                            new UMImage(getActivity(), BitmapUtils.getSDCardBitmap(wallpaper.getPath())), null);
                }

            });

            tvBrand.setText(wallpaper.getAdBrand());
            tvDetail.setText(wallpaper.getAdDetail());
            // The call button appears only when the wallpaper has a telephone number, and the
            // click is recorded before the dialer opens.
            if(!StringUtils.isEmpty(wallpaper.getTelephone())){
                btnCall.setBackgroundResource(R.drawable.selector_lock_call);
                btnCall.setVisibility(View.VISIBLE);
                btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        util.setCallPhone();
                        SysIntentUtil.goPhone(getActivity(), wallpaper.getTelephone());
                    }
                });
            } else {
                btnCall.setVisibility(View.GONE);
            }

            // The buy-or-look button appears only when there is an auto link. prepare 0 picks the
            // look image and 1 the buy image; any other value keeps the current background. A
            // click records it and opens the link in the in-app browser.
            if(!StringUtils.isEmpty(wallpaper.getAutoLink())){
                btnBuyOrLook.setVisibility(View.VISIBLE);
                if(wallpaper.getPrepare() == 0){
                    btnBuyOrLook.setBackgroundResource(R.drawable.selector_lock_look);
                }

                if(wallpaper.getPrepare() == 1){
                    btnBuyOrLook.setBackgroundResource(R.drawable.selector_lock_buy);
                }
                btnBuyOrLook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        util.setClickUrl();
                        CustomBrowserActivity_.intent(getActivity()).myLoadUrl(wallpaper.getAutoLink()).start();
                    }
                });
            }
        }
	}
	
	/**
	 * 初始化天气信息
	 */
	void initWeatherInfo(String weather){
		// Anything other than a JSON array, including an empty cached value, triggers a new fetch
		// while count is at most 3. Because getCallable raises count on each call, checks at
		// counts 0 to 3 allow at most four requests in the fragment's life.
		if(!StringUtils.isJsonArray(weather)){
			if(count <= 3){
				TaskQueue.getDefault().addSerially(getCallable(util.getCityCode()), callback,
						this);
			}
			return;
		}
		ArrayList<WeatherModel> models = WeatherModel.parseJsonArray(weather);
		if(ListUtils.isEmpty(models)){
			return;
		}
		
		// With fewer than three days, the views are left unchanged and the cache is not updated.
		if(ListUtils.getSize(models) >= 3){
			// Each model's info.day and info.night lists are read by position: index 1 selects the
			// icon and index 2 is the temperature. DateUtil.isSun picks day or night icons, and
			// the labels show the day temperature, then the night one.
			if(DateUtil.isSun()){
				for(int i = 0; i < 3; i++){
					WeatherModel model = models.get(i);
					if(i == 0){
						ivToday.setImageResource(WeatherUtil.getIcon(model.info.day.get(1), true));
						tvToday.setText(String.format(weatherTemp, model.info.day.get(2), model.info.night.get(2)));
					}
					if(i == 1){
						ivTomorrow.setImageResource(WeatherUtil.getIcon(model.info.day.get(1), true));
						tvTomorrow.setText(String.format(weatherTemp, model.info.day.get(2), model.info.night.get(2)));
					}
					if(i == 2){
						ivAfter.setImageResource(WeatherUtil.getIcon(model.info.day.get(1), true));
						tvAfter.setText(String.format(weatherTemp, model.info.day.get(2), model.info.night.get(2)));
					}
				}
			}else{
				for(int i = 0; i < 3; i++){
					WeatherModel model = models.get(i);
					if(i == 0){
						ivToday.setImageResource(WeatherUtil.getIcon(model.info.night.get(1), false));
						tvToday.setText(String.format(weatherTemp, model.info.day.get(2), model.info.night.get(2)));
					}
					if(i == 1){
						ivTomorrow.setImageResource(WeatherUtil.getIcon(model.info.night.get(1), true));
						tvTomorrow.setText(String.format(weatherTemp, model.info.day.get(2), model.info.night.get(2)));
					}
					if(i == 2){
						ivAfter.setImageResource(WeatherUtil.getIcon(model.info.night.get(1), true));
						tvAfter.setText(String.format(weatherTemp, model.info.day.get(2), model.info.night.get(2)));
					}
				}
			}
			// Only a forecast that was rendered is cached, so the fallback paths get a string that
			// has parsed before.
			util.setWeather(weather);
		}
		
	}
	
	/**
	 * Each call counts as one request toward the retry limit. The body fetched for the city code
	 * is passed through StringUtils.toJson before it reaches callback.
	 */
	private Callable<String> getCallable(final String cityCode){
		count++;
		return new TaskCallable<String>(TAG){
			@Override
			public String call() throws Exception {
				
				String url = "http://tq.360.cn/api/weatherquery/query?app=tq360&_jsonp=renderData&code="+cityCode;
				String result = AppClient.get(url);
				return StringUtils.toJson(result);
			}
		};
	}

	@Override
	public void onFinish() {
		tvTime.setText("");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		// Splits the remaining milliseconds into parts. For example, 3,725,000 ms gives 1 hour,
		// leaving 125,000 ms for 2 minutes, then 5 seconds, shown as 01:02:05.
		int hour = (int) (millisUntilFinished / (60 * 60 * 1000));
		int min = (int) ((millisUntilFinished - hour * (60 * 60 * 1000)) / (60 * 1000));
		int second = (int) ((millisUntilFinished - hour * (60 * 60 * 1000) - min * (60 * 1000)) / 1000);
		tvTime.setText(String.format("%1$02d:%2$02d:%3$02d", hour, min, second));
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // Ticks reach this fragment only while it is resumed; onPause removes it again.
        CountTimeService.addListens(this);

        MobclickAgent.onPageStart("LockDrawerFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		CountTimeService.removeListens(this);

        MobclickAgent.onPageEnd("LockDrawerFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

        BackgroundExecutor.cancelAll("lock_data_init", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

    /**
     * Delivered on the main thread: count_time_finish reloads the wallpaper and have_new_message
     * refreshes the message text.
     */
    public void onEventMainThread(String msg){//UI线程
        if("count_time_finish".equals(msg)){
            loadData();
        }else if("have_new_message".equals(msg)){
            tvMsg.setText(util.getLastMsg());
        }
    }

}

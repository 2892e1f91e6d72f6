/*
 * Static UI helpers with no shared state, so each method can be called on its own. The check
 * methods show a toast when a condition fails and return false, so callers can bail out early.
 * Reminders flow from selectAlarm, which maps a menu choice to minutes, into setAlarm, which
 * schedules or cancels a wake-up broadcast to AlarmServiceListener for one wallpaper. alarmDialog
 * is the matching on-screen alert: it rings, wakes the screen and frees those resources when
 * dismissed. The file also holds a crash dialog, a broadcast for added coins and paired
 * fade-in/fade-out animations.
 */
package com.talvonia.android.edo.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.CommonWebActivity;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.activity.SplashActivity_;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.receiver.AlarmServiceListener;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

/**
 * UI工具类
 * 
 */
public class UIHelper {
	/**
	 * 返回app首页
	 */
	public static void goHome(Context context) {
		MainActivity_.intent(context).start();
	}

	/**
	 * 判断昵称格式是否正确、长度是否超出
	 */
	public static boolean validateNick(Context context, CharSequence nick) {
		boolean isOk = false;
		// Format is checked before length, so a nick that fails both only gets the format message;
		// a well-formed nine-character nick gets the too-long toast and false.
		if (!StringUtils.isNick(nick)) {
			UIHelper.showToast(context, "昵称格式不正确~");
		} else if (nick.length() > 8) {
			UIHelper.showToast(context, "昵称太长,不能超过8位~");
		} else {
			isOk = true;
		}
		return isOk;
	}

	public static void sendIncomeAdd(Context context, int incomeAdd) {
		// Receivers read the amount from the "add_coins" int extra of this action.
		Intent broadcast = new Intent("com.talvonia.action.INCOMEADD_BROADCAST");
		broadcast.putExtra("add_coins", incomeAdd);
		context.sendBroadcast(broadcast);
	}

	/**
	 * 短暂显示Toast消息
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean checkNetWork(Context context) {
		boolean isOk = true;
		// 判断网络是否可用
		if (NetworkUtils.isNotConnected(context)) {
			UIHelper.showToast(context, context.getString(R.string.net_error));
			isOk = false;
		}
		return isOk;
	}

	/**
	 * 判断sdcard是否可用
	 */
	public static boolean checkSDCard(Context context) {
		boolean isOk = true;
		if (!AndroidUtils.hasSDCard()) {
			isOk = false;
			UIHelper.showToast(context, context.getString(R.string.sdcard_error));
		}
		return isOk;
	}

	/**
	 * 显示前台服务通知,使服务在后台持续运行
	 */
	public static void showNotify(Context context) {
		// The context must be a running Service or the cast throws; startForeground needs a
		// non-zero id, and 7878 is the one used here.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		((Service) context).startForeground(7878, notification);
	}

	/**
	 * 设置闹钟:提前2分钟,5分钟,10分钟
	 * 
	 * @param context
	 *            上下文环境
	 */
	public static void selectAlarm(final Context context, final Wallpaper wallpaper) {
		String[] time = new String[] { "提前2分钟", "提前5分钟", "提前10分钟" };
		new AlertDialog.Builder(context).setTitle("设置提醒")
				.setItems(time, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item indexes 0, 1 and 2 map to 2, 5 and 10 minutes before the start
						// time, in the order of the time array.
						switch (which) {
						case 0:
							setAlarm(context, wallpaper, 2);
							break;

						case 1:
							setAlarm(context, wallpaper, 5);
							break;

						case 2:
							setAlarm(context, wallpaper, 10);
							break;

						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The value 100 is the sentinel that setAlarm treats as cancel, so the
						// negative button removes any reminder set for this wallpaper.
						setAlarm(context, wallpaper, 100);
					}
				}).show();
	}

	/**
	 * 描述：进入大广告页
	 */
	public static void rubPerson(Context context, int adId) {
		Intent intent = new Intent(context, CommonWebActivity.class);
		// The ad id is appended as a query parameter, and CommonWebActivity reads the page address
		// from the "common_url" extra.
		String url = "http://www.app-server.example:8088/blogshow/adbig?adid=" + adId;
		intent.putExtra("common_url", url);
		context.startActivity(intent);
	}

	/**
	 * 描述：设置闹钟,time为100时取消闹钟
	 */
	public static void setAlarm(Context context, Wallpaper wallpaper, int time) {
		// Trigger time is the start time minus the lead in milliseconds; for time 5 that is 5 * 60
		// = 300, times 1000L = 300000 ms earlier. It is worked out even on the cancel path, where
		// it goes unused.
		long times = DateUtil.ParseDate(wallpaper.getStartTime()).getTime() - time * 60 * 1000L;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmServiceListener.class);
		intent.putExtra("ad_brand", wallpaper.getAdBrand());
		intent.putExtra("alarm_time", time);
		// The wallpaper id is the request code, giving each wallpaper its own PendingIntent;
		// FLAG_UPDATE_CURRENT swaps in the new extras, so a second choice replaces the first alarm
		// rather than adding one.
		PendingIntent sender = PendingIntent.getBroadcast(context, wallpaper.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (time == 100) {
			// Cancel matches on the same component and request code, so only this wallpaper's
			// alarm is removed.
			am.cancel(sender);
			showToast(context, "已取消闹钟提醒");
		} else {
			am.set(AlarmManager.RTC_WAKEUP, times, sender);
			showToast(context, "设置成功");
		}
	}

	/**
	 * 显示闹钟提醒的对话框
	 */
	public static void alarmDialog(final Context context, String adBrand, int time) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.alarm_warn_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams wmParams = window.getAttributes();
		// The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px wide display, and
		// wraps its content in height.
		wmParams.width = (int) (dm.widthPixels * 0.8);
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A system alert window is not tied to an activity, so the dialog can appear when the
		// alarm fires with no screen of this app open.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		window.setAttributes(wmParams);
		final MediaPlayer mPlayer = new MediaPlayer();

		// 是否开启声音提醒
		if (SharePreferenceUtil.getInstance(context).getVoice()) {
			AudioManager am;
			try {
				am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				mPlayer.setDataSource(context, uri);
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				// The alarm stream is played at a gain (0 to 1) taken from the alarm stream level.
				float volume = (float) am.getStreamVolume(AudioManager.STREAM_ALARM)
						/ am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				// The ratio runs from 0 to 1; with the alarm stream at 5 of 7 the gain is about
				// 0.71. At level 0 the ringtone is silent even though the voice setting is on.
				mPlayer.setVolume(volume, volume);
				mPlayer.setScreenOnWhilePlaying(true);
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				// A failure while setting up the sound is only logged, so the dialog and wake lock
				// still go ahead without a ringtone.
				e.printStackTrace();
			}
		}

		TextView textView = (TextView) dialog.findViewById(R.id.tv_alarm_warn);
		textView.setText(new StringBuilder().append("大买卖「").append(adBrand).append("」还有「").append(time)
				.append("分钟」开抢，速度去吧~~"));
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "LockScreenActivity");
		// The wake lock turns the screen on and keeps it bright until the dismiss listener
		// releases it.
		mWakeLock.acquire();
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_cycle_shake);
		final ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_alarm_warn);
		// Both buttons end in dismiss, so this listener is the one place the looping ringtone, the
		// wake lock and the shake animation are stopped and freed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					imageView.clearAnimation();
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
					}
					mPlayer.release();
					mWakeLock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.findViewById(R.id.btn_alarm_warn_go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String className = MainActivity_.class.getName();
				// The splash screen opens only when MainActivity_ is not already on top; NEW_TASK
				// is needed because the context here may not be an activity.
				if (!AndroidUtils.isTopActivity(context, className)) {
					Intent intent = SplashActivity_.intent(context).get();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		dialog.findViewById(R.id.btn_alarm_warn_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The shake starts after show so the image is already attached to a visible window.
		imageView.startAnimation(shake);
	}

	/**
	 * app 崩溃时显示的对话框
	 */
	public static void sendAppCrashReport(Context context) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setContentView(R.layout.update_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		TextView tv = (TextView) dialog.findViewById(R.id.found_new);
		tv.setText("灰常抱歉~~~(>_<)~~~");
		TextView msg = (TextView) dialog.findViewById(R.id.update_content);
		msg.setText(context.getString(R.string.app_error_message));
		dialog.show();
		// 确定
		Button help = (Button) dialog.findViewById(R.id.right_now);
		help.setText("提交报告");
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppManager.getInstance().AppExit();
			}
		});
		// 取消
		Button exit = (Button) dialog.findViewById(R.id.say_later);
		exit.setText("立即退出");
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppManager.getInstance().AppExit();
			}
		});
	}

	public static void getInAlphaAnimation(final View view) {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view is made visible when the two-second fade-in starts, so a view that was
				// GONE can fade in.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.startAnimation(animation);
	}

	public static void setOutAlphaAnimation(final View view) {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is only set to GONE after the two-second fade-out ends, so it keeps its
				// space while it fades.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}

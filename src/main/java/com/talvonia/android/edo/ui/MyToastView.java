package com.talvonia.android.edo.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonia.android.edo.R;

public class MyToastView extends Toast {

	private SoundPool soundPool;

	private int soundId;

	private boolean isSound;

	private boolean loaded;

	private boolean shown;

	/**
	 * With isSound false no SoundPool is created, so show and cancel skip all sound work.
	 */
	public MyToastView(Context context, boolean isSound) {
		super(context);
		this.isSound = isSound;
		if (isSound) {
			// One stream at a time is enough, since each toast plays a single short cue.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
			soundId = soundPool.load(context, R.raw.newdatatoast, 1); // 提示音
			// the sample loads in the background: a toast shown before that plays it once loaded
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					loaded = true;
					if (shown) {
						play();
					}
				}
			});
		}

	}

	@Override
	public void show() {
		// The sound is played after super.show() (or once loaded), and any playback exception is
		// only logged so the toast still appears.
		super.show();
		shown = true;
		if (isSound && loaded) {
			play();
		}

	}

	private void play() {
		try {
			soundPool.play(soundId, 20, 20, 1, 0, 1f); // 播放这个声音
		} catch (Exception e) {
			e.printStackTrace();
		}
		// a toast that times out is not cancelled: the pool is released once the cue is over
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				soundPool.release();
			}
		}, 3000);
	}

	@Override
	public void cancel() {
		// cancel releases the pool, so after cancel this instance cannot play its sound again.
		super.cancel();
		if (soundPool != null) {
			soundPool.release();
		}

	}

	/**
	 * The layout must contain a TextView with id toast_text, or tv is null and setText throws.
	 */
	public static MyToastView makeText(Context context, int layout, CharSequence text, boolean isSound) {
		MyToastView result = new MyToastView(context, isSound);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(layout, null);
		TextView tv = (TextView) v.findViewById(R.id.toast_text);
		tv.setText(text);

		result.setView(v);
		// The duration is passed straight to Toast, which treats it as a duration flag rather than
		// a millisecond count.
		result.setDuration(1000);
		result.setGravity(Gravity.CENTER, 0, 0);

		return result;
	}

}

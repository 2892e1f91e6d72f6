/*
 * Downloads a welcome image in the background from the URL in the "wel_download_url" extra and
 * saves it under Constants.IMAGE_DIR at quality 100. It then records both the URL and the saved
 * path in shared preferences. Both preferences are written only after the save returns, so an
 * exception leaves the earlier values. The service always stops itself when the work ends.
 */
package com.talvonia.android.edo.service;

import android.content.Intent;

import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.image.BitmapUtils;
import com.talvonia.android.edo.util.Constants;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.io.FileUtils;
import com.talvonia.android.edo.util.io.IOUtils;
import com.squareup.okhttp.ResponseBody;

import java.io.InputStream;

public class WelcomeDownService extends MultiIntentService {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent, String command) {
		String url = intent.getStringExtra("wel_download_url");
		ResponseBody body = null;
		
		try {
			body = AppClient.downLoadFile(url);
			InputStream inputStream = body.byteStream();
			String path = BitmapUtils.saveBitmap(inputStream,
					Constants.IMAGE_DIR, FileUtils.getFileName(url), 100);
			SharePreferenceUtil.getInstance(this).setWelcomeUrl(url);
			SharePreferenceUtil.getInstance(this).setWelcomePath(path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(body);
			// Runs in finally, so the service stops after both success and failure.
			stopSelf();
		}

	}
}

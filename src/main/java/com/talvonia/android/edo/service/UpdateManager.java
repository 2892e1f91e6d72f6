/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK to external
 * storage with a progress dialog and hands the file to the installer. CheckUpdate reads the
 * package and device details into the verName, model and release fields, then sends them to the
 * server and keeps the reply in a static field that getUpdate returns. showUpdateDialog leads to
 * updateDownload, which builds the progress dialog and starts DownloadUpdateFilesTask. The task
 * streams the file on a worker thread and writes the size strings, which the UI thread reads in
 * onProgressUpdate.
 */
package com.talvonia.android.edo.service;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvonia.android.edo.AppException;
import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.UpdateInfo;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.SysIntentUtil;
import com.talvonia.android.edo.util.io.IOUtils;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序更新工具包
 * 
 */
public class UpdateManager {
	private Context context;
	// 服务器返回的版本检查结果
	private static String updateResult = null;
	
	// 设备信息字符串 
	String verName = ""; // 版本名称 
	String model = ""; //机型
	String release = ""; //平台版本号
	
	/** 更新对话框 */
	private Dialog dialog;
	private TextView tv_download_ing;
	private TextView tv_percent;
	private TextView tv_total_size;
	private ProgressBar update_progress; 
	private String apkFileSize; 
	private String tmpFileSize;
	
	private UpdateManager(Context context) {
		this.context = context;
	}
	
	public static UpdateManager newInstance(Context context) {
		return new UpdateManager(context);
	}
	
	/**
	 * Java evaluates getVersionCode() as an argument before getServerVersion runs, so the device
	 * fields are filled before they are put into the request.
	 */
	public String CheckUpdate(String mobile, final String serUrl) {
		// 获取版本信息 
		try
		{
			updateResult = getServerVersion(mobile, serUrl, getVersionCode()); 
		}
		catch(AppException e)
		{
			updateResult = null; // an earlier check's answer is not this one's
		}
		return updateResult; 
	}
	/**
	 * 获取当前应用的版本号
	 */
	public int getVersionCode() { 
		// Returned unchanged if the package lookup throws; the string fields then keep whatever
		// they held before.
		int verCode = 14; // 版本号 
		try
		{
			PackageInfo pi = AndroidUtils.getPackageInfo(context);
			verCode = pi.versionCode;
			verName = pi.versionName;
			release = Build.VERSION.RELEASE;
			model = Build.MODEL;
			// Model and release are URL-encoded as UTF-8 because they are sent as request values.
			// If encoding throws, the earlier assignments stay.
			model = URLEncoder.encode(model, "UTF-8");
			release = URLEncoder.encode(release, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return verCode;
	}

	/**
	 * 获取服务器中安装包信息
	 */ 
	public String getServerVersion(String mobile, String serUrl, int vercode) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("vername", verName);
		params.put("vercode", vercode);
		params.put("model", model);
		params.put("release", release); 
		// The fixed API path is appended to serUrl as is, so serUrl should have no trailing slash.
		return AppClient.get(serUrl + "/api/version/update.ashx", params);
	}

	public String getUpdate() {
		return updateResult;
	}

	/**
	 * 显示版本更新通知对话框
	 * 
	 * @param updateInfo
	 */
	public void showUpdateDialog(final UpdateInfo updateInfo) {
		final Dialog updateDialog = new Dialog(context, R.style.MyDialog);
		updateDialog.setContentView(R.layout.update_dialog);
		// Back closes the prompt, but a touch outside does not.
		updateDialog.setCancelable(true);
		updateDialog.setCanceledOnTouchOutside(false);
		TextView foundNew = (TextView) updateDialog.findViewById(R.id.found_new);
		foundNew.setText(context.getString(R.string.found_new) + updateInfo.getVerName());
		TextView updateContent = (TextView) updateDialog.findViewById(R.id.update_content);
		updateContent.setText(updateInfo.getContent());
		updateDialog.show();
		
		updateDialog.findViewById(R.id.say_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 updateDialog.dismiss();
			}
		});
		// The prompt is closed before the download dialog opens, so only one dialog shows at a
		// time.
		updateDialog.findViewById(R.id.right_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新对话框消失
				updateDialog.dismiss();
				updateDownload(updateInfo.getDownUrl(), updateInfo.getVerName());
				
			}
		});
	}
	
	/**
	 * 应用程序下载更新
	 * 
	 * @param url
	 * @param verName
	 */
	public void updateDownload(String url, String verName) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_download);
		// Not cancelable, so the user cannot close the progress dialog while the task is still
		// writing the file.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		tv_download_ing = (TextView)dialog.findViewById(R.id.tv_download_ing);
		String fileName = "fengkuang99_" + verName + ".apk";
		tv_download_ing.setText("正在下载 " + fileName);
		update_progress = (ProgressBar)dialog.findViewById(R.id.update_progress_bar);
		tv_percent = (TextView)dialog.findViewById(R.id.tv_percent);
		tv_total_size = (TextView)dialog.findViewById(R.id.tv_total_size);
		// The widget fields must be assigned before the task starts, because onProgressUpdate
		// reads them.
		dialog.show();

		// 若SD卡已挂载，将文件下载至SD卡
		if (AndroidUtils.hasSDCard()) {//sd卡存在执行下载任务
			new DownloadUpdateFilesTask().execute(url, fileName);
		} else {
			UIHelper.showToast(context, context.getString(R.string.sdcard_error));
			dialog.dismiss();
		}
	}
	
	/**
	 * Sets the field to null after closing, so a second call does nothing.
	 */
	private void dismissDialog() {
		if(dialog != null) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
	
	private final class DownloadUpdateFilesTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			ResponseBody body = null;
			BufferedInputStream is = null;
			BufferedOutputStream bos = null;
			File file = null;
			try {
				body = AppClient.downLoadFile(params[0]);
				long fullSize = body.contentLength();
				is = new BufferedInputStream(body.byteStream());
				DecimalFormat df2 = new DecimalFormat("0.00");  
				// Bytes to megabytes with two decimals: 5242880 bytes / 1024 / 1024 = 5.00, giving
				// "5.00MB".
				String s = df2.format(fullSize / 1024.0F / 1024.0F);  
				apkFileSize = s+"MB"; 
				
				// -1 means the response gave no length, and a percentage cannot be computed
				// without it.
				if (fullSize == -1) {
					return null;
				}
				
				String filePath = AndroidUtils.getSDRoot() + File.separator + params[1];
				bos = new BufferedOutputStream(new FileOutputStream(filePath));
				byte[] buff = new byte[4096];
				int count = 0;
				int len = -1;
				while ((len = is.read(buff)) != -1) {
					bos.write(buff, 0, len);
					count += len;
					s = df2.format((float) count / 1024 / 1024);
					tmpFileSize=s+"MB";
					// The float cast avoids integer division, which would stay 0 until the end.
					// Example: 2621440 of 5242880 bytes gives 0.5 × 100 = 50.
					int percent = (int) (((float)count / fullSize) * 100);
					publishProgress(percent);
				}
				bos.flush();
				file = new File(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(body);
				IOUtils.closeQuietly(bos);
				IOUtils.closeQuietly(is);
			}
			return file;
		}
		
		@Override
		protected void onPostExecute(File file) {
			// Closes the progress dialog before either outcome.
			dismissDialog();
			
			// Any failure, including an unknown length, exits the whole app after the toast.
			if(file == null) {
				UIHelper.showToast(context, "抱歉,内存卡容量不足,更新失败~");
				AppManager.getInstance().AppExit();
			} else if(!file.exists()) {
				UIHelper.showToast(context, "抱歉,内存卡容量不足,更新失败~");
				AppManager.getInstance().AppExit();
			} else {
				SysIntentUtil.install(context, file);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// 更新进度
			update_progress.setProgress(values[0]);
			// Runs on the UI thread and shows the value most recently published from
			// doInBackground.
			tv_percent.setText(values[0] + "%");
			tv_total_size.setText(tmpFileSize + "/" + apkFileSize);
		}
	}
}

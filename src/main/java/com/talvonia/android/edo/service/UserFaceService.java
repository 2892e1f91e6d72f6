/*
 * Handles the user's avatar image. The instance methods pick a timestamped file under
 * Constants.FACE_DIR on external storage as the target for a camera shot or a gallery pick, and
 * store its path, File and URI in public fields for callers to read later. The static methods load
 * an avatar from a local path, or else download it and cache it as a JPEG. The result is a
 * UserFace whose bitmap and path are set only on success.
 */
package com.talvonia.android.edo.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.image.BitmapUtils;
import com.talvonia.android.edo.image.ImageUtils;
import com.talvonia.android.edo.model.UserFace;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.Constants;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.io.FileUtils;
import com.talvonia.android.edo.util.io.IOUtils;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户头像处理
 * 
 */
public class UserFaceService {
	private Activity activity;
	/**
	 * Set by getCameraTempFile and getUploadTempFile, and left unchanged when no SD card is
	 * mounted.
	 */
	public String portraitPath;
	public Uri origUri;
	public File portraitFile;
	
	public UserFaceService(Activity activity) {
		this.activity = activity;
	}
	
	/** 
	 * 相机拍照 
	 */
	public Uri getCameraTempFile() {
		Uri origUri;
		if(AndroidUtils.hasSDCard()) {
			File savedir = new File(AndroidUtils.getSDRoot() + File.separator + Constants.FACE_DIR);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// The name has second resolution, so two calls within the same second give the same
			// path.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

			String cropFileName = "face_" + timeStamp + ".jpg";
			portraitPath = savedir.getAbsolutePath() + File.separator + cropFileName;
			portraitFile = new File(portraitPath);
			this.origUri = Uri.fromFile(portraitFile);
			origUri = this.origUri;
		} else {
			UIHelper.showToast(activity, "无法保存上传的头像，请检查SD卡是否挂载");
			origUri = null;
		}
		return origUri;
	}

	/** 
	 * 图库图片上传
	 */
	public Uri getUploadTempFile(Uri dataUri) {
		// Unlike getCameraTempFile, this leaves the origUri field untouched and only returns the
		// URI.
		Uri origUri = null;
		if(AndroidUtils.hasSDCard()) {
			File savedir = new File(AndroidUtils.getSDRoot() + File.separator + Constants.FACE_DIR);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// Tries the non-standard URI form first and falls back to resolving a standard URI
			// through the activity.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(dataUri);
	
			//如果是标准Uri
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(activity, dataUri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			// With no extension found, the name ends in ".jpg".
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
			String cropFileName = "face_" + timeStamp + "." + ext;
			portraitPath = savedir.getAbsolutePath() + File.separator + cropFileName;
			portraitFile = new File(portraitPath);
			origUri = Uri.fromFile(portraitFile);
		} else {
			UIHelper.showToast(activity, "无法保存上传的头像，请检查SD卡是否挂载");
			origUri = null;
		}
		return origUri;
	}
	
	/**
	 * 加载活动用户头像
	 * 
	 * @param path
	 * @param url
	 */
	public static UserFace loadUserFace(String path, String url) {
		UserFace userFace = new UserFace();
		// A local hit returns a UserFace with a null path, while a downloaded one carries its
		// cache path.
		final Bitmap bitmap = BitmapUtils.getSDCardBitmap(path);
		if(bitmap != null) {
			userFace.setBitmap(bitmap);
			userFace.setPath(null);
		} else {
			///缓存没有，则获取网络图，并缓存
			ResponseBody body = null;
			try {
				body = AppClient.downLoadFile(url);
				InputStream is = body.byteStream();
				// Replaces the empty UserFace only if the download succeeds; on an exception the
				// caller gets a UserFace with no bitmap.
				userFace = saveUserFace(is, Constants.FACE_DIR,
						FileUtils.getFileName(url), 90);
			} catch (Exception e) {
				 e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(body);
			}
		}
		return userFace;
	}
	
	/**
	 * 读取字节流并转换成bitmap，保存到cache
	 * 
	 * @param is
	 * @param filePath
	 * @param fileName
	 * @param quality
	 */
	public static UserFace saveUserFace(InputStream is, String filePath, String fileName, int quality) {
		UserFace userFace = new UserFace();
		// A null stream returns an empty UserFace without touching the disk.
		if (is != null) {
			 File cacheDir = null;
			 if(AndroidUtils.hasSDCard()) {
				 cacheDir = new File(AndroidUtils.getSDRoot() + File.separator + filePath);
			 } else {
				 // Falls back to the current activity's cache directory when no SD card is
				 // mounted.
				 cacheDir = AndroidUtils.getCacheDir(AppManager.getInstance().currentActivity());
			 }
			 if(!cacheDir.exists()) {
				 cacheDir.mkdirs();
			 }
			 
			 try {
				 File cacheFile = new File(cacheDir, fileName);
				 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
				 Bitmap bitmap = BitmapUtils.getBitmap(is);
				 // Success needs both a decoded bitmap and a successful JPEG write, at 0 to 100
				 // quality.
				 boolean success = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				 if(success) {
					userFace.setBitmap(bitmap);
					userFace.setPath(cacheFile.getAbsolutePath());
				}
				bos.flush();
				bos.close();
				if (!success) { // no picture: no empty cache file either
					cacheFile.delete();
				}
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return userFace;
	}

}

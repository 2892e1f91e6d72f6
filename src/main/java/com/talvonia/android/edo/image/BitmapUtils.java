package com.talvonia.android.edo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading, saving and freeing bitmaps.
 */
public class BitmapUtils {

	/** A drawable resource decoded as RGB_565 (half the memory of ARGB_8888). */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/** The image file at path, or null when there is none. */
	public static Bitmap getSDCardBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Decodes the stream and saves it as dir/name under the SD card root (PNG for a .png name, else JPEG at quality).
	 * Returns the file's absolute path, or null when the image could not be read or written.
	 */
	public static String saveBitmap(InputStream is, String dir, String name, int quality) {
		Bitmap bitmap = getBitmap(is);
		if (bitmap == null) {
			return null;
		}
		File folder = new File(AndroidUtils.getSDRoot() + File.separator + dir);
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			if (!bitmap.compress(format, quality, os)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(os);
		}
		return file.getAbsolutePath();
	}

	public static void bitMapRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}

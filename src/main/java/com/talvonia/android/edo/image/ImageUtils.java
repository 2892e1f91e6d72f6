package com.talvonia.android.edo.image;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.talvonia.android.edo.util.io.IOUtils;

/**
 * Image paths from Uris, and thumbnails.
 */
public class ImageUtils {

	/** The file path of a file:// Uri; null for a content Uri (look that one up with getAbsoluteImagePath). */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** The file path of a media content Uri (its MediaStore DATA column), or null. */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			IOUtils.closeQuietly(cursor);
		}
	}

	/** The image at path scaled and cropped to w x h, or null when it cannot be read. */
	public static Bitmap loadImgThumbnail(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}
}

/*
 * Image file helpers: detect a file's type from its first bytes, decode a downsampled thumbnail of
 * an exact size, and resolve a picture Uri to a file path, directly for a file Uri or through the
 * media store for a content Uri. Failures give an empty string or null instead of throwing.
 */
package com.obtetro.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：图片类型、缩略图、从 Uri 得到图片路径
 */
public class ImageUtils {

	/**
	 * 按文件头判断图片类型："image/png"、"image/jpeg"、"image/gif"、"image/bmp"，不认识时为 ""
	 */
	public static String getImageType(File file) {
		if (file == null || !file.exists())
			return "";
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Reads one block of at most 8 bytes. Each check below needs at least as many bytes as
			// it inspects, so a short file matches nothing, and an empty file reads -1.
			byte[] head = new byte[8];
			int n = in.read(head);
			// Masking with 0xff turns the signed byte into 0 to 255 before it is compared with
			// values above 127.
			if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G')
				return "image/png";
			if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff)
				return "image/jpeg";
			if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8')
				return "image/gif";
			if (n >= 2 && head[0] == 'B' && head[1] == 'M')
				return "image/bmp";
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					// The stream is closed in finally, so the early returns above still release
					// it.
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return "";
	}

	/**
	 * 读取图片的缩略图，宽高为 w x h（先按比例抽样解码，再裁成指定大小）；读不出时返回 null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// The sample size doubles while the next halving would still cover w by h. For example, a
		// 4000x3000 image with a 200x200 target stops at 8 and decodes to 500x375.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null)
			return null;
		// extractThumbnail scales and centre-crops the bitmap to exactly w by h.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * 非标准 Uri（file:// 直接指向 SD 卡上的文件）的绝对路径；不是这种 Uri 时返回 ""
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// Only the file scheme is handled, so a content Uri or any other Uri gives an empty
		// string.
		if (uri == null || !"file".equals(uri.getScheme()))
			return "";
		String path = uri.getPath();
		return path == null ? "" : path;
	}

	/**
	 * 标准 Uri（媒体库 content://）指向的图片的绝对路径；查不到时返回 ""
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, and a null cursor or an empty result leaves the
			// path empty.
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				imagePath = cursor.getString(column);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// A null column value also becomes an empty string, so callers need only an isEmpty check.
		return imagePath == null ? "" : imagePath;
	}
}

/*
 * Builds one shared set of display options the first time they are requested. The user_default
 * drawable is shown while loading, for an empty URI and on failure, and images are cached in
 * memory and on disk.
 */
package com.obtetro.app.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtetro.R;

/**
 * universal-image-loader 的显示选项：内存和磁盘缓存，加载中和失败时显示默认头像
 */
public class ImageLoadOptions {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// RGB_565 uses two bytes per pixel and has no alpha channel. considerExifParams
			// applies the EXIF orientation, and EXACTLY scales the image to the target size.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.user_default)
					.showImageForEmptyUri(R.drawable.user_default)
					.showImageOnFail(R.drawable.user_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}

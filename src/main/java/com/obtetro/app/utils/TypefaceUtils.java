package com.obtetro.app.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 图标字体：用 assets 中的图标字体显示 TextView 的文字（如 R.string.fa_location_arrow）。
 * The asset is a placeholder: a copy of DejaVu Sans Mono, which has no glyphs for the icon codes.
 */
public class TypefaceUtils {

	public static final String ICON_FONT = "fonts/iconfont.ttf";

	private static Typeface typeface;

	public static void setTypeface(TextView tv) {
		if (tv == null)
			return;
		if (typeface == null) {
			typeface = Typeface.createFromAsset(tv.getContext().getApplicationContext().getAssets(),
					ICON_FONT);
		}
		tv.setTypeface(typeface);
	}
}

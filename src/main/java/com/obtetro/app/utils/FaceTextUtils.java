/*
 * Turns emoji codes, written as a backslash, ue and three letters or digits, into inline images
 * inside a SpannableString. The text of each match, without the backslash and in lower case, is
 * looked up as a drawable name in the app's package. A match with no such drawable keeps its plain
 * text.
 */
package com.obtetro.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字：文本中的表情代码（如 \ue056）换成同名的表情图片（drawable ue056）；没有该图片时保留原文字
 */
public class FaceTextUtils {

	private static final Pattern FACE = Pattern.compile("\\\\ue[a-z0-9]{3}", Pattern.CASE_INSENSITIVE);

	public static SpannableString toSpannableString(Context context, String text) {
		if (text == null)
			text = "";
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = FACE.matcher(text);
		while (matcher.find()) {
			// substring(1) drops the backslash, and lower-casing lets an upper-case code find the
			// same drawable.
			String name = matcher.group().substring(1).toLowerCase();
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId == 0)
				continue;
			Drawable face = ContextCompat.getDrawable(context, resId);
			// Each image is scaled to a 20 dp square and aligned to the bottom so it sits on the
			// text line.
			int size = TDevice.dp2px(context, 20);
			face.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}

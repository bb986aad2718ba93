/*
 * Builds a scale animation that runs from scaleXY to full size around the view's own centre.
 */
package com.obtetro.app.utils;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 常用动画
 */
public class KJAnimations {

	/** 从 scaleXY 倍缩回原大小的缩放动画（以中心为轴），时长 durationMillis */
	public static Animation getScaleAnimation(float scaleXY, long durationMillis) {
		// The 0.5 pivots relative to the view keep it scaling in place. For example, 1.5 shrinks
		// the view back to full size and 0.5 grows it.
		ScaleAnimation scale = new ScaleAnimation(scaleXY, 1.0f, scaleXY, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(durationMillis);
		return scale;
	}
}

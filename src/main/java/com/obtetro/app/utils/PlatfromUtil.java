/*
 * Shows a "from" label in a TextView for a post's client-type code, and hides the view for any
 * other code.
 */
package com.obtetro.app.utils;

import android.view.View;
import android.widget.TextView;

/**
 * 显示动态是从哪种客户端发出的；未知的客户端不显示
 */
public class PlatfromUtil {

	public static final int CLIENT_MOBILE = 2;
	public static final int CLIENT_ANDROID = 3;
	public static final int CLIENT_IPHONE = 4;
	public static final int CLIENT_WINDOWS_PHONE = 5;
	public static final int CLIENT_WECHAT = 6;

	public static void setPlatFromString(TextView tv, int platfrom) {
		String name;
		switch (platfrom) {
		case CLIENT_MOBILE:
			name = "手机";
			break;
		case CLIENT_ANDROID:
			name = "Android";
			break;
		case CLIENT_IPHONE:
			name = "iPhone";
			break;
		case CLIENT_WINDOWS_PHONE:
			name = "Windows Phone";
			break;
		case CLIENT_WECHAT:
			name = "微信";
			break;
		default:
			// Hiding returns before setText, so the old text stays in place but is not visible.
			tv.setVisibility(View.GONE);
			return;
		}
		// For example, code 3 shows 来自Android, and the view is made visible again in case an
		// earlier unknown code hid it.
		tv.setText("来自" + name);
		tv.setVisibility(View.VISIBLE);
	}
}

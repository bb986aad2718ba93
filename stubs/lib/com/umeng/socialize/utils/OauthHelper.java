// Stand-in for Umeng Social SDK's OauthHelper: whether the user authorized sharing to a platform.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    private static final String PREFERENCES = "umeng_socialize_oauth";

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return preferences(context).getBoolean(platform.name(), false);
    }

    /** Records that the user authorized the platform. */
    public static void setAuthenticated(Context context, SHARE_MEDIA platform) {
        preferences(context).edit().putBoolean(platform.name(), true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

// Stand-in for Umeng Social SDK's UMQQSsoHandler: the QQ platform's settings.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }
}

// Stand-in for Umeng Social SDK's UMSsoHandler: one platform's settings (title, link) for the share service.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private String title;
    private String targetUrl;

    public abstract SHARE_MEDIA getPlatform();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** Makes the share service use this handler for its platform. */
    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }
}

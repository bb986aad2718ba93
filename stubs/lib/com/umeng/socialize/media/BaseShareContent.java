// Stand-in for Umeng Social SDK's BaseShareContent: what is shared to one platform (title, text, image, link).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

    private String title;
    private String shareContent;
    private UMImage shareImage;
    private String targetUrl;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}

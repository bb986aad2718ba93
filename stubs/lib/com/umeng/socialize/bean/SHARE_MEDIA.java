// Stand-in for Umeng Social SDK's SHARE_MEDIA: the share platforms, each with the package of its app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ", "com.tencent.mobileqq"),
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    SINA("新浪微博", "com.sina.weibo");

    private final String showWord;
    private final String appPackage;

    SHARE_MEDIA(String showWord, String appPackage) {
        this.showWord = showWord;
        this.appPackage = appPackage;
    }

    /** The platform's name as the user reads it. */
    public String getShowWord() {
        return showWord;
    }

    /** The package of the platform's app that receives the share. */
    public String getAppPackage() {
        return appPackage;
    }
}

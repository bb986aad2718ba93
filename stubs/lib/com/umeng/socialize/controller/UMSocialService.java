// Stand-in for Umeng Social SDK's UMSocialService: hands a share to the platform's app (or the system share sheet) with Android's ACTION_SEND; authorization is the user's yes or no in a dialog.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareImage;
    private BaseShareContent shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * The image is stored but never attached to the share; only text goes out in this stub.
     */
    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    /** Content for the media's own platform; it takes the place of the text and handler settings there. */
    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    /** Shares the platform's content, or the text with the title and link of the platform's handler. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        String title = null;
        String text = shareContent;
        String url = null;
        if (shareMedia != null && shareMedia.getTargetPlatform() == platform) {
            title = shareMedia.getTitle();
            text = shareMedia.getShareContent();
            url = shareMedia.getTargetUrl();
        } else {
            UMSsoHandler handler = SocializeConfig.getHandler(platform);
            if (handler != null) {
                title = handler.getTitle();
                url = handler.getTargetUrl();
            }
        }
        share(context, platform, title, url == null ? text : text + " " + url, listener);
    }

    /** Shares the text alone. */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        share(context, platform, null, shareContent, listener);
    }

    private void share(Context context, SHARE_MEDIA platform, String title, String text,
                       SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.setPackage(platform.getAppPackage());
        Intent intent = send;
        if (send.resolveActivity(context.getPackageManager()) == null) {
            send.setPackage(null);
            intent = Intent.createChooser(send, "分享到" + platform.getShowWord());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (listener != null) {
            // onComplete with 200 follows as soon as the app or chooser opens, whether or not the
            // user then shares, unlike the SDK, which reports the platform's answer.
            listener.onComplete(platform, 200);
        }
    }

    /** Asks the user to authorize sharing to the platform; a yes is remembered by OauthHelper. */
    public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        if (!(context instanceof Activity)) {
            listener.onError(new SocializeException("授权需要在界面中进行"), platform);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("授权" + platform.getShowWord())
                .setMessage("允许分享内容到" + platform.getShowWord() + "？")
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OauthHelper.setAuthenticated(context, platform);
                        // The Bundle holds no token or user id, unlike the SDK's OAuth result,
                        // because a yes in the dialog is the whole authorization here.
                        listener.onComplete(new Bundle(), platform);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(platform);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(platform);
                    }
                })
                .show();
    }
}

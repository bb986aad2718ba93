// Stand-in for Umeng Social SDK's SocializeListeners: the authorization and share callbacks.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface SnsPostListener {
        void onStart();

        /** eCode 200: the share was handed to the platform. */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}

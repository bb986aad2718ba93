// Stand-in for Umeng Social SDK's SocializeConfig: the platform handlers added to the share service.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {

    private static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS =
            new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    public void setSsoHandler(UMSsoHandler handler) {
        addHandler(handler);
    }

    public static synchronized void addHandler(UMSsoHandler handler) {
        HANDLERS.put(handler.getPlatform(), handler);
    }

    /** The handler added for the platform, or null. */
    public static synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return HANDLERS.get(platform);
    }
}

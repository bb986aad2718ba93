// Stand-in for Umeng Social SDK's UMImage: an image to share, from the app's resources.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.resourceId = resourceId;
    }
}

// Stand-in for KJFrame's BitmapCallBack: hears when KJBitmap starts loading an image and when it has it.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

    /** Loading begins. */
    public void onPreLoad() {
    }

    /** The image is loaded; null when there was nothing to load. */
    public void onSuccess(Bitmap bitmap) {
    }
}

// Stand-in for KJFrame's BitmapHelper: bitmap scaling.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapHelper {

    /** A copy of the bitmap scaled by the same factor in both directions. */
    public static Bitmap scaleWithXY(Bitmap src, float scaleXY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleXY, scaleXY);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}

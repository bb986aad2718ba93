// Stand-in for multi_image_selector's PermissionsUtils: asks for a runtime permission not yet granted.
package me.nereo.multi_image_selector.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {

    /** Asks for the permission unless it is granted; the answer reaches the activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
        }
    }
}

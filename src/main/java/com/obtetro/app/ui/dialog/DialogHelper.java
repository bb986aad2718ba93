/*
 * Creates a WaitDialog with the given message and returns it without showing it, which leaves show
 * and dismiss to the caller.
 */
package com.obtetro.app.ui.dialog;

import android.content.Context;

/**
 * Builds the app's wait dialog.
 */
public class DialogHelper {

    public static WaitDialog getWaitDialog(Context context, String message) {
        WaitDialog dialog = new WaitDialog(context);
        dialog.setMessage(message);
        return dialog;
    }
}

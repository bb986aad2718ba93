/*
 * A modal progress dialog with no title; its message can be replaced while it is shown, and a
 * touch outside does not dismiss it.
 */
package com.obtetro.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.obtetro.R;

/**
 * A spinner with a message, shown while a request runs.
 */
public class WaitDialog extends Dialog {

    private final TextView mMessage;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before the lookup below, or there is no message view to
        // find.
        setContentView(R.layout.dialog_wait);
        setCanceledOnTouchOutside(false);
        mMessage = (TextView) findViewById(R.id.wait_dialog_message);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setMessage(int resId) {
        mMessage.setText(resId);
    }
}

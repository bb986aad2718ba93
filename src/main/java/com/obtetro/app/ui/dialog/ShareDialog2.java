/*
 * Shows the share layout as a dialog and sends a tap on any of its six target views to one
 * listener, passing the tapped view's id so the caller decides what to do. The listener is read at
 * click time, so it can be set before or after the dialog is shown.
 */
package com.obtetro.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.obtetro.R;

/**
 * Lists the share targets; a tap hands the target's view id to the OnSharePlatformClick listener.
 */
public class ShareDialog2 extends AppCompatDialog implements View.OnClickListener {

    /**
     * Every id here is wired in onCreate and must exist in dialog_share, or findViewById returns
     * null and the loop throws.
     */
    private static final int[] PLATFORM_IDS = {R.id.ly_share_weichat_circle, R.id.ly_share_weichat,
            R.id.ly_share_sina_weibo, R.id.ly_share_qq, R.id.ly_share_copy_link, R.id.ly_share_more_option};

    private OnSharePlatformClick mListener;

    public interface OnSharePlatformClick {
        void onPlatformClick(int id);
    }

    public ShareDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        for (int id : PLATFORM_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnPlatformClickListener(OnSharePlatformClick listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps that come before a listener is set are dropped.
        if (mListener != null) {
            mListener.onPlatformClick(v.getId());
        }
    }
}

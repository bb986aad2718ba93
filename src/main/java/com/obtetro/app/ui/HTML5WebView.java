/*
 * A WebView whose constructors both attach an SGDownloadListener, so downloads started in the page
 * are passed to it.
 */
package com.obtetro.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页视图：下载交给SGDownloadListener
 */
public class HTML5WebView extends WebView {

    Context mContext;

    public HTML5WebView(Context context) {
        // Delegates to the two-argument constructor, so both creation paths set the download
        // listener.
        this(context, null);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setDownloadListener(new SGDownloadListener(this));
    }
}

package com.obtetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obtetro.app.view.SideBar;

/**
 * The letter index bar beside a sorted list; the same bar as SideBar.
 */
public class IndexView extends SideBar {

    public IndexView(Context context) {
        super(context);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

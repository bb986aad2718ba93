// Stand-in for AMap Navi SDK's AMapNaviView: a plain view in place of the navigation map, with its exit button.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewListener naviViewListener;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button exit = new Button(context);
        exit.setText("退出导航");
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (naviViewListener != null) {
                    naviViewListener.onNaviCancel();
                }
            }
        });
        addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        naviViewListener = listener;
    }

    /**
     * These lifecycle calls do nothing here, while the SDK's view needs them to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

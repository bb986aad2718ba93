/*
 * A ViewPager whose swipe paging can be switched off: setEnableTouchScroll sets a flag that both
 * touch handlers check, and setAdapter can also open a chosen page.
 */
package com.obtetro.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoScrollViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves like a plain ViewPager until touch scrolling is disabled.
     */
    private boolean mIsEnable = true;
    public PhotoScrollViewPager(Context context) {
		super(context);
	}

	public PhotoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsEnable) {
            try{
                return super.onInterceptTouchEvent(ev);
            }catch (IllegalArgumentException e){
                return false;
            }
        }else{
            // While disabled, nothing is intercepted, so child views still get their touches.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsEnable ? super.onTouchEvent(ev) : false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setAdapter(PagerAdapter adapter, int currentPosition) {
        super.setAdapter(adapter);
        // No smooth scroll is used, so setAdapter(a, 3) shows page 3 at once.
        setCurrentItem(currentPosition, false);
    }

    public void setEnableTouchScroll(boolean isEnable) {
        mIsEnable = isEnable;
    }

    
}

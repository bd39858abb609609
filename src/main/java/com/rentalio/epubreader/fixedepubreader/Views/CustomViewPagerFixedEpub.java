/*
 * Keeps the fixed-layout pages from swiping while the pen mode is active, and otherwise pages as a
 * normal ViewPager. The mode is checked on every touch event, so switching it takes effect from
 * the next event.
 */
package com.rentalio.epubreader.fixedepubreader.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.rentalio.commons.notifier.GlobalDataManager;

/**
 * ViewPager of the fixed-layout EPUB reader (R.layout.epub_fixed_layout, id viewpager). It does
 * not turn pages while the pen is drawing (GlobalDataManager mode PEN_ENABLE), so that the strokes
 * reach the pages.
 */
public class CustomViewPagerFixedEpub extends ViewPager {

    public CustomViewPagerFixedEpub(Context context) {
        super(context);
    }

    public CustomViewPagerFixedEpub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from intercept leaves the gesture to the page views. Returning false
        // from onTouchEvent below means the pager consumes nothing, so no drag starts.
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_ENABLE) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_ENABLE) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Extends the SDK ViewPager with a lock flag. While locked, both touch hooks return false, so
 * swipes are ignored and pages change only from code, for example through setCurrentItem.
 */
package com.cymetec.pointcenter.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可鎖定的 ViewPager：鎖定時不能手動滑動，只能由程式換頁
 */
public class CutsomViewPager extends com.cymetec.game.channel.sdk.viewpager.CutsomViewPager {
    private boolean locked;

    public CutsomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, super is not called, so the pager neither intercepts children's touches nor
        // tracks drags; when unlocked, the default ViewPager behaviour applies.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}

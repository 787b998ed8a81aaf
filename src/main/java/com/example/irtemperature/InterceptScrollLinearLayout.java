/*
 * A LinearLayout that keeps every touch event for itself, so views nested inside it never receive
 * touches.
 */
package com.example.irtemperature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

// 拦截全部触摸事件的LinearLayout
public class InterceptScrollLinearLayout extends LinearLayout {
    public InterceptScrollLinearLayout(Context context) {
        super(context);
    }
    public InterceptScrollLinearLayout(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public InterceptScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true for every event, including the first DOWN, sends the whole gesture to this
     * layout's own onTouchEvent instead of to any child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截所有触摸事件，不再传给子视图
        return true;
    }

}

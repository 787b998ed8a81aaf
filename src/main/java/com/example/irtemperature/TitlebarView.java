package com.example.irtemperature;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar of a screen.
 */
public class TitlebarView extends LinearLayout {
    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

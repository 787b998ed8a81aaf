package com.example.irtemperature.config;

import android.content.Context;
import android.graphics.Color;

import com.example.irtemperature.helper.SwipeMenu;
import com.example.irtemperature.helper.SwipeMenuCreator;
import com.example.irtemperature.helper.SwipeMenuItem;

/**
 * The swipe menu of the user lists: item 0 "置顶" (grey), item 1 "删除" (red).
 */
public class SwipeMenuConfig {

    public static SwipeMenuCreator initCreator(Context context) {
        // Each item is 90dp wide.
        final int width = (int) (90 * context.getResources().getDisplayMetrics().density);
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                menu.addMenuItem(new SwipeMenuItem("置顶", Color.rgb(0xC9, 0xC9, 0xCE), width));
                // Index 1: DifferentMenuActivity removes the row for this one.
                menu.addMenuItem(new SwipeMenuItem("删除", Color.rgb(0xF9, 0x3F, 0x25), width));
            }
        };
    }
}

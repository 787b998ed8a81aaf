package com.example.irtemperature.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row's swipe menu: its items, in the order they are shown (index 0 leftmost).
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}

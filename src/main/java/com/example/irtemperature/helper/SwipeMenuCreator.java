package com.example.irtemperature.helper;

/**
 * Fills the menu of one row; SwipeMenuListView calls it once for each row view it makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

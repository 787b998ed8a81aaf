/*
 * Stand-in for the MPAndroidChart chart library, which no registry reached here serves: a chart
 * renderer, not rebuilt. Only what UserActivity names.
 */
package com.github.mikephil.charting.listener;

/**
 * Turns touches on a chart into gestures.
 */
public abstract class ChartTouchListener {
    // The kind of the last gesture; no caller names one.
    public enum ChartGesture {
    }
}

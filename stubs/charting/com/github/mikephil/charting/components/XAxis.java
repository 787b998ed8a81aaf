/*
 * Stand-in for the MPAndroidChart chart library, which no registry reached here serves: a chart
 * renderer, not rebuilt. Only what UserActivity names.
 */
package com.github.mikephil.charting.components;

/**
 * A chart's x axis: keeps the range and label count it is given.
 */
public class XAxis {
    private float axisMaximum;
    private float axisMinimum;
    private int labelCount;
    private boolean forceLabels;

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }
}

/*
 * Stand-in for the MPAndroidChart chart library, which no registry reached here serves: a chart
 * renderer, not rebuilt. Only what UserActivity names.
 */
package com.github.mikephil.charting.components;

/**
 * A chart's y axis.
 */
public class YAxis {
}

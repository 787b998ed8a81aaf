/*
 * Stand-in for the MPAndroidChart chart library, which no registry reached here serves: a chart
 * renderer, not rebuilt. Only what UserActivity names.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a chart.
 */
public class Entry {
}

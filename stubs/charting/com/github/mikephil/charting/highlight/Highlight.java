/*
 * Stand-in for the MPAndroidChart chart library, which no registry reached here serves: a chart
 * renderer, not rebuilt. Only what UserActivity names.
 */
package com.github.mikephil.charting.highlight;

/**
 * The highlighted point of a chart.
 */
public class Highlight {
}

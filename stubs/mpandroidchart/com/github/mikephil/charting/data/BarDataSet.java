/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The bars of one data set with their colours (bar i takes colour i, repeating). */
public class BarDataSet {
    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = {Color.GRAY};
    private int highLightAlpha = 120;
    private int highLightColor = Color.BLACK;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }
}

package com.github.mikephil.charting.data;

import java.util.List;

/** TODO(issue 6) */
public class BarDataSet {
    public BarDataSet(List<BarEntry> yVals, String label) {}
    public void setColors(int[] colors) {}
    public void setHighLightAlpha(int alpha) {}
    public void setHighLightColor(int color) {}
}

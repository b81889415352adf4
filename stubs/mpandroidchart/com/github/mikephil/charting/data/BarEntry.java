package com.github.mikephil.charting.data;

/** TODO(issue 6) */
public class BarEntry extends Entry {
    public BarEntry(float[] vals, int xIndex) {}
}

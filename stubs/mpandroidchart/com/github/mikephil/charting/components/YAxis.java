package com.github.mikephil.charting.components;

/** TODO(issue 6) */
public class YAxis {
    public void setEnabled(boolean enabled) {}
}

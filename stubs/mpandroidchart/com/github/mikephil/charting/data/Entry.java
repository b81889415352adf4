package com.github.mikephil.charting.data;

/** TODO(issue 6) */
public class Entry {
    public int getXIndex() { return 0; }
    public float getVal() { return 0; }
}

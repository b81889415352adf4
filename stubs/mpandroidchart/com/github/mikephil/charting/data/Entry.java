/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.data;

/** One value of a data set at an x index (the position of its x label). */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public float getVal() {
        return val;
    }
}

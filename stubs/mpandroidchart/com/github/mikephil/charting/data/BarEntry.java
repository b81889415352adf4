/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.data;

/** A bar built from stacked values; its value is the sum of them. */
public class BarEntry extends Entry {
    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}

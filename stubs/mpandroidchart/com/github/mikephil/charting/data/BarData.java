/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the data sets a BarChart draws. */
public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}

package com.github.mikephil.charting.data;

import java.util.List;

/** TODO(issue 6) */
public class BarData {
    public BarData(List<String> xVals, List<BarDataSet> dataSets) {}
}

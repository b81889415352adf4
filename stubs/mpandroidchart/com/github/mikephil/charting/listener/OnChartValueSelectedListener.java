/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);
    void onNothingSelected();
}

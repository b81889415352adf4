package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** TODO(issue 6) */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public void setDescription(String description) {}
    public void setOnChartGestureListener(OnChartGestureListener l) {}
    public void setDrawGridBackground(boolean enabled) {}
    public void setDrawBarShadow(boolean enabled) {}
    public void setData(BarData data) {}
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {}
}

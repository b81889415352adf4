/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws the first data set as bars side by side, each in its colour, scaled to the largest value,
 * with the x labels under them and the data set's label at the top. The view's width is split into
 * one slot per x label; a bar fills the middle 70% of its slot. A tap within a bar's width, above
 * the labels, selects that bar (drawn in the highlight colour) and calls onValueSelected with its
 * entry; a tap anywhere else clears the selection and calls onNothingSelected.
 */
public class BarChart extends View {
    private static final float BAR_WIDTH = 0.7f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private Highlight highlight;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;

    public BarChart(Context context) {
        super(context);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The stand-in draws no description. */
    public void setDescription(String description) {
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    /** The stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The stand-in draws no bar shadows. */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    private List<BarEntry> entries() {
        return data.getDataSets().get(0).getYVals();
    }

    private float slotWidth() {
        return (float) getWidth() / Math.max(1, data.getXVals().size());
    }

    /** The y of the bars' base line: the labels are drawn below it. */
    private float baseLine() {
        return getHeight() - (xAxis.isEnabled() ? paint.getTextSize() * 2 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        BarDataSet set = data.getDataSets().get(0);
        float slot = slotWidth();
        float top = paint.getTextSize() * 2;
        float base = baseLine();
        float max = 0f;
        for (BarEntry e : entries()) {
            max = Math.max(max, e.getVal());
        }
        for (BarEntry e : entries()) {
            float left = slot * (e.getXIndex() + (1 - BAR_WIDTH) / 2);
            float barTop = max > 0 ? base - (base - top) * e.getVal() / max : base;
            paint.setColor(set.getColor(e.getXIndex()));
            canvas.drawRect(left, barTop, left + slot * BAR_WIDTH, base, paint);
            if (highlight != null && highlight.getXIndex() == e.getXIndex()) {
                paint.setColor(set.getHighLightColor());
                paint.setAlpha(set.getHighLightAlpha());
                canvas.drawRect(left, barTop, left + slot * BAR_WIDTH, base, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(set.getLabel(), 0, paint.getTextSize(), paint);
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            List<String> labels = data.getXVals();
            for (int i = 0; i < labels.size(); i++) {
                canvas.drawText(labels.get(i), slot * (i + 0.5f), base + paint.getTextSize() * 1.5f, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (gestureListener != null) {
            gestureListener.onChartSingleTapped(event);
        }
        BarEntry hit = null;
        if (data != null && !data.getDataSets().isEmpty() && event.getY() < baseLine()) {
            float slot = slotWidth();
            for (BarEntry e : entries()) {
                float left = slot * (e.getXIndex() + (1 - BAR_WIDTH) / 2);
                if (event.getX() >= left && event.getX() <= left + slot * BAR_WIDTH) {
                    hit = e;
                }
            }
        }
        if (hit != null) {
            highlight = new Highlight(hit.getXIndex());
            if (selectionListener != null) {
                selectionListener.onValueSelected(hit, 0, highlight);
            }
        } else {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        }
        invalidate();
        return true;
    }
}

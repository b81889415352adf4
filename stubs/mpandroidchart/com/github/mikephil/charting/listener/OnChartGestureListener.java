/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    void onChartLongPressed(MotionEvent me);
    void onChartDoubleTapped(MotionEvent me);
    void onChartSingleTapped(MotionEvent me);
    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
    void onChartScale(MotionEvent me, float scaleX, float scaleY);
    void onChartTranslate(MotionEvent me, float dX, float dY);
}

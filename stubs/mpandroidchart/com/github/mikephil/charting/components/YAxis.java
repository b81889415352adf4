/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.components;

/** A y axis; the stand-in draws none, so enabling it changes nothing. */
public class YAxis {
    public void setEnabled(boolean enabled) {
    }
}

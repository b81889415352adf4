/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls CloudMoney's chart fragments make, not from the library's source.
 */
package com.github.mikephil.charting.components;

/** The x axis: its labels are drawn under the bars while it is enabled. */
public class XAxis {
    public enum XAxisPosition { BOTTOM }

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The stand-in draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** The stand-in draws the labels at the bottom, the only position its callers use. */
    public void setPosition(XAxisPosition position) {
    }
}

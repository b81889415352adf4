package com.github.mikephil.charting.components;

/** TODO(issue 6) */
public class XAxis {
    public enum XAxisPosition { BOTTOM }
    public void setEnabled(boolean enabled) {}
    public void setDrawGridLines(boolean enabled) {}
    public void setPosition(XAxisPosition position) {}
}

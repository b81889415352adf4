package com.github.mikephil.charting.highlight;

/** TODO(issue 6) */
public class Highlight {
}

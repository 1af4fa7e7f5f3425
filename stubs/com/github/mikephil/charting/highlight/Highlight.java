// Stand-in for com.github.mikephil.charting.highlight.Highlight (MPAndroidChart v3.0, not served
// by any registry); the stand-in chart highlights nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}

// Stand-in for com.github.mikephil.charting.formatter.PercentFormatter (MPAndroidChart v3.0, not
// served by any registry); the stand-in chart draws no value texts.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}

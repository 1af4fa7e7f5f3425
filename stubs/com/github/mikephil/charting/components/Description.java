// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart v3.0, not
// served by any registry); the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}

// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart v3.0, not served
// by any registry): a few colour palettes of this stand-in's own.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These five palettes do not hold MPAndroidChart's own ColorTemplate values, so slice colours
     * drawn from them differ from those the real library gives.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 196, 120), Color.rgb(255, 240, 150), Color.rgb(190, 230, 150),
            Color.rgb(150, 215, 240), Color.rgb(240, 160, 170)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 60, 100), Color.rgb(250, 150, 40), Color.rgb(250, 220, 50),
            Color.rgb(100, 200, 90), Color.rgb(60, 150, 230)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 40), Color.rgb(40, 120, 200), Color.rgb(240, 180, 20),
            Color.rgb(40, 170, 90), Color.rgb(140, 70, 180)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 235), Color.rgb(130, 190, 200), Color.rgb(70, 140, 160),
            Color.rgb(40, 100, 120), Color.rgb(20, 60, 80)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(170, 150, 200), Color.rgb(150, 200, 190), Color.rgb(240, 200, 170),
            Color.rgb(200, 170, 150), Color.rgb(220, 180, 210)};

    /** Android's holo blue (#33B5E5). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}

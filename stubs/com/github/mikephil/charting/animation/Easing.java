// Stand-in for com.github.mikephil.charting.animation.Easing (MPAndroidChart v3.0, not served by
// any registry). The stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}

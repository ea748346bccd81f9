/*
 * Builds an alpha animation that pulses a view: each fade lasts one second and repeats 60 times in
 * reverse, giving 61 alternating fade-in and fade-out passes of about 61 seconds in all.
 */
package pl.mimedex.ibokmobile.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {
    public AlphaAnimation animationFadeInAndOut(){
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        fadeIn.setRepeatCount(60);
        fadeIn.setRepeatMode(Animation.REVERSE);
        return fadeIn;
    }
}

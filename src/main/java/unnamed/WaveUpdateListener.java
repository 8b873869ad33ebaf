/*
 * Invalidates the Wave view on every animator frame so its bars are drawn again.
 */
package unnamed;

import android.animation.ValueAnimator;

import org.yy.cast.view.Wave;

/**
 * Redraws the Wave bars on every animation frame.
 */
public class WaveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Wave wave;

    public WaveUpdateListener(Wave wave) {
        this.wave = wave;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        wave.invalidate();
    }
}

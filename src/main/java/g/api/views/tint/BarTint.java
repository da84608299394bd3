/*
 * Wraps one view used as a bar and sets its background colour and alpha, or runs an alpha
 * animation on it.
 */
package g.api.views.tint;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A coloured bar (a view) whose colour and transparency a fragment sets.
 */
public class BarTint {

    private final View bar;

    public BarTint(View bar) {
        this.bar = bar;
    }

    public void setColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setAlpha(float alpha) {
        bar.setAlpha(alpha);
    }

    /**
     * The animation does not change the view's alpha property. Once it ends, the bar shows its own
     * alpha again unless the listener sets it.
     */
    public void animateAlpha(float from, float to, long durationMs, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(durationMs);
        animation.setAnimationListener(listener);
        bar.startAnimation(animation);
    }
}

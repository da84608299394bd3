/*
 * A centred TextView whose background is its own GradientDrawable, so the two setters change the
 * corner radius and fill colour without replacing the background.
 */
package g.api.views.textview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text on a rounded, coloured badge.
 */
public class BadgeView extends TextView {

    private final GradientDrawable badge = new GradientDrawable();

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackground(badge);
    }

    /**
     * The radius is in pixels; half the view's height gives round ends.
     */
    public void setBadgeRadius(int radiusPx) {
        badge.setCornerRadius(radiusPx);
    }

    public void setBadgeBackgroundColor(int color) {
        badge.setColor(color);
    }
}

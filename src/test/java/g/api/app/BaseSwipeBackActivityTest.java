/*
 * Checks that the swipe-back activity's theme is translucent, then drives a drag from the left
 * edge of its SwipeBackLayout and expects the activity to be finishing afterwards.
 */
package g.api.app;

import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import g.api.app.swipeback.SwipeBackLayout;

@RunWith(RobolectricTestRunner.class)
public class BaseSwipeBackActivityTest {

    @Test
    public void startsTranslucentAndClosesOnLeftEdgeSwipe() {
        BaseSwipeBackActivity activity = Robolectric.buildActivity(BaseSwipeBackActivity.class).setup().get();
        // The default of false makes the assertion fail when the theme leaves the attribute unset.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(a.getBoolean(0, false));
        a.recycle();

        SwipeBackLayout layout = activity.getSwipeBackLayout();
        int width = layout.getWidth();
        float y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press lands at x = 2, on the left edge, and the moves go to 60 and then to twice the
        // layout width, so the drag runs well past the full width.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2 * width, y, 0));
        // Checking width > 0 ensures the layout was really measured, since on a zero-width layout
        // the gesture would mean nothing.
        assertTrue(width > 0 && activity.isFinishing());
    }
}

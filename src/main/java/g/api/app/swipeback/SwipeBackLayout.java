/*
 * Moves the activity's window content into this layout and lets the user drag it horizontally from
 * a tracked edge. Capture starts only in onEdgeDragStarted, the position is clamped to 0 through
 * the width, and release settles the view fully out or back. computeScroll drives the settle frame
 * by frame, and onViewPositionChanged finishes the activity once the left edge reaches the width.
 */
package g.api.app.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's window content; dragging it from the left edge past a third of the width
 * (or flinging it) slides it out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Returning false means a plain touch on the content never starts a drag; only an
                // edge drag captures it.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // The content is set by then, because interception returns false while it is null.
                dragHelper.captureChildView(content, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range marks the child as horizontally draggable for the helper.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // For example, with a width of 1080, a left of -20 becomes 0 and 1200 becomes
                // 1080, so the content never moves left of its place or past the right edge.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // The isFinishing check makes finish run once even if later moves still report the
                // right edge; the zero transition drops the exit animation because the content has
                // already slid out.
                if (left >= getWidth() && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // For example, with a width of 1080 the limit is 360: a release at 400 closes and
                // a slow release at 300 returns to 0. A rightward fling faster than the minimum
                // velocity closes at any distance.
                boolean close = xvel > dragHelper.getMinVelocity() || child.getLeft() > getWidth() / 3;
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                // invalidate starts the computeScroll loop that animates the settle.
                invalidate();
            }
        });
    }

    /**
     * @param edgeFlags ViewDragHelper.EDGE_* flags; 1 is the left edge
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken as the content, so this needs setContentView to have
        // run.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until attached, touches pass through unhandled.
        return content != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle by one frame and reposts until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}

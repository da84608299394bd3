/*
 * Tracks vertical drags in both intercept and touch handling. Once a downward move passes the
 * touch slop and the handler allows it, the layout takes the gesture and shifts the content by
 * half the finger's distance. On release the content animates back, and a halved pull of at least
 * the refresh distance starts a refresh. The refreshing flag blocks new pulls and autoRefresh
 * until refreshComplete clears it.
 */
package g.api.views.pull2refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container: pulling its content (the last child) down far enough starts a
 * refresh through the PtrHandler; refreshComplete() ends it.
 */
public class PtrFrameLayout extends FrameLayout {

    private final int touchSlop;
    private final int refreshDistance;
    private PtrHandler ptrHandler;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp in pixels. It is compared with the halved pull, so the finger must travel twice
        // this distance, 128dp.
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void autoRefresh() {
        if (!refreshing && ptrHandler != null) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Only clears the flag; the content was already animated back to rest on release.
     */
    public void refreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a pull has started, so the layout takes the gesture from its child and
        // later events go to onTouchEvent.
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        // Always consumes the event, so the layout keeps getting the moves and the release of a
        // gesture that no child handled.
        return true;
    }

    private boolean trackPull(MotionEvent ev) {
        View content = getChildAt(getChildCount() - 1);
        // Halved so the content moves at half the finger's speed. On ACTION_DOWN this value comes
        // from the previous downY and goes unused.
        float pull = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    // Decided once per gesture: after it turns true, later moves keep translating
                    // without asking the handler again. Example: with a touch slop of 16px, a 20px
                    // drag gives pull 10, and 10 * 2 = 20 > 16, so the handler is asked.
                    pulling = content != null && !refreshing && ptrHandler != null && pull * 2 > touchSlop
                            && ptrHandler.checkCanDoRefresh(this, content, null);
                }
                if (pulling) {
                    // Clamped at 0, so dragging back above the start point stops the content at
                    // its resting place.
                    content.setTranslationY(Math.max(0, pull));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // The animation back to 0 starts whether or not the refresh distance was
                    // reached.
                    content.animate().translationY(0);
                    if (pull >= refreshDistance) {
                        // autoRefresh sets refreshing before calling onRefreshBegin, so a second
                        // release cannot start another refresh meanwhile.
                        autoRefresh();
                    }
                }
                break;
        }
        return pulling;
    }
}

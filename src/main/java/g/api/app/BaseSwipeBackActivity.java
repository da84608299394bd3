/*
 * Swipe-back activity that applies the SwipeBackLayout theme after creation and lets the page be
 * dragged away from the left edge only.
 */
package g.api.app;

import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;

import g.api.R;
import g.api.app.swipeback.SwipeBackActivity;
import g.api.app.swipeback.SwipeBackLayout;

public class BaseSwipeBackActivity extends SwipeBackActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.SwipeBackLayout);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }
}

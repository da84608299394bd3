package g.api.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import g.api.views.tint.BarTint;

/**
 * Fragment 返回事件处理
 */
public abstract class BackHandledFragment extends AbsBaseFragment {

    protected BackHandledInterface handler;

    public abstract boolean handleBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBarTint(new BarTint(statusBarView(getActivity())));
        // Fails fast in onCreate with ClassCastException when the host lacks BackHandledInterface.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.handler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers on every start, so the host holds the most recently started fragment.
        handler.setSelectedFragment(this);
    }

    /**
     * Called from onCreate, before the subclass's own onCreate code, with the bar over the status
     * bar of the host window (transparent until a subclass colours it).
     */
    protected void initBarTint(BarTint bar) {
    }

    private static View statusBarView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View bar = decor.findViewWithTag(BarTint.class);
        if (bar == null) {
            bar = new View(activity);
            bar.setTag(BarTint.class);
            // As tall as the window's top inset (the status bar), so it covers no content; 0 where the
            // window has none, and below API 23, which can't read it here.
            bar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    v.getLayoutParams().height = v.getRootWindowInsets().getSystemWindowInsetTop();
                    v.requestLayout();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        }
        return bar;
    }

}

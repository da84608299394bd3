/*
 * Base fragment that keeps an optional root view and, when attached, tints the system bar through
 * the host activity's tint manager if the host implements TintProvider. Subclasses override
 * applyTint to replace the default black.
 */
package g.api.app;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import g.api.views.systembar.SystemBarTintManager;

public abstract class AbsBaseFragment extends Fragment {

    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * {@inheritDoc}
     *
     * @param activity
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't provide a tint manager, or returns null (as AbsBaseActivity does
        // below KitKat), leaves the bar untouched.
        if (getActivity() instanceof TintProvider) {
            SystemBarTintManager tintManager = ((TintProvider) getActivity()).getTintManager();
            if (tintManager != null) {
                applyTint(tintManager);
            }
        }
    }


    protected void applyTint(SystemBarTintManager tintManager) {
        tintManager.setTintColor(Color.BLACK);
    }

    public void applyOptions(boolean showActionBar, boolean showHomeButton, int... actionIds) {

    }
}

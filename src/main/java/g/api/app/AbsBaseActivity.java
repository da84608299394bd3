/*
 * Base activity that tints the system bar on creation and lets a registered callback bracket
 * finish() and a registered handler intercept the back key. onCreate asks getTintManager for a
 * manager, which exists only from KitKat on, and passes it to applyTint, which subclasses override
 * to change the default black. finish calls onBeforeFinish, then the platform finish, then
 * onAfterFinish. onBackPressed runs the default behaviour unless the handler returns true.
 */
package g.api.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import g.api.views.systembar.SystemBarTintManager;

public abstract class AbsBaseActivity extends AppCompatActivity implements TintProvider {

	private FinishCallback finishCallback;

	private BackPressHandler backPressHandler;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarTintManager tintManager = getTintManager();
		// Below KitKat getTintManager returns null, so no tint is applied there.
		if (tintManager != null) {
			applyTint(tintManager);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public SystemBarTintManager getTintManager() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setTintEnabled(true);
			return tintManager;
		}
		return null;
	}


	protected void applyTint(SystemBarTintManager tintManager) {
		tintManager.setTintColor(Color.BLACK);
	}

	public void applyOptions(boolean showActionBar, boolean showHomeButton, int... actionIds) {

	}

	public void setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}

	public void setBackPressHandler(BackPressHandler backPressHandler) {
		this.backPressHandler = backPressHandler;
	}

	@Override public void finish() {
		if (null != finishCallback) {
			finishCallback.onBeforeFinish();
		}
		super.finish();
		if (null != finishCallback) {
			finishCallback.onAfterFinish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onBackPressed() {
		if (null == backPressHandler) {
			super.onBackPressed();
		} else {
			if (!backPressHandler.handleBackPressed()) {
				super.onBackPressed();
			}
		}
	}
}

/*
 * Hooks that AbsBaseActivity.finish calls just before and just after the platform finish.
 */
package g.api.app;

public interface FinishCallback {

	void onBeforeFinish();

	void onAfterFinish();

}

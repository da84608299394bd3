/*
 * Supplies the system bar tint manager that AbsBaseFragment asks its host for; it may return null.
 */
package g.api.app;

import g.api.views.systembar.SystemBarTintManager;

public interface TintProvider {

    SystemBarTintManager getTintManager();

}

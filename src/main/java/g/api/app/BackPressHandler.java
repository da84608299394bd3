/*
 * Return true to consume the back key in AbsBaseActivity; false runs the default.
 */
package g.api.app;

public interface BackPressHandler {

	boolean handleBackPressed();

}

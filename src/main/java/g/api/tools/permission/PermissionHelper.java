/*
 * Checks and requests runtime permissions, and records in the PreferencesHelper store which
 * permissions were ever asked for. requestPermissions marks each permission as asked before
 * requesting it. somePermissionPermanentlyDenied needs that mark, because the system's rationale
 * flag is also false for a permission that was never asked. When that method returns true,
 * showSettingsDialog can send the user to the app's details screen to grant the permission by
 * hand.
 */
package g.api.tools.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import g.api.tools.cache.PreferencesHelper;

/**
 * Runtime permissions: check, request (with a rationale once the user has refused), and send the
 * user to the app's settings when a refusal is final.
 */
public class PermissionHelper {

    /**
     * Key prefix for the asked marks. Only whether the stored value is non-null matters, so "1"
     * serves as the mark.
     */
    private static final String ASKED = "permission_asked_";

    /**
     * True only when every given permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Activity activity, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a permission was asked for before, is not granted and may not be asked again.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, String... perms) {
        PreferencesHelper asked = new PreferencesHelper(activity);
        for (String perm : perms) {
            // Example: a permission that was asked once and refused with "don't ask again" has the
            // mark, is not granted and gets no rationale, so it counts. A permission never asked
            // has no mark and is skipped.
            if (asked.getString(ASKED + perm, null) != null
                    && ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        PreferencesHelper asked = new PreferencesHelper(activity);
        boolean showRationale = false;
        for (String perm : perms) {
            // The mark is written before any dialog appears, so it stays even if the user then
            // cancels the rationale.
            asked.putString(ASKED + perm, "1");
            // If any single permission needs a rationale, the dialog is shown for the whole set.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Cancel only closes the dialog. No request is made, so no permission result comes back to
        // the activity.
        new AlertDialog.Builder(activity).setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void showSettingsDialog(final Activity activity, String rationale, String button,
                                          final int requestCode) {
        new AlertDialog.Builder(activity).setMessage(rationale)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details screen for this app's package. The result
                        // returns to the activity under requestCode, where the caller can check
                        // again with hasPermissions.
                        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}

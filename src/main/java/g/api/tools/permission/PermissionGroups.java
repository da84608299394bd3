/*
 * Named arrays of permissions to check or request together; CAMERA holds only the camera
 * permission.
 */
package g.api.tools.permission;

import android.Manifest;

public class PermissionGroups {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};
}

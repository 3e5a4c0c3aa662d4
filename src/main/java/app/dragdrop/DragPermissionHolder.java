/*
 * Wraps the DragAndDropPermissions an activity requests for a drop event, stored as a plain
 * Object. fromDragEvent returns null below API 24 (N) or when the request yields no permissions,
 * and a holder otherwise.
 */
package app.dragdrop;

import android.app.Activity;
import android.os.Build;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

public final class DragPermissionHolder {
    private Object permissions;

    private DragPermissionHolder(Object permissions) {
        this.permissions = permissions;
    }

    public static DragPermissionHolder fromDragEvent(Activity activity, DragEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DragAndDropPermissions value = activity.requestDragAndDropPermissions(event);
            return value != null ? new DragPermissionHolder(value) : null;
        } else {
            return null;
        }
    }
}

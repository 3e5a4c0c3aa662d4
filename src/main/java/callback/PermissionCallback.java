/*
 * A two-outcome callback: one method for a granted request and one for a denied request.
 */
package callback;

/** Result of a runtime-permission request (BaseActivity/BaseFragment.requestAppPermissions). */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}

/*
 * Callback pair: one method runs on a granted outcome, the other on a denied one.
 */
package space.brarotor.protector.utils.permissions;

public interface PermissionCallback {
    void onPermissionGranted();
    void onPermissionDenied();
}

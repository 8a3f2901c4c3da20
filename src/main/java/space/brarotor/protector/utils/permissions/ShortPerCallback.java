/*
 * Both callbacks do nothing here, so a subclass may override just one.
 */
package space.brarotor.protector.utils.permissions;

public abstract class ShortPerCallback implements PermissionCallback{
    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {

    }
}

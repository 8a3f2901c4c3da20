/*
 * Holds the package-qualified custom permission name as a constant, nested under a permission
 * class.
 */
package space.brarotor.protector;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive push notifications
         */
        public static final String C2D_MESSAGE = "space.brarotor.protector.permission.C2D_MESSAGE";
    }
}

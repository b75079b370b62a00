/*
 * Holds one permission name as a string constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package ir.renvinex.sami;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.renvinex.iroman.permission.C2D_MESSAGE";
    }
}

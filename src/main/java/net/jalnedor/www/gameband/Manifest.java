/*
 * Declares the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package net.jalnedor.www.gameband;

/**
 * The nested permission class only groups the string, so it is referenced as
 * Manifest.permission.C2D_MESSAGE.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="net.jalnedor.www.gameband.permission.C2D_MESSAGE";
    }
}

/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.priterel.cubebox;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.priterel.cubebox.permission.C2D_MESSAGE";
    }
}

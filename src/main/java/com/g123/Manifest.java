package com.g123;

/**
 * Holds the app's permission name constants.
 */
public final class Manifest {
    public static final class permission {
        /**
         * This name follows the package name plus the GCM C2D_MESSAGE suffix.
         */
        public static final String C2D_MESSAGE="com.g123.permission.C2D_MESSAGE";
    }
}

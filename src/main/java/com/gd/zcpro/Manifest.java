/*
 * Permission names as string constants, one from the platform and one under this app's package.
 */
package com.gd.zcpro;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.gd.zcpro.permission.JPUSH_MESSAGE";
    }
}

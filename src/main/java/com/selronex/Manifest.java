/*
 * Holds the app's custom permission name string for JPush messages.
 */
package com.selronex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.selronex.permission.JPUSH_MESSAGE";
    }
}

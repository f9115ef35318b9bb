package com.torberio.wallpaper;

/**
 * Permission name constants for this package, usable from code.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torberio.wallpaper.permission.JPUSH_MESSAGE";
    }
}

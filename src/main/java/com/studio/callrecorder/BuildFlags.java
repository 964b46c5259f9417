package com.studio.callrecorder;

public final class BuildFlags {
    /**
     * parseBoolean makes these runtime values, not compile-time constants.
     */
    public static final boolean debugLogging = Boolean.parseBoolean("false");
    public static final boolean premiumEnabled = Boolean.parseBoolean("true");
    public static final boolean betaEnabled = Boolean.parseBoolean("false");
}

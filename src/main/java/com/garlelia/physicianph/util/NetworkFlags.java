package com.garlelia.physicianph.util;

/**
 * Global network state flags used by AppUtils.isOnline().
 */
public final class NetworkFlags {

    /**
     * When true, forces the app to treat the device as "online" even when
     * no real network connection is detected.
     * Set by AppUtils.isOnline() when offline mode is active and no connection exists.
     */
    public static boolean networkOverride = false;

    /**
     * When true, the app is operating in offline mode.
     */
    public static boolean offlineMode = false;
}

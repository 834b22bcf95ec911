// Stand-in for the Facebook SDK (not served by any registry here): its global settings and start.
package com.facebook;

public class FacebookSdk {
    public static boolean debugEnabled;
    public static boolean autoInitEnabled;
    public static boolean autoLogAppEventsEnabled;
    public static boolean advertiserIDCollectionEnabled;
    private static boolean initialized;

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static void fullyInitialize() {
        initialized = true;
    }

    /**
     * True only after fullyInitialize, unlike the Facebook SDK, where isInitialized tracks
     * sdkInitialize instead.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}

// Stand-in for Facebook Audience Network (not served by any registry here): global ad settings.
package com.facebook.ads;

public class AdSettings {
    public static boolean debugBuild;

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }
}

// Stand-in for the Vungle SDK (not served by any registry here). Init succeeds for a non-empty app
// id, else calls onError; loadAd loads a non-empty placement once initialized; play starts, ends
// completed, and uses the ad up. Init, load and play results come back later on the main thread.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    /** Error codes of the stand-in. */
    private static final int ERROR_NO_APP_ID = 1;
    private static final int ERROR_NO_PLACEMENT = 2;
    private static final int ERROR_NOT_LOADED = 3;
    private static final int ERROR_NOT_INITIALIZED = 9;

    private static final Set<String> loadedPlacements = new HashSet<>();
    private static boolean initialized;

    public static void init(final String appId, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    callback.onError(new VungleException(ERROR_NO_APP_ID, "no app id"));
                    return;
                }
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onError(placementId, new VungleException(ERROR_NOT_INITIALIZED, "not initialized"));
                } else if (placementId == null || placementId.isEmpty()) {
                    callback.onError(placementId, new VungleException(ERROR_NO_PLACEMENT, "no placement id"));
                } else {
                    loadedPlacements.add(placementId);
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean loaded = loadedPlacements.remove(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    callback.onError(placementId, new VungleException(ERROR_NOT_LOADED, "ad not loaded"));
                    return;
                }
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            }
        });
    }
}

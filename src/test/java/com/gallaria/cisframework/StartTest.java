/*
 * Checks what the app does at start-up: CISApplication reads its settings asset, creates a bridge
 * for each configured SDK plus CISNative, and registers each bridge's protocol with the
 * dispatcher; the main activity's lifecycle then reaches the bridges. Two further tests change how
 * the app starts: an application subclass whose assets lack the settings file, and a config entry
 * marked not to be instanced.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StartTest extends AppTestBase {
    /**
     * The bridge classes the test app's settings asset lists; each must be created at start-up.
     */
    private static final String[] BRIDGES = {"com.gallaria.admob.CISAdMob", "com.gallaria.facebookad.CISFacebookAd",
            "com.gallaria.facebooksdk.CISFacebookSDK", "com.gallaria.google.CISGoogleSignIn",
            "com.gallaria.google.iab.CISGoogleIAB", "com.gallaria.umeng.CISUmeng", "com.gallaria.vungle.ad.CISVungleAdSDK"};

    @Test
    public void startReadsSettingsCreatesEverySdkAndForwardsTheMainActivityLifecycle() throws Exception {
        // Settings values are strings; "true" turns on s_showlog, and "True" is kept as written.
        assertEquals("true", CISApplication.GetConfigData("autobuild-nativelog"));
        assertTrue(CISApplication.s_showlog);
        assertEquals("True", CISApplication.GetConfigData("autobuild-MultiDex"));

        CISApplication app = CISApplication.mApplication;
        Set<String> created = new HashSet<>();
        for (ICIScustomSDK sdk : app.mSDKs) created.add(sdk.getClass().getName());
        Set<String> expected = new HashSet<>(Arrays.asList(BRIDGES));
        expected.add(CISNative.class.getName());
        assertEquals(expected, created);
        // CISNative is created after the configured bridges.
        assertTrue(app.mSDKs.get(app.mSDKs.size() - 1) instanceof CISNative);

        // One protocol key per bridge, nine in all, including the native protocol and cis.test.
        Map<?, ?> receivers = (Map<?, ?>) getStatic(CISApiDispatcher.class, "s_receiverDic");
        assertEquals(new HashSet<>(Arrays.asList("com.gallaria.native.android", "cis.test", "com.gallaria.admob",
                "com.gallaria.facebookad", "com.gallaria.facebook", "com.gallaria.google", "com.gallaria.google.iab",
                "com.gallaria.umeng", "com.gallaria.vungle.ad")), receivers.keySet());

        // The Umeng counters are read first so that only this pause and resume are counted; each
        // must rise by one.
        int resumes = UMGameAgent.resumes;
        int pauses = UMGameAgent.pauses;
        controller.pause();
        controller.resume();
        assertEquals(pauses + 1, UMGameAgent.pauses);
        assertEquals(resumes + 1, UMGameAgent.resumes);
    }

    /** The app as built without its settings asset: its assets hold no CISFrameworkData. */
    public static class AppWithoutSettings extends CISApplication {
        @Override
        public AssetManager getAssets() {
            // The system's assets hold none of the app's files, so no settings are found.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    @Config(application = AppWithoutSettings.class)
    public void withoutTheSettingsAssetTheAppStartsWithTheNativeProtocolAlone() throws Exception {
        // Without settings there is no config, and CISNative is the only SDK, yet its protocol
        // still answers.
        assertNull(CISApplication.GetConfigData("autobuild-nativelog"));
        assertEquals(1, CISApplication.mApplication.mSDKs.size());
        assertTrue(call("com.gallaria.native.android", "NativeIsSupport").getBoolean("supported"));
    }

    @Test
    public void anSdkWhoseInstancingIsFalseIsNotCreated() throws Exception {
        CISApplication app = CISApplication.mApplication;
        HashMap<String, JSONObject> sdkData = new HashMap<>();
        // A single config entry with instancing false replaces the app's SDK data by reflection.
        sdkData.put(BRIDGES[0], new JSONObject().put("package", BRIDGES[0]).put("instancing", false));
        Field field = CISApplication.class.getDeclaredField("mSDKdata");
        field.setAccessible(true);
        field.set(app, sdkData);

        // onCreate runs again on the same app with that data.
        app.onCreate();

        // The list then holds CISNative alone, so a second onCreate rebuilds the list rather than
        // adding to the bridges created before.
        assertEquals(1, app.mSDKs.size());
        assertTrue(app.mSDKs.get(0) instanceof CISNative);
    }
}

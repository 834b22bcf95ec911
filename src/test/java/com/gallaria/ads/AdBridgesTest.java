/*
 * Drives the three ad bridges through the dispatcher as Unity would. Each test sends JSON messages
 * for one protocol, lets the main looper run, then checks the events recorded in
 * UnityPlayer.messages and the answers that calls return at once. The AdMob and Facebook bridges
 * are expected to report boolean success and ready fields. The Vungle bridge is expected to use
 * lower-case method names and the strings "True" and "False". AppTestBase launches a fresh
 * activity and clears the shared statics around each test, so ads loaded in one test do not carry
 * into the next.
 */
package com.gallaria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdSettings;
import com.gallaria.cisframework.AppTestBase;
import com.gallaria.cisframework.CISApiDispatcher;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

public class AdBridgesTest extends AppTestBase {
    private static final String ADMOB = "com.gallaria.admob";
    private static final String FACEBOOK_AD = "com.gallaria.facebookad";
    private static final String VUNGLE = "com.gallaria.vungle.ad";

    @Test
    public void adMobInitsLoadsAndShowsARewardedVideo() throws Exception {
        // AdUnitIdVideo inside SDKInit's data becomes the placement that OnVideoAdLoad and
        // OnVideoAdShow report below, for example "ca-app-pub-1/2".
        send(ADMOB, "SDKInit", "data", data("AdUnitIdVideo", "ca-app-pub-1/2"));
        JSONObject init = lastSent("SDKInitResult");
        assertTrue(init.getBoolean("success"));
        assertEquals(ADMOB, init.getString("sdkId"));
        assertEquals(ADMOB, call(ADMOB, "GetSDKId").getString("id"));

        send(ADMOB, "LoadVideoAd");
        assertTrue(lastSent("OnVideoAdLoad").getBoolean("success"));
        assertEquals("ca-app-pub-1/2", lastSent("OnVideoAdLoad").getString("placement"));
        // Unity asks from its own thread; the answer waits for the check on the main thread.
        FutureTask<String> ready = new FutureTask<>(() -> CISApiDispatcher.CISAPIProtocol_Receive_Call(message(ADMOB, "IsVideoAdReady")));
        new Thread(ready).start();
        while (!ready.isDone()) idle();
        assertTrue(new JSONObject(ready.get()).getBoolean("ready"));
        // Asked from the test thread itself, the same call is expected to answer without the idle
        // loop.
        assertTrue(call(ADMOB, "IsVideoAdReady").getBoolean("ready"));

        send(ADMOB, "ShowVideoAd");
        assertEquals("ca-app-pub-1/2", lastSent("OnVideoAdShow").getString("placement"));
        // Exactly one finish event is expected, so showing must not report the end of the video
        // twice.
        assertEquals(1, sent("OnVideoAdFinish").size());
        assertTrue(lastSent("OnVideoAdFinish").getBoolean("success"));
        // Showing uses up the loaded ad, so readiness stays false until the next load.
        assertFalse(call(ADMOB, "IsVideoAdReady").getBoolean("ready"));
    }

    @Test
    public void adMobTestAdShowBeforeLoadAndASecondLoadInFlight() throws Exception {
        send(ADMOB, "SDKInit", "data", data("isTestAd", true));
        // Show before any load still answers Unity, with a finish whose success is false.
        send(ADMOB, "ShowVideoAd");
        assertFalse(lastSent("OnVideoAdFinish").getBoolean("success"));

        // Both loads are queued before the looper runs, so the second arrives while the first is
        // still loading; only one OnVideoAdLoad may result.
        CISApiDispatcher.CISAPIProtocol_Receive(message(ADMOB, "LoadVideoAd"));
        CISApiDispatcher.CISAPIProtocol_Receive(message(ADMOB, "LoadVideoAd"));
        idle();
        assertEquals(1, sent("OnVideoAdLoad").size());
        // With isTestAd set and no AdUnitIdVideo given, the bridge is expected to load from this
        // fixed placement.
        assertEquals("ca-app-pub-3940256099942544/5224354917", lastSent("OnVideoAdLoad").getString("placement"));
    }

    @Test
    public void adMobWithoutAnAdUnitIdFailsToLoad() throws Exception {
        // data() with no pairs gives an empty object, so no ad unit id is known and the load must
        // fail.
        send(ADMOB, "SDKInit", "data", data());
        send(ADMOB, "LoadVideoAd");
        assertFalse(lastSent("OnVideoAdLoad").getBoolean("success"));
        assertFalse(call(ADMOB, "IsVideoAdReady").getBoolean("ready"));
    }

    @Test
    public void facebookAdInitsPlacementsLoadsAndShows() throws Exception {
        // Showing before SDKInit and InitPlacements still answers Unity, with a failed finish.
        send(FACEBOOK_AD, "ShowVideoAd", "placement", "P1");
        assertFalse(lastSent("OnVideoAdFinish").getBoolean("success"));

        send(FACEBOOK_AD, "SDKInit", "data", data("DebugBuild", true));
        // InitPlacements loads the first listed placement at once, without a LoadVideoAd message.
        send(FACEBOOK_AD, "InitPlacements", "videoPlacements", Arrays.asList("P1", "P2"));
        assertTrue(AdSettings.debugBuild);
        JSONObject load = lastSent("OnVideoAdLoad");
        assertTrue(load.getBoolean("success"));
        assertEquals("P1", load.getString("placement"));
        assertTrue(call(FACEBOOK_AD, "IsVideoAdReady").getBoolean("ready"));

        send(FACEBOOK_AD, "ShowVideoAd", "placement", "P1");
        assertEquals("P1", lastSent("OnVideoAdShow").getString("placement"));
        // Two finishes in all: the failed one from the early show and this successful one.
        assertEquals(2, sent("OnVideoAdFinish").size());
        assertTrue(lastSent("OnVideoAdFinish").getBoolean("success"));
        assertFalse(call(FACEBOOK_AD, "IsVideoAdReady").getBoolean("ready"));

        send(FACEBOOK_AD, "LoadVideoAd", "placement", "P1");
        // A second load after the show adds a second OnVideoAdLoad.
        assertEquals(2, sent("OnVideoAdLoad").size());
        assertTrue(call(FACEBOOK_AD, "IsVideoAdReady").getBoolean("ready"));

        // InitPlacements again while the ad it replaces is still loading: the new ad loads.
        CISApiDispatcher.CISAPIProtocol_Receive(message(FACEBOOK_AD, "InitPlacements", "videoPlacements", Arrays.asList("P3")));
        // send idles, so the queued P3 work and this P4 replacement run together here; the last
        // load event must name P4.
        send(FACEBOOK_AD, "InitPlacements", "videoPlacements", Arrays.asList("P4"));
        assertEquals("P4", lastSent("OnVideoAdLoad").getString("placement"));
    }

    @Test
    public void facebookAdWithoutAPlacementFailsToLoad() throws Exception {
        // An empty placement list leaves nothing to load, which is reported as a failed load.
        send(FACEBOOK_AD, "InitPlacements", "videoPlacements", Collections.emptyList());
        assertFalse(lastSent("OnVideoAdLoad").getBoolean("success"));
        assertFalse(call(FACEBOOK_AD, "IsVideoAdReady").getBoolean("ready"));
    }

    @Test
    public void vungleRetriesAFailedInitThenLoadsAndPlays() throws Exception {
        send(VUNGLE, "showVideoAd");
        // The show before init reports failure as the string "False", not as a boolean.
        assertEquals("False", lastSent("onVideoFinish").getString("success"));

        // An init with empty ids gives no usable SDK, so the load after it sends no onVideoLoaded
        // at all.
        send(VUNGLE, "init", "placementId", "", "appId", "");
        send(VUNGLE, "loadVideoAd");
        assertTrue(sent("onVideoLoaded").isEmpty());

        send(VUNGLE, "init", "placementId", "VUNGLE-PLAY", "appId", "app-1");
        // Unlike Facebook's InitPlacements, a good init does not load by itself; only the next
        // loadVideoAd does.
        assertTrue(sent("onVideoLoaded").isEmpty());
        assertFalse(call(VUNGLE, "isVideoAdReady").getBoolean("ready"));
        send(VUNGLE, "loadVideoAd");
        assertEquals("True", lastSent("onVideoLoaded").getString("success"));
        assertTrue(call(VUNGLE, "isVideoAdReady").getBoolean("ready"));

        send(VUNGLE, "showVideoAd");
        // One start event and one successful finish per show.
        assertEquals(1, sent("onVideoStartPlay").size());
        assertEquals("True", lastSent("onVideoFinish").getString("success"));
        assertFalse(call(VUNGLE, "isVideoAdReady").getBoolean("ready"));
    }

    @Test
    public void vungleWithoutAPlacementFailsToLoad() throws Exception {
        // appId without placementId: the load is expected to answer "False" rather than stay
        // silent.
        send(VUNGLE, "init", "appId", "app-1");
        send(VUNGLE, "loadVideoAd");
        assertEquals("False", lastSent("onVideoLoaded").getString("success"));
        assertFalse(call(VUNGLE, "isVideoAdReady").getBoolean("ready"));
    }
}

/*
 * Connects dispatcher messages to the Audience Network rewarded video SDK. onCreate registers the
 * instance with CISApiDispatcher, onActivityCreated stores the activity, SDKInit may set the debug
 * flag, and InitPlacements takes the first placement, initializes the SDK if needed and creates
 * the single ad object, which starts loading at once. Load, show and readiness requests then act
 * on that object, and its listener reports load, show and finish results back through the
 * dispatcher. InitPlacements reads mInstance and the stored activity, so it must come after
 * onCreate and onActivityCreated.
 */
package com.gallaria.facebookad;

import android.app.Activity;
import android.app.Application;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.ICIScustomSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CISFacebookAd extends CISFacebookAdProtocol implements ICIScustomSDK {

    /**
     * The one live ad object: null until InitPlacements runs, and null again after
     * onActivityDestroyed.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set in onCreate; InitPlacements writes the placement and reads the activity through it, so a
     * call before onCreate would dereference null.
     */
    private static CISFacebookAd mInstance;
    private String m_placementId;
    private Activity m_mainActivity;
    /**
     * Set only by onRewardedVideoCompleted and cleared by a new object, a load result or an
     * impression; onRewardedVideoClosed reads it so that a completed view does not also report
     * failure.
     */
    private Boolean m_isRewardedVideoCompleted = false;
    /**
     * Blocks a second loadAd while one is pending; cleared when the listener reports success or
     * error, or when a new object replaces the old one.
     */
    private Boolean m_videoOnLoading = false;
    private Boolean m_debugBuild = false;

    /*
     * CISFacebookAdProtocol
     */

    @Override
    void Receive_SDKInit(HashMap data) {
        if(data == null)
            return;

        // A missing key keeps the previous flag; a non-Boolean value throws ClassCastException,
        // which processMessage catches and logs.
        Boolean debugBuild = (Boolean)data.get("DebugBuild");
        if(debugBuild != null) {
            m_debugBuild = debugBuild;
        }
    }

    @Override
    void Receive_InitPlacements(ArrayList videoPlacements) {
        String placementId = null;
        // Only the first entry is used; a null or empty list leaves the id null, and that null is
        // what the ad object is built with.
        if(videoPlacements != null && videoPlacements.size() > 0) {
            placementId = videoPlacements.get(0).toString();
        }

        Log(" placementId " + placementId);
        mInstance.m_placementId = placementId;

        Log("debug build: " + m_debugBuild);
        // Applied before SDK initialization and ad creation so that both see the setting.
        AdSettings.setDebugBuild(m_debugBuild);

        // SDK initialization happens once per process, but every InitPlacements call still
        // replaces the ad object.
        if (!AudienceNetworkAds.isInitialized(mInstance.m_mainActivity)) {
            AudienceNetworkAds.InitListener listener = new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                    Log("AudienceNetworkAds -> onInitialized(): " + initResult.getMessage());
                }
            };

            AudienceNetworkAds
                    .buildInitSettings(mInstance.m_mainActivity)
                    .withInitListener(listener)
                    .initialize();
            Log("AudienceNetworkAds.initialize");
        }

        mInstance.CreateRewardVideoAd();
    }

    @Override
    void Receive_LoadVideoAd(String placement) {
        // The placement argument is ignored; the single ad object is the one loaded.
        loadVideoAd();
    }

    private void loadVideoAd() {
        // Without an ad object or with a load already pending, this does nothing.
        if (rewardedVideoAd == null || m_videoOnLoading) return;

        if (!rewardedVideoAd.isAdLoaded()) {
            m_videoOnLoading = true;
            Log("rewardedVideoAd.loadAd()");
            rewardedVideoAd.loadAd();
        } else if (rewardedVideoAd.isAdInvalidated()) {
            CreateRewardVideoAd();
        }
    }

    @Override
    void Receive_ShowVideoAd(String placement) {
        if (isVideoAdReady()) {
            rewardedVideoAd.show();
        } else {
            // When no ad is ready the caller gets an immediate failed finish carrying its own
            // placement.
            Send_OnVideoAdFinish(PROTOCOL, false, placement);
        }
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_IsVideoAdReady(String placement) {
        return Ret_IsVideoAdReadyRet(PROTOCOL, isVideoAdReady());
    }

    boolean isVideoAdReady()
    {
        // Ready means an object exists, its load has finished, and the SDK has not invalidated it.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
    }

    private void CreateRewardVideoAd() {

        // Only one ad object exists at a time; the old one is destroyed before the reference is
        // replaced. A destroyed ad reports no more, so a load it left in flight is forgotten.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        // The flags belong to the old object; they are reset because its callbacks no longer
        // arrive.
        m_videoOnLoading = false;
        m_isRewardedVideoCompleted = false;
        rewardedVideoAd = new RewardedVideoAd(m_mainActivity, m_placementId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load
                Log("Rewarded video ad failed to load: " + error.getErrorMessage());
                // Failure goes out under PROTOCOL with the ad's own placement id, not the one the
                // caller asked for.
                Send_OnVideoAdLoad(PROTOCOL, false, ad.getPlacementId());
                m_videoOnLoading = false;
                m_isRewardedVideoCompleted = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                m_videoOnLoading = false;
                m_isRewardedVideoCompleted = false;
                Send_OnVideoAdLoad(PROTOCOL, true, ad.getPlacementId());
                Log("Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log(" Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video ad impression - the event will fire when the
                // video starts playing
                Log("Rewarded video ad impression logged! (start playing)");
                Send_OnVideoAdShow(PROTOCOL, ad.getPlacementId());
                // Each new playback starts as not completed, so a close before completion is
                // reported as failure.
                m_isRewardedVideoCompleted = false;
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                Log( "Rewarded video completed!");
                m_isRewardedVideoCompleted = true;

                // Success is sent on completion, before the close event, and without a placement.
                Send_OnVideoAdFinish(PROTOCOL, true, null);
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed; report failure if it was not completed
                Log("Rewarded video ad closed! "+"m_isRewardedVideoCompleted = " + m_isRewardedVideoCompleted.toString());
                // A close without completion reports failure, so a shown video ends with a finish
                // message either way.
                if (!m_isRewardedVideoCompleted) {
                    Send_OnVideoAdFinish(PROTOCOL, false, null);
                }
            }
        });

        // Every new object starts loading right away, so callers need not send LoadVideoAd after
        // InitPlacements.
        loadVideoAd();
    }

    /*
     * Return Message
     */
    @Override
    CISApiDispatcher.CISApiMessage Receive_GetSDKId() {
        // GetSDKId callers therefore get a null reply.
        return null;
    }

    /*
     * App ICIScustomSDK Class
     */
    @Override
    public void onCreate(Application app) {

        mInstance = this;
        // Registration comes before the ad-process check, so it happens in every process.
        CISApiDispatcher.RegistReceiver(PROTOCOL, mInstance, Arrays.asList(PROTOCOL_AD));

        if (AudienceNetworkAds.isInAdsProcess(app)) {
            // skip next operations of app since this code is running in the ad process
            return;
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        m_mainActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // After this, readiness is false and ShowVideoAd sends an immediate failure until
        // InitPlacements builds a new object.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }
}

/*
 * Connects the CIS message dispatcher to AdMob rewarded video. onCreate registers this object as a
 * receiver, and the protocol base class routes incoming messages to the Receive_ handlers here.
 * Receive_SDKInit stores the ad unit id and is expected to run first, since loading, showing and
 * every event use that id. Receive_LoadVideoAd creates and loads a RewardedAd on the UI thread,
 * and Receive_ShowVideoAd shows it. Receive_IsVideoAdReady blocks its caller until the UI thread
 * reports whether the ad is loaded. Results go back through the Send_ methods as OnVideoAdLoad,
 * OnVideoAdShow and OnVideoAdFinish messages.
 */
package com.gallaria.admob;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.ICIScustomSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Bridges CIS framework messages on "com.gallaria.admob" to AdMob rewarded video. Only one RewardedAd
 * is held at a time, and every event reports the ad unit id chosen at SDKInit rather than the
 * placement passed in.
 */
public class CISAdMob extends CISAdMobProtocol  implements ICIScustomSDK {

    public static final String TAG = CISAdMob.class.getName();
    /**
     * Has the same value as the base class's PROTOCOL, which it hides; onCreate registers this
     * receiver under it.
     */
    public static final String PROTOCOL = "com.gallaria.admob";
    /**
     * Null until Receive_SDKInit runs, and still null after it if the data lacks AdUnitIdVideo and
     * isTestAd is not true.
     */
    private String tempPlacement;
    private Application application;
    /**
     * Null until onActivityCreated; init, load, show and the readiness check all use this
     * activity.
     */
    private Activity m_activity;

    /**
     * Replaced on each accepted load request, so a new load drops any ad that was loaded but not
     * shown.
     */
    private RewardedAd rewardedAd;

    /**
     * Set on the calling thread and cleared only in the load callbacks, so a request made between
     * those points is dropped without any OnVideoAdLoad.
     */
    private boolean isLoading;
    /**
     * Written by the readiness check on the UI thread and read back by the waiting thread after
     * the latch; closing an ad also clears it.
     */
    private boolean isLoaded;
    /**
     * Set when the user earns the reward, then read and reset in onRewardedAdClosed to choose the
     * success flag of OnVideoAdFinish.
     */
    private boolean isFinished;

    private boolean alreadySentFailMessage;

    @Override
    public void onCreate(Application application) {
        // 这个函数进程启动时会被调用。一般在这里添加注册接受消息的api。
        CISApiDispatcher.RegistReceiver(PROTOCOL, this, Arrays.asList(PROTOCOL_AD));
        this.application = application;

    }

    @Override
    public void onActivityCreated(Activity activity) {
        m_activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 这个函数会在游戏切换到前台调用，和下个方法成对出现。
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 这个函数会在游戏切换到后台调用。
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 这个函数会在游戏切换到前台调用，和onActivityPause方法成对出现。
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 这个函数会在游戏切换到后台调用。
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    void Receive_InitPlacements(ArrayList videoPlacements) {
    }

    @Override
    void Receive_SDKInit(HashMap extra) {
        // If SDKInit carried no data, extra is null and this get throws; processMessage catches
        // and logs it, and no SDKInitResult is sent.
        boolean isTestAd = false;
        if(extra.get("isTestAd")!=null)isTestAd = (boolean)extra.get("isTestAd");

        if (isTestAd){
            Log.d("[CISAdMobJava]","Using Test Ad");
            tempPlacement = "ca-app-pub-3940256099942544/5224354917";
        }
        else
            tempPlacement = (String) extra.get("AdUnitIdVideo");

        // The call does not wait on any initialization callback, and success is reported as true
        // every time this line is reached.
        MobileAds.initialize(m_activity);
        Send_SDKInitResult(PROTOCOL, true, null);
        Log.d("[CISAdMobJava]", String.format("SDKInit with placement: %s", tempPlacement));


    }


    @Override
    void Receive_LoadVideoAd(String placement) {

        // Only one load runs at a time, and the placement argument plays no part in the request.
        if (isLoading) {
            Log.d("[CISAdMobJava]", String.format("a video with placement %s is loading. Load Request is rejected.", tempPlacement));
            return;
        }
        Log.d("[CISAdMobJava]", String.format("Load VideoAd with placement %s .", tempPlacement));
        // The flag is set before the work is posted, so a request that arrives before the UI
        // thread runs the load is already rejected.
        isLoading = true;

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                rewardedAd = new RewardedAd(m_activity,tempPlacement);
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                        Send_OnVideoAdLoad(true, tempPlacement);
                        Log.d("[CISAdMobJava]", String.format("LoadVideoResult result: [success] with placement: %s", tempPlacement));
                        // isLoading is cleared after either result, so the next load request goes
                        // ahead whether this one succeeded or failed.
                        isLoading = false;
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        // Ad failed to load.
                        Send_OnVideoAdLoad(false, tempPlacement);
                        Log.d("[CISAdMobJava]", String.format("LoadVideoResult result: [fail] with placement: %s", tempPlacement));
                        Log.d("[CISAdMobJava]", "ErrStr: " + errorCode);
                        isLoading = false;
                    }
                };
                // loadAd returns at once; one of the two callbacks above later reports the result.
                CISAdMob.this.rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            }
        });


    }

    @Override
    void Receive_ShowVideoAd(String placement) {
        // The show runs on the UI thread, so this handler returns before the ad opens.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd rewardedAd = GetRewardedAdByPlacement(placement);
                // A missing ad, or one whose load has not completed, is reported in the else
                // branch as an OnVideoAdFinish with success false.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                            Send_OnVideoAdShow(tempPlacement);
                        }

                        @Override
                        public void onRewardedAdClosed() {

                            // isFinished is true only if onUserEarnedReward fired before the
                            // close, so closing early reports success false.
                            if (isFinished)
                                Send_OnVideoAdFinish(true, tempPlacement);
                            else
                                Send_OnVideoAdFinish(false, tempPlacement);
                            // Both flags are reset so that the next show starts with no reward
                            // earned.
                            isLoaded = false;
                            isFinished = false;
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem item) {
                            isFinished = true;
                            // User earned reward.
                        }

                        // A show failure reports OnVideoAdFinish with success false straight away.
                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display.
                            Send_OnVideoAdFinish(false, tempPlacement);
                        }
                    };
                    rewardedAd.show(m_activity, adCallback);
                } else {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    Send_OnVideoAdFinish(false, tempPlacement);

                }
            }
        });

    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_IsVideoAdReady(String placement) {
        // The check runs on the UI thread, and the answer waits for it.
        final CountDownLatch checked = new CountDownLatch(1);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The SDK's isLoaded is read on the UI thread and copied into the shared field for
                // the waiting thread.
                RewardedAd rewardedAd = GetRewardedAdByPlacement(tempPlacement);
                isLoaded = rewardedAd != null && rewardedAd.isLoaded();
                checked.countDown();
            }
        });
        try {
            // If the waiting thread is interrupted, it restores the interrupt flag and returns
            // whatever isLoaded held at that moment, which may predate this check.
            checked.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return Ret_IsVideoAdReadyRet(isLoaded);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetSDKId() {
        return Ret_GetSDKIdRet(PROTOCOL);
    }

    /**
     * Ignores its argument and returns the one held ad, or null before the first load request
     * runs.
     */
    private RewardedAd GetRewardedAdByPlacement(String placement) {
        return rewardedAd;
    }



}

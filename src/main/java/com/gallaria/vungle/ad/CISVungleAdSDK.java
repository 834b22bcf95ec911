/*
 * Bridges the Vungle ad SDK to the CIS message dispatcher for a single video placement. onCreate
 * stores the Application and registers this object under PROTOCOL; string-named messages then
 * drive init, loading and playing. Results return asynchronously as onVideoLoaded,
 * onVideoStartPlay and onVideoFinish messages, whose success is the string "True" or "False". The
 * isInited and m_initedSuccess flags carry initialization state across callbacks, so "init" with
 * placementId and appId must come first: loading needs Vungle to report itself initialized, and
 * showing needs m_initedSuccess.
 */
package com.gallaria.vungle.ad;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.ICIScustomSDK;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.List;

/**
 * Vungle ads
 */
public class CISVungleAdSDK implements CISApiProtocol, ICIScustomSDK {
    public static final String PROTOCOL = "com.gallaria.vungle.ad";
    public static final String TAG = "VungleAd";

    private static CISVungleAdSDK mInstance = null;
    private Application mApp = null;
    private Activity mMainActivity = null;
    /**
     * Set before the init result is known, so repeated "init" messages are ignored while one is
     * pending; the init onError callback clears it to allow a retry.
     */
    private boolean isInited = false;
    private String mPlacementId;
    private String mAppId;
    /**
     * Becomes true only in the init onSuccess callback, and isVideoAdReady checks it before asking
     * Vungle.
     */
    private boolean m_initedSuccess = false;

    public CISVungleAdSDK(){

    }

    @Override
    public void processMessage(String MessageName, CISApiMessage Arguments) {
        switch (MessageName) {
            case "init":
                // Values are cast straight from the message data, so a missing key leaves the
                // field null, and it is passed on to Vungle as is.
                mPlacementId  = (String) Arguments.Data.get("placementId");
                mAppId = (String) Arguments.Data.get("appId");
                this.init();
                break;
            case "loadVideoAd":
                loadVideoAd();
                break;
            case "showVideoAd":
                showVideoAd();
                break;
        }
    }

    @Override
    public CISApiMessage processMessageCall(String MessageName, CISApiMessage Arguments) {
        switch (MessageName) {
            case "isVideoAdReady":
                boolean ready = isVideoAdReady();
                CISApiMessage msg = CISApiMessage.create(PROTOCOL, "IsVideoAdReady");
                msg.putProperty("ready", ready);
                return msg;
        }
        return null;
    }

    public void init() {
        if (isInited) {
            return;
        }

        Log.d(TAG, "placementId = " + mPlacementId + ", appId = " + mAppId);
        List<String> placementIds = Arrays.asList(
            mPlacementId
        );

        // Set before calling Vungle.init, so a second "init" arriving before the callback returns
        // early instead of starting another initialization.
        isInited = true;

        Vungle.init(mAppId, mApp, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Vungle init success! ");
                m_initedSuccess = true;
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w(TAG, "Vungle init error! " + throwable.getLocalizedMessage());
                isInited = false;
                m_initedSuccess = false;
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        });

        // Runs right after Vungle.init is called. If Vungle does not yet report itself initialized
        // at this point, the load is skipped, and a later "loadVideoAd" message is needed to fetch
        // an ad.
        loadVideoAd();
    }

    public void loadVideoAd() {
        // When Vungle is not initialized, no onVideoLoaded message is sent at all, so callers
        // waiting for one get no reply.
        if(Vungle.isInitialized()) {
            Vungle.loadAd(mPlacementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    sendVideoLoaded(true);
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    sendVideoLoaded(false);
                    Log.w(TAG, "Vungle loadAd error! " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    public boolean isVideoAdReady() {
        if(!m_initedSuccess)
            return false;

        return Vungle.canPlayAd(mPlacementId);
    }

    /**
     * Every call leads to an onVideoFinish message. It is sent at once with False when no ad is
     * ready; otherwise it comes from onAdEnd or onError, after onVideoStartPlay when playback
     * begins.
     */
    public void showVideoAd() {
        if(isVideoAdReady()) {
            Vungle.playAd(mPlacementId, null, new PlayAdCallback() {
                @Override
                public void onAdStart(String placementId) {
                    sendVideoStartPlay();
                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                    // Only the completed flag decides success, and clicked is ignored, so an ad
                    // closed before completion reports False.
                    sendVideoFinish(completed);
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    sendVideoFinish(false);
                    Log.w(TAG, "Vungle playAd error! " + throwable.getLocalizedMessage());
                }
            });
        } else {
            sendVideoFinish(false);
        }
    }

    private void sendVideoLoaded(Boolean success) {
        Log.d(TAG, "sendVideoLoaded(" + success.toString() + ")");

        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "onVideoLoaded");
        // Success is sent as the text "True"/"False", unlike the boolean "ready" property in the
        // isVideoAdReady reply.
        msg.putProperty("success", success ? "True" : "False");
        CISApiDispatcher.SendMessage(msg);
    }

    private void sendVideoStartPlay() {
        Log.d(TAG, "sendVideoStartPlay()");

        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "onVideoStartPlay");
        CISApiDispatcher.SendMessage(msg);
    }

    private void sendVideoFinish(Boolean success) {
        Log.d(TAG, "sendVideoFinish(" + success.toString() + ")");

        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "onVideoFinish");
        msg.putProperty("success", success ? "True" : "False");
        CISApiDispatcher.SendMessage(msg);
    }

    private void checkVungleNotInitializedError(Throwable throwable) {
        try {
            // A throwable that is not a VungleException fails this cast, and the catch below only
            // logs it.
            VungleException vungleException = (VungleException)throwable;
            // 9: SDK not initialized, so initialize again
            if(vungleException.getExceptionCode() == 9)
            {
                // Clearing the flag first lets init get past its early-return guard and rerun with
                // the stored appId and placementId.
                isInited = false;
                init();
            }
        } catch (ClassCastException ex) {
            Log.w(TAG, ex.getMessage());
        }
    }

    @Override
    public void onCreate(Application app) {
        Log.d(TAG, "onCreate(app)");

        // Registering under PROTOCOL routes messages for "com.gallaria.vungle.ad" to this object.
        mInstance = this;
        mApp = app;
        CISApiDispatcher.RegistReceiver(PROTOCOL, mInstance);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        Log.d(TAG, "onActivityCreated(activity)");

        mMainActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

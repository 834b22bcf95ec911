/*
 * Connects the Umeng analytics SDK to the dispatcher. onCreate reads the app key, the channel and
 * the DPlus switch from config, starts the Umeng game agent, and then registers this object with
 * CISApiDispatcher. From then on, the Receive_ handlers turn analytics messages into UMGameAgent
 * calls. The m_enableDplus flag is set once in onCreate and decides whether events, transactions
 * and super properties are also sent to UMADplus. Activity resume and pause are forwarded to
 * UMGameAgent; the other lifecycle callbacks do nothing.
 */
package com.gallaria.umeng;

import android.app.Activity;
import android.app.Application;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CISUmeng extends CISUmengProtocol implements ICIScustomSDK {

    // public
    @Override
    public void onCreate(Application app) {
        m_app = app;

        Log("init");
        // All three values come from the config section keyed by this class's full name.
        // enableDPlusStr must be non-null, because equals is called on it below. Any value other
        // than exactly "true" (for example "True") leaves DPlus off.
        String enableDPlusStr = CISApplication.GetConfigData("com.gallaria.umeng.CISUmeng", "enableDPlus");
        String appid = CISApplication.GetConfigData("com.gallaria.umeng.CISUmeng", "appid_Android");
        String channel = CISApplication.GetConfigData("com.gallaria.umeng.CISUmeng", "channelid");

        Log("init dplus:" + enableDPlusStr + " appkey:" + appid + " channel:" + channel);
        m_enableDplus = enableDPlusStr.equals("true");

        // The SDK and game agent are initialised before RegistReceiver runs, so the agent is set
        // up by the time this object is registered.
        UMConfigure.init(m_app, appid, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMGameAgent.setScenarioType(app, MobclickAgent.EScenarioType.E_DUM_GAME);
        UMConfigure.setLogEnabled(true);
        UMGameAgent.init(m_app);

        PrintUmengDeviceId();

        // Registers under PROTOCOL and passes PROTOCOL_ANALYTICS as an additional protocol name in
        // the list.
        CISApiDispatcher.RegistReceiver(PROTOCOL, this, Arrays.asList(PROTOCOL_ANALYTICS));
    }

    private void PrintUmengDeviceId() {
        // The IDs are only logged, never stored.
        String idForGeneral = DeviceConfig.getDeviceIdForGeneral(m_app);
        String mac = DeviceConfig.getMac(m_app);

        Log("TestDeviceId:" + idForGeneral + " deviceMac:" + mac);
    }


    public void onActivityResumed(Activity activity) {
        UMGameAgent.onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        UMGameAgent.onPause(activity);
    }

    public void onActivityCreated(Activity activity) {

    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }


    /**
     * Set once in onCreate. The event, transaction and super-property handlers read it.
     */
    private boolean m_enableDplus = false;
    private Application m_app;

    @Override
    CISApiMessage Receive_GetSDKId() {
        // Returning null makes processMessageCall("GetSDKId") yield null.
        return null;
    }
    @Override
    void Receive_SDKInit(HashMap data) {
        Log("SDKInit");
    }

    @Override
    void Receive_LogEvent(String name, HashMap data) {
        UMGameAgent.onEvent(m_app, name, data);
        if(m_enableDplus) {
            UMADplus.track(m_app, name, data);
        }
    }


    @Override
    void Receive_LogTransection(String item, String transId, String sku,
                                Double price, String currencyCode, HashMap data) {
        // price is unboxed here, so a null price throws NullPointerException. The dispatcher's
        // catch logs it, and the DPlus track is skipped. item and data are not forwarded anywhere.
        UMGameAgent.pay(price, sku, 1, price, 20);
        if(m_enableDplus) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("transID", transId);
            props.put("sku", sku);
            props.put("price", price);
            props.put("currencycode",currencyCode);
            UMADplus.track(m_app,"Transaction",props);
        }
    }

    @Override
    void Receive_LogUserData(String gameUserId, String gender, int level, String extra) {
    }

    @Override
    void Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent eventType, HashMap data) {

    }

    @Override
    void Receive_LogException(String desc, Boolean isFatal, String exceptType,
                              String stackTrace, HashMap data) {
        // Only the description and stack trace reach Umeng, joined by a newline. The exception
        // type, fatal flag and data are dropped.
        UMGameAgent.reportError(m_app, desc + "\n" + stackTrace);
    }

    @Override
    void Receive_StartSession(String userId) {
        UMGameAgent.onProfileSignIn(userId);
    }

    @Override
    void Receive_EndSession(String userId) {
        // userId is ignored.
        UMGameAgent.onProfileSignOff();
    }

    @Override
    void Receive_RegistSuperProperty(HashMap data) {
        Iterator iter;
        // Does nothing unless DPlus is on. Each map entry becomes one super property, named by its
        // key's toString.
        if(!m_enableDplus) {
            return;
        }
        if(data == null) {
            return;
        }
        Set set = data.entrySet();
        iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            Log("register super prop:" + key);
            UMADplus.registerSuperProperty(m_app,key, entry.getValue());
        }
    }

    @Override
    void Receive_UnregisterSuperProperty(ArrayList keys) {
        if(keys == null) {
            return;
        }

        if(!m_enableDplus) {
            return;
        }

        // Each key goes through toString, so a null element throws and stops the loop there. Keys
        // before it have already been unregistered.
        for(Object key : keys) {
            Log("unregister super prop:" + key);
            UMADplus.unregisterSuperProperty(m_app, key.toString());
        }
    }

}

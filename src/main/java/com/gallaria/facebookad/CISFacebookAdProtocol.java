/*
 * Base class that routes dispatcher actions to abstract Receive_ handlers and builds outgoing
 * messages. processMessage handles one-way actions and processMessageCall handles actions that
 * return a reply. Both read one key from message.Data, treat a value printing as "null" as absent,
 * cast it and call the handler, logging any exception instead of throwing it. Send_ helpers create
 * a message named for an event, add properties and post it with CISApiDispatcher.SendMessage,
 * while Ret_ helpers build "ret" replies for processMessageCall to return. Each helper has an
 * overload that takes the sender name instead of PROTOCOL.
 */
package com.gallaria.facebookad;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;

import java.util.ArrayList;
import java.util.HashMap;

abstract class CISFacebookAdProtocol implements CISApiDispatcher.CISApiProtocol {

    /**
     * Sender name for every message built with the short overloads, and the name the subclass
     * registers under.
     */
    public static String PROTOCOL = "com.gallaria.facebookad";
    public static String PROTOCOL_AD = "com.gallaria.admanager";
    /**
     * All output goes to tag "CISFacebookAd" at debug level; the subclass logs through this
     * method.
     */
    public void Log(String strLog){
        Log.d("CISFacebookAd", strLog);
    }


    /*
     * Protocol
     */
    public final void processMessage(String action, CISApiDispatcher.CISApiMessage message) {
        // A bad cast or a handler exception is caught below, so a malformed message is logged and
        // dropped rather than reaching the dispatcher.
        try {
            // Actions not listed fall through the switch and are ignored.
            switch (action) {
                case "SDKInit":
                {
                    Object m = message.Data.get("data");
                    // A value whose toString is "null" is treated like a missing key, so the
                    // handler gets Java null in both cases.
                    if(m == null || m.toString().equals("null"))
                        m = null;
                    // A value that is not a HashMap throws ClassCastException here, which the
                    // catch logs.
                    Receive_SDKInit((HashMap)m);
                }
                    break;
                case "InitPlacements":
                {
                    Object m = message.Data.get("videoPlacements");
                    if(m == null || m.toString().equals("null")) {
                        m = null;
                    }
                    // A value that is not an ArrayList fails the cast the same way; the handler
                    // copes with null itself.
                    Receive_InitPlacements((ArrayList)m);
                }
                    break;
                case "LoadVideoAd":
                {
                    Object m = message.Data.get("placement");
                    if(m == null || m.toString().equals("null"))
                        m = null;
                    Receive_LoadVideoAd((String)m);
                }
                    break;
                case "ShowVideoAd":
                {
                    Object m = message.Data.get("placement");
                    if(m == null || m.toString().equals("null"))
                        m = null;
                    Receive_ShowVideoAd((String)m);
                }
                    break;
            }
        } catch (Exception e) {
            // Only the action and the exception message are logged; the stack trace is discarded.
            Log.e(PROTOCOL, "ProcessMsg - " + action + "error: " + e.getMessage());
        }
    }

    public final CISApiDispatcher.CISApiMessage processMessageCall(String action, CISApiDispatcher.CISApiMessage message) {
        try {
            switch (action) {
                case "GetSDKId":
                {
                    // GetSDKId reads nothing from the message data.
                    return Receive_GetSDKId();
                }
                case "IsVideoAdReady":
                {
                    Object m = message.Data.get("placement");
                    if(m == null || m.toString().equals("null"))
                        m = null;
                    // The handler's reply message is returned as is to the caller.
                    return Receive_IsVideoAdReady((String)m);
                }
            }
        } catch (Exception e) {
            Log.e(PROTOCOL, "ProcessMsg - " + action + "error: " + e.getMessage());
        }

        // Unknown actions and caught exceptions both return null, so a null reply does not tell
        // the caller which of the two happened.
        return null;
    }


    /*
     * Receive Message
     */
    abstract void Receive_SDKInit(HashMap data);

    abstract void Receive_InitPlacements(ArrayList videoPlacements);

    abstract void Receive_LoadVideoAd(String placement);

    abstract void Receive_ShowVideoAd(String placement);


    /*
     * Receive Return Message
     */
    abstract CISApiDispatcher.CISApiMessage Receive_GetSDKId();

    abstract CISApiDispatcher.CISApiMessage Receive_IsVideoAdReady(String placement);

    /*
     * Send Message
     */

    public void Send_SDKInitResult(String sdkId, Boolean success, HashMap extra) {

        // sdkId and extra are left out when null, while success is always put, even as null.
        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
        if(sdkId != null)
            Msg.putProperty("sdkId", sdkId);
        Msg.putProperty("success", success);
        if(extra != null)
            Msg.putProperty("extra", extra);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_SDKInitResult(String protocol, String sdkId, Boolean success, HashMap extra) {

        // Identical to the overload above except the message is created under the given protocol
        // name.
        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(protocol, "SDKInitResult");
        if(sdkId != null)
            Msg.putProperty("sdkId", sdkId);
        Msg.putProperty("success", success);
        if(extra != null)
            Msg.putProperty("extra", extra);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_OnVideoAdFinish(Boolean success, String placement) {

        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnVideoAdFinish");
        Msg.putProperty("success", success);
        // A null placement is left out rather than stored, so the subclass's completion and close
        // reports carry no placement key.
        if(placement != null)
            Msg.putProperty("placement", placement);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_OnVideoAdFinish(String vendor, Boolean success, String placement) {

        // The subclass calls this vendor form, passing PROTOCOL, so its messages match the short
        // overload's output.
        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(vendor, "OnVideoAdFinish");
        Msg.putProperty("success", success);
        if(placement != null)
            Msg.putProperty("placement", placement);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_OnVideoAdLoad(Boolean success, String placement) {

        // Load results use the event name "OnVideoAdLoad", and the subclass sends one for each
        // load success or error.
        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnVideoAdLoad");
        Msg.putProperty("success", success);
        if(placement != null)
            Msg.putProperty("placement", placement);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_OnVideoAdLoad(String vendor, Boolean success, String placement) {

        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(vendor, "OnVideoAdLoad");
        Msg.putProperty("success", success);
        if(placement != null)
            Msg.putProperty("placement", placement);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_OnVideoAdShow(String placement) {

        // Carries only the placement; no success flag, because the subclass sends it on
        // impression.
        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnVideoAdShow");
        if(placement != null)
            Msg.putProperty("placement", placement);
        CISApiDispatcher.SendMessage(Msg);
    }

    public void Send_OnVideoAdShow(String vendor, String placement) {

        CISApiDispatcher.CISApiMessage Msg = CISApiDispatcher.CISApiMessage.create(vendor, "OnVideoAdShow");
        if(placement != null)
            Msg.putProperty("placement", placement);
        CISApiDispatcher.SendMessage(Msg);
    }

    /*
     * Return Message
     */

    public CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id){
        // Every reply uses the fixed event name "ret", so the receiver tells replies apart by the
        // property key, "id" or "ready".
        final CISApiDispatcher.CISApiMessage Ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        Ret.putProperty("id", id);
        return Ret;
    }

    public CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String vendor, String id){
        final CISApiDispatcher.CISApiMessage Ret = CISApiDispatcher.CISApiMessage.create(vendor, "ret");
        Ret.putProperty("id", id);
        return Ret;
    }

    public CISApiDispatcher.CISApiMessage Ret_IsVideoAdReadyRet(Boolean ready){
        final CISApiDispatcher.CISApiMessage Ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        // The subclass answers IsVideoAdReady with the vendor overload below, passing PROTOCOL.
        Ret.putProperty("ready", ready);
        return Ret;
    }

    public CISApiDispatcher.CISApiMessage Ret_IsVideoAdReadyRet(String vendor, Boolean ready){
        final CISApiDispatcher.CISApiMessage Ret = CISApiDispatcher.CISApiMessage.create(vendor, "ret");
        Ret.putProperty("ready", ready);
        return Ret;
    }
}

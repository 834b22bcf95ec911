/*
 * Turns incoming CIS framework messages into typed handler calls and builds the messages sent back
 * for the AdMob bridge. processMessage handles the one-way messages. For each, it reads one field
 * from msg.Data, casts it and passes it to an abstract Receive_ handler that a subclass supplies.
 * processMessageCall does the same for calls that need an answer and returns the handler's message
 * as the reply. The Send_ methods build events and pass them to SendMessage, and the Ret_ methods
 * build reply messages. Each Send_ and Ret_ method has one overload that uses PROTOCOL and one
 * that takes the protocol as an argument.
 */
package com.gallaria.admob;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;

import java.util.ArrayList;
import java.util.HashMap;

import static com.gallaria.cisframework.CISApiDispatcher.SendMessage;

@SuppressWarnings({"unchecked","unused","WeakerAccess"})
abstract class CISAdMobProtocol implements CISApiProtocol {

    // The subclass passes this to RegistReceiver alongside its own protocol.
    public static String PROTOCOL_AD = "com.gallaria.admanager";

	//define protocol name here.
    public static String PROTOCOL = "com.gallaria.admob";

    public void Log(String msg){
		Log.d("CISAdMob", msg);
	}

    @Override
    public final void processMessage(String msgName, CISApiMessage msg) {
        // Any exception from a cast or a handler is logged and swallowed, so the sender gets no
        // event for that message.
        try {
            // A message name with no case here falls through the switch and is ignored.
            switch (msgName) {
				case "SDKInit": {
				        Object data = msg.Data.get("data");
					// A value that is missing or whose string form is "null" reaches the handler
					// as null; any other value must already be a HashMap, or the cast throws.
					Receive_SDKInit(data == null || data.toString().equals("null") ? null : (HashMap)data);
				}
				break;
				case "LoadVideoAd": {
				        Object data = msg.Data.get("placement");
					Receive_LoadVideoAd(data == null || data.toString().equals("null") ? null : (String)data);
				}
				break;
				case "ShowVideoAd": {
				        Object data = msg.Data.get("placement");
					Receive_ShowVideoAd(data == null || data.toString().equals("null") ? null : (String)data);
				}
				break;
				case "InitPlacements": {
				        Object data = msg.Data.get("videoPlacements");
					// The list is passed on as a raw ArrayList, so its elements are not
					// type-checked here.
					Receive_InitPlacements(data == null || data.toString().equals("null") ? null : (ArrayList)data);
				}
				break;
			}
        } catch (Exception e) {
            Log.e(PROTOCOL,"ProcessMsg - " + msgName + "error: " + e.getMessage());
        }
    }

    @Override
    public final CISApiMessage processMessageCall(String msgName, CISApiMessage msg) {
        try {
            switch (msgName) {
				case "IsVideoAdReady": {
				        Object data = msg.Data.get("placement");
					// The handler's message is returned unchanged as the reply to the call.
					return Receive_IsVideoAdReady(data == null || data.toString().equals("null") ? null : (String)data);
				}
				case "GetSDKId":{
				    return Receive_GetSDKId();
				}
			}
        } catch (Exception e) {
            Log.e(PROTOCOL,"ProcessMsg - " + msgName + "error: " + e.getMessage());
        }

		// Reached after an exception or an unknown name, so the caller gets null instead of a
		// reply.
		return null;
    }
    //define all handler.
	
    abstract void Receive_SDKInit(HashMap extra);
    abstract void Receive_LoadVideoAd(String placement);
    abstract void Receive_ShowVideoAd(String placement);
    abstract void Receive_InitPlacements(ArrayList videoPlacements);
    abstract CISApiMessage Receive_IsVideoAdReady(String placement);
    abstract CISApiMessage Receive_GetSDKId();

    //define all message sender.
	
    public void Send_SDKInitResult(String sdkId, Boolean success, HashMap extra){
        // sdkId and extra are left out when null, while success is always put, even when it is
        // null.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "SDKInitResult");
		if(sdkId != null){
            msg.putProperty("sdkId", sdkId);
        }
		msg.putProperty("success", success);
		if(extra != null)
            msg.putProperty("extra", extra);

		SendMessage(msg);
    }
    public void Send_SDKInitResult(String protocol, String sdkId, Boolean success, HashMap extra){
        // Builds the same message as the overload above, addressed to the given protocol.
        CISApiMessage msg = CISApiMessage.create(protocol, "SDKInitResult");
		if(sdkId != null){
            msg.putProperty("sdkId", sdkId);
        }
		msg.putProperty("success", success);
		if(extra != null)
            msg.putProperty("extra", extra);

		SendMessage(msg);
    }
    public void Send_OnVideoAdFinish(Boolean success, String placement){
        // success is always put; placement is added only when it is not null.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnVideoAdFinish");
		msg.putProperty("success", success);
		if(placement != null){
            msg.putProperty("placement", placement);
        }

		SendMessage(msg);
    }
    public void Send_OnVideoAdFinish(String protocol, Boolean success, String placement){
        CISApiMessage msg = CISApiMessage.create(protocol, "OnVideoAdFinish");
		msg.putProperty("success", success);
		if(placement != null){
            msg.putProperty("placement", placement);
        }

		SendMessage(msg);
    }
    public void Send_OnVideoAdLoad(Boolean success, String placement){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnVideoAdLoad");
		msg.putProperty("success", success);
		if(placement != null){
            msg.putProperty("placement", placement);
        }

		SendMessage(msg);
    }
    public void Send_OnVideoAdLoad(String protocol, Boolean success, String placement){
        CISApiMessage msg = CISApiMessage.create(protocol, "OnVideoAdLoad");
		msg.putProperty("success", success);
		if(placement != null){
            msg.putProperty("placement", placement);
        }

		SendMessage(msg);
    }
    public void Send_OnVideoAdShow(String placement){
        // The event carries only the placement, which is left out when null.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnVideoAdShow");
		if(placement != null){
            msg.putProperty("placement", placement);
        }

		SendMessage(msg);
    }
    public void Send_OnVideoAdShow(String protocol, String placement){
        CISApiMessage msg = CISApiMessage.create(protocol, "OnVideoAdShow");
		if(placement != null){
            msg.putProperty("placement", placement);
        }

		SendMessage(msg);
    }

    //define all message return.
	
    public CISApiMessage Ret_GetSDKIdRet(String id){
        // Every reply uses the message name "ret"; replies differ only in their payload key, which
        // is "id" here and "ready" for the readiness check.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
		msg.putProperty("id", id);

		return msg;
    }
    public CISApiMessage Ret_GetSDKIdRet(String protocol, String id){
        CISApiMessage msg = CISApiMessage.create(protocol, "ret");
		msg.putProperty("id", id);

		return msg;
    }
    public CISApiMessage Ret_IsVideoAdReadyRet(Boolean ready){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
		msg.putProperty("ready", ready);

		return msg;
    }
    public CISApiMessage Ret_IsVideoAdReadyRet(String protocol, Boolean ready){
        CISApiMessage msg = CISApiMessage.create(protocol, "ret");
		msg.putProperty("ready", ready);

		return msg;
    }

}

/*
 * Dispatching side of the Umeng analytics bridge. processMessage maps each message name to one
 * abstract Receive_ handler, pulling that handler's arguments out of msg.Data by key.
 * processMessageCall answers the one synchronous call, GetSDKId, with whatever the handler
 * returns. A concrete subclass supplies the handlers, and Ret_GetSDKIdRet builds a reply message
 * without sending it. Exceptions thrown while reading arguments or inside a handler are caught and
 * logged, so a bad message is dropped and not propagated.
 */
package com.gallaria.umeng;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.Defines;

import java.util.ArrayList;
import java.util.HashMap;

abstract class CISUmengProtocol implements CISApiProtocol {

	/**
	 * PROTOCOL is used by Ret_GetSDKIdRet and as the tag for error logs. PROTOCOL_ANALYTICS is a
	 * second name that the subclass passes at registration.
	 */
	public static String PROTOCOL = "com.gallaria.umeng";
	public static String PROTOCOL_ANALYTICS = "com.gallaria.analytics";
	
	// abstract methods
	abstract CISApiMessage Receive_GetSDKId();
	abstract void Receive_SDKInit(HashMap data);
	abstract void Receive_LogEvent(String name, HashMap data);
	abstract void Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent eventType, HashMap data);
	abstract void Receive_LogTransection(String item, String transId, String sku, Double price, String currencyCode, HashMap data);
	abstract void Receive_LogUserData(String gameUserId, String gender, int level, String extra);
	abstract void Receive_LogException(String desc, Boolean isFatal, String exceptType, String stackTrace, HashMap data);
	abstract void Receive_StartSession(String userId);
	abstract void Receive_EndSession(String userId);
	abstract void Receive_RegistSuperProperty(HashMap data);
	abstract void Receive_UnregisterSuperProperty(ArrayList keys);

	
	// logging
	public void Log(String msg) {
		// Debug output goes under the tag "CISUmeng", while dispatch errors use PROTOCOL as their
		// tag.
		Log.d("CISUmeng", msg);
	}

    // dispatching code
    @Override
    public final void processMessage(String msgName, CISApiMessage msg) {
    	try {
        	// Unknown names are ignored silently. GetSDKId is not handled here; processMessageCall
        	// handles it.
        	switch(msgName) {
                        case "SDKInit": {
                    HashMap p0 = null;
                    {
                        // The same extraction rule holds throughout. A missing key, or a value
                        // whose toString is "null", yields null. Any other value is cast, and a
                        // wrong type throws ClassCastException, which skips the handler.
                        Object tmpObj = msg.Data.get("data");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (HashMap) tmpObj;
                        }
                    }
                    Receive_SDKInit(p0);
                }
                break;
                        case "LogEvent": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("name");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    HashMap p1 = null;
                    {
                        Object tmpObj = msg.Data.get("data");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p1 = (HashMap) tmpObj;
                        }
                    }
                    Receive_LogEvent(p0, p1);
                }
                break;
                        case "LogTransection": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("item");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    String p1 = null;
                    {
                        Object tmpObj = msg.Data.get("transId");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p1 = (String) tmpObj;
                        }
                    }
                    String p2 = null;
                    {
                        Object tmpObj = msg.Data.get("sku");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p2 = (String) tmpObj;
                        }
                    }
                    Double p3 = null;
                    {
                        Object tmpObj = msg.Data.get("price");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            // The cast needs an actual Double. A price sent as the Integer 5
                            // throws ClassCastException here and the transaction is not logged,
                            // while 5.0 passes.
                            p3 = (Double) tmpObj;
                        }
                    }
                    String p4 = null;
                    {
                        Object tmpObj = msg.Data.get("currencyCode");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p4 = (String) tmpObj;
                        }
                    }
                    HashMap p5 = null;
                    {
                        Object tmpObj = msg.Data.get("data");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p5 = (HashMap) tmpObj;
                        }
                    }
                    Receive_LogTransection(p0, p1, p2, p3, p4, p5);
                }
                break;
                        case "LogException": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("desc");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    Boolean p1 = null;
                    {
                        Object tmpObj = msg.Data.get("isFatal");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            // Needs a Boolean object; the string "true" would fail this cast.
                            p1 = (Boolean) tmpObj;
                        }
                    }
                    String p2 = null;
                    {
                        Object tmpObj = msg.Data.get("exceptType");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p2 = (String) tmpObj;
                        }
                    }
                    String p3 = null;
                    {
                        Object tmpObj = msg.Data.get("stackTrace");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p3 = (String) tmpObj;
                        }
                    }
                    HashMap p4 = null;
                    {
                        Object tmpObj = msg.Data.get("data");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p4 = (HashMap) tmpObj;
                        }
                    }
                    Receive_LogException(p0, p1, p2, p3, p4);
                }
                break;
                        case "LogSpecialEvent": {
                    Defines.AnalyticsSpecialEvent p0 = null;
                    {
                        Object tmpObj = msg.Data.get("eventType");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            // Only an AnalyticsSpecialEvent instance passes this cast; a string
                            // holding the event's name throws ClassCastException.
                            p0 = (Defines.AnalyticsSpecialEvent) tmpObj;
                        }
                    }
                    HashMap p1 = null;
                    {
                        Object tmpObj = msg.Data.get("data");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p1 = (HashMap) tmpObj;
                        }
                    }
                    Receive_LogSpecialEvent(p0, p1);
                }
                break;
                        case "LogUserData": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("userId");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    String p1 = null;
                    {
                        Object tmpObj = msg.Data.get("gender");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p1 = (String) tmpObj;
                        }
                    }
                    // Unlike the other fields, age is unboxed directly. A missing or null "age"
                    // throws NullPointerException, and a non-Integer value throws
                    // ClassCastException; either way Receive_LogUserData is skipped. The keys
                    // userId, age and version arrive in CISUmeng as the gameUserId, level and
                    // extra parameters.
                    int p2 = (Integer) msg.Data.get("age");
                    String p3 = null;
                    {
                        Object tmpObj = msg.Data.get("version");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p3 = (String) tmpObj;
                        }
                    }
                    Receive_LogUserData(p0, p1, p2, p3);
                }
                break;
                        case "StartSession": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("userId");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    Receive_StartSession(p0);
                }
                break;
                        case "EndSession": {
                    String p0 = null;
                    {
                        // EndSession reads userId just as StartSession does, though the handler
                        // may ignore it.
                        Object tmpObj = msg.Data.get("userId");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    Receive_EndSession(p0);
                }
                break;
                        case "RegistSuperProperty": {
                    HashMap p0 = null;
                    {
                        Object tmpObj = msg.Data.get("data");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (HashMap) tmpObj;
                        }
                    }
                    Receive_RegistSuperProperty(p0);
                }
                break;
                        case "UnregisterSuperProperty": {
                    ArrayList p0 = null;
                    {
                        Object tmpObj = msg.Data.get("keys");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            // A raw list, so its elements are not checked here; the handler sees
                            // whatever objects the sender put in.
                            p0 = (ArrayList) tmpObj;
                        }
                    }
                    Receive_UnregisterSuperProperty(p0);
                }
                break;
        	}

    	} catch (Exception ex) {
			// Errors are only logged, and the sender is not told that the message was dropped.
			Log.e(PROTOCOL, "ProcessMsg - " + msgName +"error: " + ex.getMessage());
		}
    }

    @Override
    public final CISApiMessage processMessageCall(String msgName, CISApiMessage msg) {
    	try {
        	switch(msgName) {
                        // The only synchronous call. Its result is returned as is, null included.
                        case "GetSDKId": {
                    return Receive_GetSDKId();
                }
        	}
    	} catch (Exception ex) {
			// After a logged error, control falls to the null return below, so a failure and an
			// unknown name look the same to the caller.
			Log.e(PROTOCOL, "ProcessMsg - " + msgName +"error: " + ex.getMessage());
		}
    	
    	return null;
    }

            /**
             * Builds the GetSDKId reply under PROTOCOL with the message name "ret" and returns it.
             * Nothing is sent, and id is put even when it is null.
             */
            public CISApiMessage Ret_GetSDKIdRet(String id) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
            msg.putProperty("id", id);
                
        return msg;
    }

        /**
         * Same reply, but created under a protocol name the caller gives.
         */
        public CISApiMessage Ret_GetSDKIdRet(String protocol, String id) {
        CISApiMessage msg = CISApiMessage.create(protocol, "ret");
            msg.putProperty("id", id);
                
        return msg;
    }

        }

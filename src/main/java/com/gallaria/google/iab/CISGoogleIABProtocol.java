/*
 * Bridges in-app billing between the message dispatcher and a concrete subclass. processMessage
 * turns each incoming message name into a call to one of the abstract Receive_ handlers, lifting
 * the handler's arguments out of msg.Data by key. The subclass reports outcomes through the Send_
 * methods, which build a message and pass it to CISApiDispatcher.SendMessage. Each Send_ method
 * has two overloads: one tags the message with PROTOCOL and the other with a protocol name the
 * caller gives. processMessageCall handles no names, so it always returns null.
 */
package com.gallaria.google.iab;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.Defines;

import java.util.ArrayList;

abstract class CISGoogleIABProtocol implements CISApiProtocol {

	/**
	 * Message name used by the single-protocol Send_ overloads, and the tag for dispatch error
	 * logs.
	 */
	public static String PROTOCOL = "com.gallaria.google.iab";
	
	// abstract methods
	abstract void Receive_InitSDK();
	/**
	 * Receives the "skus" list, or null when the key is absent or its value prints as "null".
	 */
	abstract void Receive_RefreshProducts(ArrayList<String> p0);
	abstract void Receive_PurchaseItem(String p0);
	abstract void Receive_ConfirmPurchase(String p0, String p1);
	abstract void Receive_QueryPurchase();

	
	// logging
	public void Log(String msg) {
		// Writes to the debug log under the fixed tag "CISGoogleIAB"; the dispatch errors below
		// use PROTOCOL as their tag instead.
		Log.d("CISGoogleIAB", msg);
	}

    // dispatching code
    @Override
    public final void processMessage(String msgName, CISApiMessage msg) {
    	try {
        	// Names not listed here are ignored without any log. A null msgName throws at the
        	// switch, and the catch below logs it.
        	switch(msgName) {
                        case "InitSDK": {
                    Receive_InitSDK();
                    }
                break;
                        case "RefreshProducts": {
                    ArrayList<String> p0 = null;
                    {
                        // Every argument follows the same rule. A missing key, or a value whose
                        // toString is "null", leaves the argument null, so a value stored as the
                        // string "null" also arrives as null. Any other value is cast to the
                        // handler's type.
                        Object tmpObj = msg.Data.get("skus");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            // The cast does not check element types, so a non-String element only
                            // fails when the handler reads it. A value that is not an ArrayList
                            // throws ClassCastException, which is caught below, and
                            // Receive_RefreshProducts is not called.
                            p0 = (ArrayList<String>) tmpObj;
                        }
                    }
                    Receive_RefreshProducts(p0);
                }
                break;
                        case "PurchaseItem": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("sku");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    Receive_PurchaseItem(p0);
                }
                break;
                        // The two fields are read independently, so either may reach the handler
                        // as null. For example, a message with only "transId" calls
                        // Receive_ConfirmPurchase(id, null).
                        case "ConfirmPurchase": {
                    String p0 = null;
                    {
                        Object tmpObj = msg.Data.get("transId");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p0 = (String) tmpObj;
                        }
                    }
                    String p1 = null;
                    {
                        Object tmpObj = msg.Data.get("userId");
                        if(tmpObj != null && !tmpObj.toString().equals("null")) {
                            p1 = (String) tmpObj;
                        }
                    }
                    Receive_ConfirmPurchase(p0, p1);
                }
                break;
                        case "QueryPurchase": {
                    Receive_QueryPurchase();
                }
                break;
        	}

    	} catch (Exception ex) {
			// Any exception from argument extraction or from a handler ends up here. It is only
			// logged, and the sender gets no reply.
			Log.e(PROTOCOL, "ProcessMsg - " + msgName +"error: " + ex.getMessage());
		}
    }

    @Override
    public final CISApiMessage processMessageCall(String msgName, CISApiMessage msg) {
    	try {
        	// No synchronous call names are defined, so every name falls through to the null
        	// return.
        	switch(msgName) {
        	}
    	} catch (Exception ex) {
			Log.e(PROTOCOL, "ProcessMsg - " + msgName +"error: " + ex.getMessage());
		}
    	
    	return null;
    }

            /**
             * The success flag is always put, even when it is null. String fields are left out
             * when null, so the receiver sees the key missing rather than a null value.
             */
            public void Send_OnTransectionResult(Boolean p0, String p1, String p2, String p3) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnTransectionResult");
            msg.putProperty("success", p0);
                    if(p1 != null) {
            msg.putProperty("transId", p1);
        }
                    if(p2 != null) {
            msg.putProperty("sku", p2);
        }
                    if(p3 != null) {
            msg.putProperty("receipt", p3);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        /**
         * Same as the overload above, but creates the message under the given protocol name
         * instead of PROTOCOL.
         */
        public void Send_OnTransectionResult(String protocol, Boolean p0, String p1, String p2, String p3) {
        CISApiMessage msg = CISApiMessage.create(protocol, "OnTransectionResult");
            msg.putProperty("success", p0);
                    if(p1 != null) {
            msg.putProperty("transId", p1);
        }
                    if(p2 != null) {
            msg.putProperty("sku", p2);
        }
                    if(p3 != null) {
            msg.putProperty("receipt", p3);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        /**
         * code is a primitive, so it is always present; only message is optional.
         */
        public void Send_OnInitSDK(Boolean p0, int p1, String p2) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnInitSDK");
            msg.putProperty("success", p0);
            msg.putProperty("code", p1);
                    if(p2 != null) {
            msg.putProperty("message", p2);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        public void Send_OnInitSDK(String protocol, Boolean p0, int p1, String p2) {
        CISApiMessage msg = CISApiMessage.create(protocol, "OnInitSDK");
            msg.putProperty("success", p0);
            msg.putProperty("code", p1);
                    if(p2 != null) {
            msg.putProperty("message", p2);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        public void Send_OnPurchaseResult(Boolean p0, Defines.CISIAPRetCode p1, String p2, String p3, String p4) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnPurchaseResult");
            msg.putProperty("success", p0);
            // p1 must be non-null. Calling getValue() on null throws NullPointerException before
            // anything is sent, and no catch surrounds these methods.
            msg.putProperty("code", p1.getValue());
                    if(p2 != null) {
            msg.putProperty("errmsg", p2);
        }
                    if(p3 != null) {
            msg.putProperty("purchase", p3);
        }
                    if(p4 != null) {
            msg.putProperty("signature", p4);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        public void Send_OnPurchaseResult(String protocol, Boolean p0, Defines.CISIAPRetCode p1, String p2, String p3, String p4) {
        CISApiMessage msg = CISApiMessage.create(protocol, "OnPurchaseResult");
            msg.putProperty("success", p0);
            // Same null requirement on p1 as the overload above.
            msg.putProperty("code", p1.getValue());
                    if(p2 != null) {
            msg.putProperty("errmsg", p2);
        }
                    if(p3 != null) {
            msg.putProperty("purchase", p3);
        }
                    if(p4 != null) {
            msg.putProperty("signature", p4);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        /**
         * When p0 is null, the message is sent with no "products" key at all.
         */
        public void Send_OnProductsResult(ArrayList<String> p0) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnProductsResult");
                    if(p0 != null) {
            msg.putProperty("products", p0);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        public void Send_OnProductsResult(String protocol, ArrayList<String> p0) {
        CISApiMessage msg = CISApiMessage.create(protocol, "OnProductsResult");
                    if(p0 != null) {
            msg.putProperty("products", p0);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        /**
         * This message carries no success flag. Both fields are optional, so passing two nulls
         * sends a message that has only its name.
         */
        public void Send_OnQueryPurchase(String p0, String p1) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnQueryPurchase");
                    if(p0 != null) {
            msg.putProperty("purchase", p0);
        }
                    if(p1 != null) {
            msg.putProperty("signature", p1);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        public void Send_OnQueryPurchase(String protocol, String p0, String p1) {
        CISApiMessage msg = CISApiMessage.create(protocol, "OnQueryPurchase");
                    if(p0 != null) {
            msg.putProperty("purchase", p0);
        }
                    if(p1 != null) {
            msg.putProperty("signature", p1);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        /**
         * success is always put; transId and errmsg are included only when non-null.
         */
        public void Send_OnConfirmPurchaseResult(Boolean p0, String p1, String p2) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "OnConfirmPurchaseResult");
            msg.putProperty("success", p0);
                    if(p1 != null) {
            msg.putProperty("transId", p1);
        }
                    if(p2 != null) {
            msg.putProperty("errmsg", p2);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        public void Send_OnConfirmPurchaseResult(String protocol, Boolean p0, String p1, String p2) {
        CISApiMessage msg = CISApiMessage.create(protocol, "OnConfirmPurchaseResult");
            msg.putProperty("success", p0);
                    if(p1 != null) {
            msg.putProperty("transId", p1);
        }
                    if(p2 != null) {
            msg.putProperty("errmsg", p2);
        }
                CISApiDispatcher.SendMessage(msg);
    }

        }

/*
 * Base protocol that turns dispatcher messages into calls on abstract handlers and builds outgoing
 * OnSigninResult messages. processMessage maps the names StartGoogleSingin and GoogleSignOut to
 * Receive_StartGoogleSingin and Receive_GoogleSignOut, and ignores other names. It logs any
 * exception a handler throws instead of passing it on. processMessageCall handles no names and
 * returns null. The two Send_OnSigninResult forms differ only in the target protocol: PROTOCOL, or
 * the one given.
 */
package com.gallaria.google;

import com.gallaria.cisframework.CISApiDispatcher;

abstract class CISGoogleSignInSDKProtocol implements CISApiDispatcher.CISApiProtocol {
    /**
     * Name under which the subclass in this package registers with CISApiDispatcher, and the
     * default target of OnSigninResult.
     */
    public static String PROTOCOL = "com.gallaria.google";

    public void Log(String s) {
        android.util.Log.d("CISGoogleSignInSDK", s);
    }

    @Override
    public final void processMessage(String msgName, CISApiDispatcher.CISApiMessage msg) {
        try {
            switch (msgName) {
                case "StartGoogleSingin":
                    Receive_StartGoogleSingin();
                    break;
                case "GoogleSignOut":
                    Receive_GoogleSignOut();
                    break;
                default:break;
            }
        } catch (Exception e) {
            android.util.Log.e(PROTOCOL, "ProcessMsg - " + msgName + "error: " + e.getMessage());
        }
    }

    @Override
    public final CISApiDispatcher.CISApiMessage processMessageCall(String msgName, CISApiDispatcher.CISApiMessage msg) {
        try {
            switch (msgName) {
                default:break;
            }
        } catch (Exception e) {
            android.util.Log.e(PROTOCOL, "ProcessMsg - " + msgName + "error: " + e.getMessage());
        }
        // Every name falls through to here, so callers always get null.
        return null;
    }

    abstract  void Receive_StartGoogleSingin();

    abstract  void Receive_GoogleSignOut();

    // method: OnSigninResult, sendto: self
    public void Send_OnSigninResult(Boolean success, String accountid, String token, String mail) {
        // success is always set; id, token and mail are added only when non-null, so a receiver
        // must treat a missing key as absent.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnSigninResult");
        msg.putProperty("success", success);
        if (accountid != null)
            msg.putProperty("id", accountid);
        if (token != null)
            msg.putProperty("token", token);
        if (mail != null)
            msg.putProperty("mail", mail);
        CISApiDispatcher.SendMessage(msg);
    }
    // method: OnSigninResult, sendto: protocol
    public void Send_OnSigninResult(String protocol, Boolean success, String accountid, String token, String mail) {
        // Same message as the form above, but addressed to the given protocol instead of PROTOCOL.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(protocol, "OnSigninResult");
        msg.putProperty("success", success);
        if (accountid != null)
            msg.putProperty("id", accountid);
        if (token != null)
            msg.putProperty("token", token);
        if (mail != null)
            msg.putProperty("mail", mail);
        CISApiDispatcher.SendMessage(msg);
    }

}

/*
 * Bridges a named Android native protocol over CISApiDispatcher: incoming actions are decoded from
 * a message's Data map into typed arguments and passed to abstract Receive_ hooks that a subclass
 * implements. processMessage handles fire-and-forget actions. processMessageCall handles actions
 * that need a reply and returns the hook's message. The Send_ methods push permission results back
 * to the other side through CISApiDispatcher.SendMessage, while the Ret_ builders create the "ret"
 * replies that Receive_ hooks return. Each Send_ or Ret_ method has an overload that addresses a
 * given protocol instead of PROTOCOL.
 */
package com.gallaria.cisframework;

import android.util.Log;

import java.util.ArrayList;

/**
 * Package-private and abstract, so only a subclass in this package supplies the Receive_
 * behaviour, while dispatch and message building stay fixed here.
 */
abstract class CISNativeAndroidProtocol implements CISApiDispatcher.CISApiProtocol {
    /**
     * Default target protocol for the single-argument Send_ and Ret_ overloads, and the tag used
     * by the error logs below.
     */
    public static String PROTOCOL = "com.gallaria.native.android";
    /**
     * Final, so subclasses cannot change how action names map to hooks. An action name not listed
     * falls through the switch and is silently ignored.
     */
    public final  void processMessage(String actionName, CISApiDispatcher.CISApiMessage message) {
        try {
            switch (actionName) {

                case "SharedPrefSet": {
                    String key = null;
                    Object _key = message.Data.get("key");
                    // A missing key and a value whose text is "null" are both treated as absent.
                    // For example, {"key":"null"} reaches the hook as key == null, the same as
                    // omitting "key" altogether.
                    if (_key != null && _key.toString().equals("null") == false)
                        key = (String) _key;

                    String value = null;
                    Object _value = message.Data.get("value");
                    if (_value != null && _value.toString().equals("null") == false)
                        value = (String) _value;

                    // Either argument may be null here, so Receive_SharedPrefSet must handle a
                    // missing key or value itself.
                    Receive_SharedPrefSet(key, value);
                    break;
                }

                case "RequestPermission": {
                    ArrayList<String> permissions = null;
                    Object _permissions = message.Data.get("permissions");
                    // The cast is unchecked: only the outer type is verified at runtime. A
                    // non-list value throws ClassCastException, which the catch below logs, and
                    // then no hook is called.
                    if (_permissions != null && _permissions.toString().equals("null") == false)
                        permissions = (ArrayList<String>) _permissions;

                    Receive_RequestPermission(permissions);
                    break;
                }

                case "RequestPermissionRational": {
                    ArrayList<String> permissions = null;
                    Object _permissions = message.Data.get("permissions");
                    if (_permissions != null && _permissions.toString().equals("null") == false)
                        permissions = (ArrayList<String>) _permissions;

                    // Named message_msg because the parameter message is already in scope. It
                    // carries the "message" field of Data.
                    String message_msg = null;
                    Object _message_msg = message.Data.get("message");
                    if (_message_msg != null && _message_msg.toString().equals("null") == false)
                        message_msg = (String) _message_msg;

                    Receive_RequestPermissionRational(permissions, message_msg);
                    break;
                }

            }
        }
        catch (Exception ex) {
            // Any exception is logged under PROTOCOL with the action name, then swallowed, so a
            // bad payload never reaches the dispatcher's caller. A null actionName also lands
            // here, because a switch on a null String throws.
            Log.e(PROTOCOL,  "ProcessMsg - " + actionName +"error: "+ ex.getMessage());

        }
    }

    /**
     * Returns whatever the matching Receive_ hook builds, normally a Ret_ message. It returns null
     * for an unknown action or after an exception, so callers must treat null as "no reply".
     */
    public final CISApiDispatcher.CISApiMessage processMessageCall(String actionName, CISApiDispatcher.CISApiMessage message) {
        try {
            switch (actionName) {

                case "NativeIsSupport": {
                    // Parameterless queries pass straight through without reading message.Data.
                    return Receive_NativeIsSupport();
                }

                case "SharedPrefGet": {
                    String key = null;
                    Object _key = message.Data.get("key");
                    if (_key != null && _key.toString().equals("null") == false)
                        key = (String) _key;

                    return Receive_SharedPrefGet(key);
                }

                case "GetAppTargetSDKVersion": {
                    return Receive_GetAppTargetSDKVersion();
                }

                case "GetOSVersionRelease": {
                    return Receive_GetOSVersionRelease();
                }

                case "GetOSVersionSDK": {
                    return Receive_GetOSVersionSDK();
                }

                case "GetExternalStorageDirectory": {
                    return Receive_GetExternalStorageDirectory();
                }

                case "GetPrimaryStorageVolumePath": {
                    return Receive_GetPrimaryStorageVolumePath();
                }

                case "CheckPermission": {
                    String permission = null;
                    Object _permission = message.Data.get("permission");
                    if (_permission != null && _permission.toString().equals("null") == false)
                        permission = (String) _permission;

                    // Uses the same rule for absent or "null" values as the other fields, so
                    // Receive_CheckPermission may get a null permission.
                    return Receive_CheckPermission(permission);
                }

            }
        }
        catch (Exception ex) {
            Log.e(PROTOCOL, "ProcessMsg - " + actionName + "error: " + ex.getMessage());

        }
        // Reached only when no case returned, either because the action is unrecognised or because
        // decoding or the hook threw.
        return null;
    }
    /**
     * Hooks returning void back processMessage actions. Hooks returning a message back
     * processMessageCall actions and are expected to build it with the matching Ret_ method.
     */
    abstract void Receive_SharedPrefSet(String key, String value);
    abstract CISApiDispatcher.CISApiMessage Receive_NativeIsSupport();
    abstract CISApiDispatcher.CISApiMessage Receive_SharedPrefGet(String key);
    abstract void Receive_RequestPermission(ArrayList<String> permissions);
    abstract void Receive_RequestPermissionRational(ArrayList<String> permissions, String msg);
    abstract CISApiDispatcher.CISApiMessage Receive_GetAppTargetSDKVersion();
    abstract CISApiDispatcher.CISApiMessage Receive_GetOSVersionRelease();
    abstract CISApiDispatcher.CISApiMessage Receive_GetOSVersionSDK();
    abstract CISApiDispatcher.CISApiMessage Receive_GetExternalStorageDirectory();
    abstract CISApiDispatcher.CISApiMessage Receive_GetPrimaryStorageVolumePath();
    abstract CISApiDispatcher.CISApiMessage Receive_CheckPermission(String permission);

    /**
     * org.json writes an enum as null, so statuses go out as their getValue() codes.
     */
    private static ArrayList<Integer> statusValues(ArrayList<Defines.AndroidPermissionStatus> result) {
        ArrayList<Integer> values = new ArrayList<>();
        for (Defines.AndroidPermissionStatus status : result) {
            values.add(status.getValue());
        }
        return values;
    }

    /**
     * Reports permission results as an "OnRequestPermission" event sent through the dispatcher,
     * not as a reply. The result list is converted to integer codes by statusValues.
     */
    public void Send_OnRequestPermission(ArrayList<String> permission, ArrayList<Defines.AndroidPermissionStatus> result) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnRequestPermission");
        // Null arguments are left out of the message rather than written as null, so the receiver
        // sees the key missing.
        if (permission != null) {
            message.putProperty("permission", permission);
        }
        if (result != null) {
            message.putProperty("result", statusValues(result));
        }
        CISApiDispatcher.SendMessage(message);
    }
    /**
     * Same as above, but addressed to targetProtocol instead of PROTOCOL.
     */
    public void Send_OnRequestPermission(String targetProtocol, ArrayList<String> permission, ArrayList<Defines.AndroidPermissionStatus> result) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "OnRequestPermission");
        if (permission != null) {
            message.putProperty("permission", permission);
        }
        if (result != null) {
            message.putProperty("result", statusValues(result));
        }
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Rationale counterpart of Send_OnRequestPermission, using the key "permissions" and the
     * action "OnRequestPermissionRational".
     */
    public void Send_OnRequestPermissionRational(ArrayList<String> permissions, ArrayList<Defines.AndroidPermissionStatus> result) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnRequestPermissionRational");
        if (permissions != null) {
            message.putProperty("permissions", permissions);
        }
        if (result != null) {
            message.putProperty("result", statusValues(result));
        }
        CISApiDispatcher.SendMessage(message);
    }
    public void Send_OnRequestPermissionRational(String targetProtocol, ArrayList<String> permissions, ArrayList<Defines.AndroidPermissionStatus> result) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "OnRequestPermissionRational");
        if (permissions != null) {
            message.putProperty("permissions", permissions);
        }
        if (result != null) {
            message.putProperty("result", statusValues(result));
        }
        CISApiDispatcher.SendMessage(message);
    }


    /**
     * Ret_ builders all use the action name "ret" and do not send anything. The caller returns the
     * message from a Receive_ hook so that processMessageCall hands it back.
     */
    public CISApiDispatcher.CISApiMessage Ret_NativeIsSupportRet(Boolean supported) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        // Unlike the Send_ methods, the value is put even when it is null.
        message.putProperty("supported", supported);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_NativeIsSupportRet(String targetProtocol, Boolean supported) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("supported", supported);
        return message;
    }

    public CISApiDispatcher.CISApiMessage Ret_SharedPrefGetRet(String value) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("value", value);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_SharedPrefGetRet(String targetProtocol, String value) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("value", value);
        return message;
    }

    /**
     * The int is boxed when put, so the reply carries a plain number such as 33.
     */
    public CISApiDispatcher.CISApiMessage Ret_GetAppTargetSDKVersionRet(int version) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("version", version);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_GetAppTargetSDKVersionRet(String targetProtocol, int version) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("version", version);
        return message;
    }

    public CISApiDispatcher.CISApiMessage Ret_GetOSVersionReleaseRet(String version) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("version", version);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_GetOSVersionReleaseRet(String targetProtocol, String version) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("version", version);
        return message;
    }

    public CISApiDispatcher.CISApiMessage Ret_GetOSVersionSDKRet(int version) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("version", version);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_GetOSVersionSDKRet(String targetProtocol, int version) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("version", version);
        return message;
    }

    public CISApiDispatcher.CISApiMessage Ret_GetExternalStorageDirectoryRet(String path) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("path", path);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_GetExternalStorageDirectoryRet(String targetProtocol, String path) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("path", path);
        return message;
    }

    public CISApiDispatcher.CISApiMessage Ret_GetPrimaryStorageVolumePathRet(String path) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("path", path);
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_GetPrimaryStorageVolumePathRet(String targetProtocol, String path) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("path", path);
        return message;
    }

    /**
     * Writes the numeric code, for example Denied becomes -1. A null status throws
     * NullPointerException, because getValue() is called on it.
     */
    public CISApiDispatcher.CISApiMessage Ret_CheckPermissionRet(Defines.AndroidPermissionStatus status) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("status", status.getValue());
        return message;
    }
    public CISApiDispatcher.CISApiMessage Ret_CheckPermissionRet(String targetProtocol, Defines.AndroidPermissionStatus status) {
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(targetProtocol, "ret");
        message.putProperty("status", status.getValue());
        return message;
    }


    /**
     * Debug logging under the fixed tag "CISNativeAndroid", separate from the PROTOCOL tag used
     * for errors.
     */
    public void Log(String message) {
        Log.d("CISNativeAndroid", message);
    }
}

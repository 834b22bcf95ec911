/*
 * Bridges this Unity player activity to the SDKs held in CISApplication.mApplication.mSDKs and to
 * a static native proxy. Activity results go to every SDK that implements the result extension
 * interface, and new intents go to every SDK that has a public onNewIntent(Intent). Permission
 * checks and requests go through the support library, with an optional rationale dialog first.
 * Every permission result, whether it comes from the system or from the dialog, ends in
 * onRequestPermissionsResult and reaches the proxy only if SetNativeProxy has been called.
 * onCreate also registers a test receiver for the "cis.test" protocol with CISApiDispatcher.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CISActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Static, so it outlives and is shared by every instance of this activity; while it is null,
	 * permission results are dropped.
	 */
	private static CISNativeInterface s_nativeInterface;
	private static final TestProtocol s_testProtocol = new TestProtocol();
	
	public static void SetNativeProxy(CISNativeInterface proxy)
	{
		s_nativeInterface = proxy;
	}
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        CISApplication.LogD(CISApplication.LOG_TAG, "cis activity");

		// Registers the test receiver so "cis.test" messages coming from Unity get a reply. It is
		// one object, so a recreated activity does not register a second one.
		CISApiDispatcher.RegistReceiver("cis.test", s_testProtocol);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CIS", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then SDKs are visited in list order and only those implementing the
        // extension interface receive the result.
        for (ICIScustomSDK sdk : CISApplication.mApplication.mSDKs) {
            if (sdk instanceof ICISCustomSDKExtend_OnActivityResult) {
                ((ICISCustomSDKExtend_OnActivityResult)sdk).onActivityResult(requestCode, resultCode, data);
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("CIS", "on new Intent");
        super.onNewIntent(intent);

        // getMethod finds only public methods, inherited ones included; an SDK without one throws
        // NoSuchMethodException, which is caught so the loop moves on to the next SDK, and
        // exceptions raised inside the invoked method are caught the same way.
        for (ICIScustomSDK sdk : CISApplication.mApplication.mSDKs) {
            // Forward to any SDK that exposes an onNewIntent(Intent) method
            Class<?> cls = sdk.getClass();
            try {
                Method meth = cls.getMethod("onNewIntent", Intent.class);
                if (meth != null) {
                    meth.invoke(sdk, intent);
                }
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Uses the application context and returns PackageManager.PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    public int checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(getApplication(), permission);
    }

    /**
     * The answer arrives later in onRequestPermissionsResult with the same requestCode.
     */
    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * The dialog is shown only when the system reports that a rationale should be shown. OK then
     * issues the real request, while Cancel and dismissal report a Cancel status themselves, so
     * the caller gets one result for the given code on every path.
     */
    public void requestPermissionRationale(String permission, String title, String message, final int code) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            final Activity act = this;
            final String permissions = permission;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            // A null or empty title leaves the dialog without a title bar text; the message is
            // always set.
            if (title != null && !title.equals("")) builder.setTitle(title);
            builder.setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            ActivityCompat.requestPermissions(act, new String[]{permissions}, code);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            onRequestPermissionsResult(code, new String[]{permissions}, new int[]{Defines.AndroidPermissionStatus.Cancel.getValue()});
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Back or a tap outside the dialog reports the same result as Cancel.
                        public void onCancel(DialogInterface dialog) {
                            onRequestPermissionsResult(code, new String[]{permissions}, new int[]{Defines.AndroidPermissionStatus.Cancel.getValue()});
                        }
                    })
                    .create().show();

        } else {
            // No explanation needed, we can request the permission.
            requestPermission(new String[]{permission}, code);
        }
    }

    /**
     * permissions[i] and grantResults[i] are index-aligned, and both arrays are handed to the
     * proxy as they are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (s_nativeInterface != null) {
            CISNativeInterface.PermissionData permData = new CISNativeInterface.PermissionData();
            permData.permission = permissions;
            permData.result = grantResults;

            s_nativeInterface.onPermissionResult(requestCode, permData);
        }
    }

    /**
     * Returns the device's Settings.Secure ANDROID_ID string.
     */
    public String getAndroidID() {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


	 /**
	  * Handles the "cis.test" protocol for both dispatch styles: fire-and-forget messages get an
	  * asynchronous reply, and synchronous calls get an immediate response.
	  */
	 private static class TestProtocol implements CISApiDispatcher.CISApiProtocol {
        @Override
        public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
            Log.d("CIS", "APIProtocol Test message: " + method);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("str", "android java");
            data.put("int", 11);
            // Reusing the incoming MessageId lets Unity pair the reply; for an incoming @MID of 5
            // the reply JSON holds str "android java", int 11, @PRTO "cis.test", @MET
            // "messagenative" and @MID 5.
            CISApiDispatcher.SendMessage("cis.test", "messagenative", data, msg.MessageId);
        }

        @Override
        public CISApiDispatcher.CISApiMessage processMessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
            // Returning null for any other method lets DispatchMessageCall try the next receiver.
            if (method.equals("call")) {
                return CISApiDispatcher.CISApiMessage.create("cis.test", "callresp", null, null);
            }

            return null;
        }
    }
}

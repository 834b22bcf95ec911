/*
 * Answers the framework's native requests as the receiver under CISNative.PROTOCOL. Each Receive_
 * method answers a request with a Ret_ message built from platform data. Permission requests are
 * passed to the launcher activity, and their results come back through onPermissionResult and go
 * out through Send_ calls. It also acts as an SDK: onCreate stores the Application and registers
 * itself as the activity's native proxy, and onActivityCreated stores the launcher activity.
 * Requests that use the activity therefore need that activity to have been created first.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CISNative extends CISNativeAndroidProtocol implements ICIScustomSDK, CISNativeInterface {
    private static String TAG = "CISNative";
    /**
     * The two request codes tell onPermissionResult which Send_ call answers a given result.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    private static final int REQUEST_CODE_PERMISSION_RATIONAL = 1002;

    /**
     * Held in memory only: values set here are lost when the process ends and are never written to
     * Android shared preferences.
     */
    private HashMap<String,String> m_sharePrefMap = new HashMap<>();

    private Application m_app;
    /**
     * Set in onActivityCreated; null until the launcher activity is created.
     */
    private CISActivity m_activity;

    @Override
    CISApiDispatcher.CISApiMessage Receive_NativeIsSupport() {
        return Ret_NativeIsSupportRet(true);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetAppTargetSDKVersion() {
        return Ret_GetAppTargetSDKVersionRet(GetAppTargetSDKVersion());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetOSVersionRelease() {
        return Ret_GetOSVersionReleaseRet(GetOSVersionRelease());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetOSVersionSDK() {
        return Ret_GetOSVersionSDKRet(GetOSVersionSDK());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetExternalStorageDirectory() {
        try
        {
            File f = Environment.getExternalStorageDirectory();
            // A null directory falls through to the empty-path reply, as does any exception.
            if(f != null)
                return Ret_GetExternalStorageDirectoryRet(f.getPath());
        }
        catch(Exception ex)
        {
            Log.e(TAG,"Receive_GetExternalStorageDirectory: ", ex);
        }

        return Ret_GetExternalStorageDirectoryRet("");
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetPrimaryStorageVolumePath() {
        try
        {
            StorageManager sm = (StorageManager)m_app.getSystemService(Context.STORAGE_SERVICE);
            // Below API 24 no primary volume is queried and an empty path is returned. getPath is
            // looked up by reflection at run time, and any failure there also gives an empty path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                StorageVolume volume = sm.getPrimaryStorageVolume();
                Method getPathMethod = StorageVolume.class.getMethod("getPath");
                String path = (String) getPathMethod.invoke(volume);
                return Ret_GetPrimaryStorageVolumePathRet(path);
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG,"Receive_GetPrimaryStorageVolumePath: ", ex);
        }

        return Ret_GetPrimaryStorageVolumePathRet("");
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_SharedPrefGet(String key) {
        // A key that was never set gives null in the reply.
        return Ret_SharedPrefGetRet(m_sharePrefMap.get(key));
    }

    @Override
    void Receive_SharedPrefSet(String key, String value) {
        m_sharePrefMap.put(key, value);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_CheckPermission(String p) {
        boolean granted = m_activity.checkPermission(p) == PackageManager.PERMISSION_GRANTED;
        return Ret_CheckPermissionRet(granted ? Defines.AndroidPermissionStatus.Granted : Defines.AndroidPermissionStatus.Denied);
    }

    @Override
    void Receive_RequestPermission(ArrayList list)
    {
        // All permissions go out in one request under one code; the list must hold only strings,
        // or the array copy throws.
        m_activity.requestPermission((String[]) list.toArray(new String[0]), REQUEST_CODE_PERMISSION);
    }

    @Override
    void Receive_RequestPermissionRational(ArrayList list,String reason)
    {
        // Each permission is requested on its own with the same code and reason, so each may
        // produce a separate result.
        for (Object permission : list) {
            m_activity.requestPermissionRationale((String) permission, null, reason, REQUEST_CODE_PERMISSION_RATIONAL);
        }
    }

    /**
     * Results of the requests above come back here from CISActivity. Each result code becomes its
     * AndroidPermissionStatus, a code that matches none counting as Denied.
     */
    @Override
    public void onPermissionResult(int requestCode, PermissionData data) {
        ArrayList<Defines.AndroidPermissionStatus> result = new ArrayList<>();
        for (int code : data.result) {
            Defines.AndroidPermissionStatus status = Defines.AndroidPermissionStatus.Denied;
            for (Defines.AndroidPermissionStatus s : Defines.AndroidPermissionStatus.values()) {
                if (s.getValue() == code) status = s;
            }
            result.add(status);
        }
        // Permission names and statuses keep the same order, one status per result code; any other
        // request code is ignored.
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(data.permission));
        if (requestCode == REQUEST_CODE_PERMISSION) {
            Send_OnRequestPermission(permissions, result);
        } else if (requestCode == REQUEST_CODE_PERMISSION_RATIONAL) {
            Send_OnRequestPermissionRational(permissions, result);
        }
    }

    //Android Platform
    public int GetAppTargetSDKVersion()
    {
        // Reads m_app, so onCreate must have run first.
        return m_app.getApplicationInfo().targetSdkVersion;
    }

    public String GetOSVersionRelease()
    {
        return Build.VERSION.RELEASE;
    }

    public int GetOSVersionSDK()
    {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void onCreate(Application app) {
        // m_app must be set before any request that reads it, such as the storage volume or target
        // SDK queries.
        m_app = app;
        CISActivity.SetNativeProxy(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity) {
        // The cast assumes the launcher activity is a CISActivity; only the launcher's creation is
        // forwarded here.
        m_activity = (CISActivity) activity;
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

/*
 * Boots the framework for the app. In the app's own process it reads a packed asset, deciphers it
 * with a keystream keyed by the package name, and keeps its "config" entries and its per-SDK JSON
 * entries. onCreate then loads each SDK class whose entry asks for instancing. It adds CISNative
 * last, registers CISNative with CISApiDispatcher, calls onCreate on every listed SDK and hooks
 * activity lifecycle callbacks. Only the launcher activity's lifecycle events are forwarded to
 * each SDK, in list order. The static accessors reach config, SDK entries and a process-wide
 * string map through the single stored instance, so they rely on attachBaseContext having run
 * first.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CISApplication extends Application
{
    /**
     * Shared tag for all framework logging; LogD and LogE add a "[CIS]" prefix to it, while direct
     * Log calls use it as is.
     */
    public static String LOG_TAG = "CISFramework";
    public static final String KEY_NATIVE_REFERRAL_CODE = "cis.native.data.referral_code";
    public static final String KEY_NATIVE_REFERRAL_ID = "cis.native.data.referral_id";

    /**
     * Whole JSON object of each "sdk" entry, keyed by its "package" value. LoadConfigData fills
     * it; onCreate, getSDKObject and the two-argument GetConfigData read it.
     */
    private HashMap<String,JSONObject> mSDKdata;
    /**
     * SDK instances in the order onCreate builds them, with CISNative always added last; lifecycle
     * forwarding walks this list.
     */
    public List<ICIScustomSDK> mSDKs;
    /**
     * Class of the launcher activity: loaded in onCreate, or taken from the activity on its first
     * creation if loading failed.
     */
    public static Class<?> mainActivityClass;
    /**
     * Static, so lifecycle callbacks are registered at most once per process even if onCreate runs
     * on a second instance.
     */
    private static CISActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * String values of the asset's "config" object; a key whose value can't be read as a string
     * maps to null.
     */
    public HashMap<String,String> mConfig;
    /**
     * Process-wide key/value store with no locking, set and read only through the static accessors
     * below.
     */
    public static HashMap<String,String> globalData = new HashMap<>();

    /**
     * First instance created in the main process; every static accessor goes through it.
     */
    public static CISApplication mApplication;
    /**
     * Set from the "autobuild-nativelog" config entry. It gates only LogD; LogE and direct Log
     * calls always print.
     */
    public static boolean s_showlog = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Only the first instance in the app's own process loads config. Other processes, such as
        // a service running under its own process name, return here, so mConfig and mSDKdata stay
        // null in them. Multidex is still installed there, as classes in secondary dex files must
        // load in every process.
        if (null != mApplication || (!isMainProcess(base))) {
            if (null == mApplication) MultiDex.install(this);
            return;
        }
        Log.d(LOG_TAG, "=====Entry=====");
        mApplication = this;

        // Must run before the GetConfigData calls below, which read the mConfig filled here; the
        // deciphered text it returns is only logged.
        String data = LoadConfigData(base);
        LogD(LOG_TAG, "NativeData:" + data);
        String l_show_log = GetConfigData("autobuild-nativelog");
        // Exact match on lowercase "true"; a missing key or any other value turns debug logging
        // off.
        if (l_show_log != null && l_show_log.equals("true")) {
            s_showlog = true;
        } else {
            s_showlog = false;
        }
        Log.d(LOG_TAG,(s_showlog?"Log Enable":"Log Disable"));

        //MultiDex
        String mult_dex = GetConfigData("autobuild-MultiDex");
        // Unlike the log switch above, this check wants "True" with a capital T.
        if (mult_dex != null && mult_dex.equals("True")) {
            MultiDex.install(this);
            Log.d(LOG_TAG,"install multidex");
        }
    }

    /**
     * Returns the raw JSON entry stored under the SDK's package name, or null when the config map
     * was never built or has no such key. mApplication is read without a null check, so
     * attachBaseContext must have run.
     */
    public static Object getSDKObject(String pkg) {
        if(mApplication.mSDKdata==null) {
            return null;
        }

        if (mApplication.mSDKdata.containsKey(pkg)) {
            return mApplication.mSDKdata.get(pkg);
        }
        return null;
    }

    public static void setGlobalData(String key,String val)
    {
        Log.d(LOG_TAG,"set globalData "+key+" val:"+val);
        globalData.put(key,val);
    }

    /**
     * An absent key and a key stored with a null value both give null.
     */
    public static String getGlobalData(String key)
    {
        Log.d(LOG_TAG,"get globalData "+key);
        if(globalData.containsKey(key))
        {
            return globalData.get(key);
        }
        else
        {
            return null;
        }
    }

    public static void LogD(String tag,String msg)
    {
        if(!s_showlog) return;
        Log.d("[CIS]"+tag,msg);
    }

    public static void LogE(String tag,String msg)
    {
        Log.e("[CIS]"+tag,msg);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        String packagename = getApplicationContext().getPackageName();
        // This class name decides which activity's lifecycle events reach the SDKs.
        String mainactivityclassname = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packagename).getComponent().getClassName();

        LogD(LOG_TAG,"packagename :"+packagename);
        LogD(LOG_TAG,"main activity classname:"+mainactivityclassname);

        mSDKs = new ArrayList<>();
        ClassLoader classloader = getClassLoader();
        // mSDKdata is null in a non-main process, and empty when the asset could not be read. In
        // both cases only CISNative is added below.
        if(mSDKdata!=null) {

            // HashMap order, so configured SDKs are created and later called in no fixed order;
            // only CISNative's last place is fixed.
            for(String sdk_package_name : mSDKdata.keySet()) {
                {
                    JSONObject sdk = mSDKdata.get(sdk_package_name);
                    try {
                        if(sdk==null)
                        {
                            LogD(LOG_TAG,"get sdkerror "+sdk_package_name);
                        }

                        // A null entry, or one without a boolean "instancing" field, throws here
                        // and is skipped by the catch, the same as a false value.
                        if(!sdk.getBoolean("instancing"))
                        {
                            LogD(LOG_TAG,"skip instancing "+sdk_package_name);
                            continue;
                        }
                    }
                    catch (Exception e)
                    {
                        LogD(LOG_TAG,"get instancing error "+e);
                        continue;
                    }
                    try {
                        // loadClass throws for a class that is not on the class path, and
                        // newInstance needs an accessible no-argument constructor; both failures
                        // are logged below and that SDK is skipped.
                        Class<?> sdkClass = classloader.loadClass(sdk_package_name);
                        if (sdkClass == null) {
                            Log.d(LOG_TAG, "sdk class not found:" + sdk_package_name);
                            continue;
                        }

                        Object sdkInstance = sdkClass.newInstance();
                        // An object that does not implement ICIScustomSDK is created but dropped.
                        if (sdkInstance instanceof ICIScustomSDK) {
                            Log.d(LOG_TAG, "create sdk success:" + sdk_package_name);
                            mSDKs.add((ICIScustomSDK) sdkInstance);
                        } else {
                            LogD(LOG_TAG, "create sdk success failed(not impl interface):" + sdk_package_name);
                        }
                    } catch (Exception ex) {
                        LogE(LOG_TAG, "create sdk: " + sdk_package_name + " error:" + ex.getMessage() + " " + ex.getStackTrace());
                    }
                }
            }
        }
        else
        {
            LogD(LOG_TAG,"no sdk data");
        }

        try
        {
            // On failure the field keeps its value; the lifecycle callback fills it from the
            // activity itself.
            mainActivityClass = classloader.loadClass(mainactivityclassname);
            LogD(LOG_TAG,"main activity class:"+mainActivityClass.toString());
        }
        catch (Exception ex)
        {
            LogD(LOG_TAG,"main activity class load fail");
        }

        // CISNative is added in every process and after the configured SDKs, so it receives each
        // forwarded callback last.
        CISNative native_i = new CISNative();
        mSDKs.add(native_i);
        CISApiDispatcher.RegistReceiver(CISNative.PROTOCOL,native_i);

        // The static guard keeps a second Application instance from starting the SDKs twice or
        // registering callbacks again. In other processes the SDKs are built but never started.
        if (null != mActivityLifecycleCallbacks || (!isMainProcess(getApplicationContext()))) {
            return;
        }
        for( ICIScustomSDK sdk : mSDKs )
        {
            LogD(LOG_TAG,"call onCreate "+getClass().getName());

            try {
                // Each SDK is started in its own try, so one failing SDK does not stop the rest.
                sdk.onCreate(this);
            }
            catch (Exception e)
            {
                LogE(LOG_TAG,"call oncrate exception:"+e.getMessage());
            }
        }
        mActivityLifecycleCallbacks = new CISActivityLifecycleCallbacks( mainactivityclassname );
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Looks up a top-level config value; gives null when there is no app instance or the key is
     * absent.
     */
    public static String GetConfigData( String key )
    {
        if (mApplication==null)
        {
            LogD(LOG_TAG,"get config error: app is null");
            return null;
        }

        if(!mApplication.mConfig.containsKey(key))
        {
            LogD(LOG_TAG,"get config error: "+key+" data not found");
            return null;
        }

        return mApplication.mConfig.get(key);
    }

    /**
     * Reads a string under the SDK entry's "data" object. Gives null when the package is unknown,
     * the entry has no "data" object, or the key is missing; a getString failure is logged and
     * also gives null.
     */
    public static String GetConfigData(String sdk_package_name, String key )
    {

        if (mApplication==null)
        {
            LogD(LOG_TAG,"get config error: app is null");
            return null;
        }

        if(!mApplication.mSDKdata.containsKey(sdk_package_name))
        {
            LogD(LOG_TAG,"get config error: "+sdk_package_name+" data not found");
            return null;
        }

        try {
            JSONObject jData = mApplication.mSDKdata.get(sdk_package_name).getJSONObject("data");
            if(!jData.has(key))
                return null;
            try {
                String val = jData.getString(key);
                LogD(LOG_TAG, "get config success:" + key);
                return val;
            }catch (JSONException e)
            {
                LogE(LOG_TAG,"not data:"+key+" p:"+sdk_package_name);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Reads the asset, decodes it with the platform charset and runs Encrypt with the package name
     * as key. It then fills mConfig from "config" and mSDKdata from the "sdk" array. A later entry
     * with the same "package" replaces an earlier one. On a read or parse error both maps stay empty
     * but not null.
     */
    private String LoadConfigData(Context base)
    {
        String strInputStream = null;
        InputStream inputStream = null;
        mSDKdata = new HashMap<>();
        mConfig = new HashMap<>();
        try {
            inputStream = getAssets().open("CISFrameworkData");
            // The buffer is sized from available() and filled by a single read call.
            int size = inputStream.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Convert the buffer into a string.
            strInputStream = new String(buffer);
            LogD(LOG_TAG,strInputStream);

            // Encrypt XORs the text with a keystream, so the same call that would pack the text
            // unpacks it here.
            strInputStream = Encrypt(strInputStream,base.getPackageName());

            LogD(LOG_TAG,strInputStream);

            try {
                JSONObject json = new JSONObject(strInputStream);

                JSONObject configjson = json.getJSONObject("config");
                Iterator<String> cit = configjson.keys();
                while(cit.hasNext())
                {
                    String key = cit.next();
                    String config = null;
                    try {
                        config = configjson.getString(key);
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                    mConfig.put(key,config);
                }

                JSONArray jarray = json.getJSONArray("sdk");
                int jalength = jarray.length();
                for (int i = 0; i < jalength; i++) {
                    JSONObject jo = jarray.getJSONObject(i);
                    if (jo!=null) {
                        // The "data" object is only logged here; it stays inside the whole entry,
                        // where GetConfigData reads it later.
                        if( !jo.isNull("data") ) {
                            JSONObject cf = jo.getJSONObject("data");
                            LogD(LOG_TAG, cf.toString());
                        }
                        // An entry without "package" throws, and the outer catch ends the loop;
                        // entries stored before it, and all of mConfig, stay in place.
                        String sdk_package_name = jo.getString("package");
                        mSDKdata.put(sdk_package_name, jo);
                        LogD(LOG_TAG, "add sdk "+sdk_package_name);
                    }
                }
            } catch (JSONException e1) {
                Log.e(LOG_TAG,"json parse exception:"+e1.getMessage());
            }
        } catch (IOException e) {
            Log.e(LOG_TAG,"load data exception: "+e.getMessage());
        }

        Log.d(LOG_TAG,"Load data done!");
        return strInputStream;
    }

    /**
     * Builds a keystream as long as the text and XORs the two char by char, so the output is as
     * long as the input and Encrypt(Encrypt(x,k),k) gives x. Keystream values are 0 to 255, so
     * only the low byte of each char changes.
     */
    public String Encrypt(String data,String key)
    {
        Integer[] S = new Integer[256];
        Character[] K = new Character[data.length()];

        Integer i;
        StringBuffer ciphertext = new StringBuffer();

        // KSA Phase
        ksa(S,key);

        // PRGA Phase
        rpga(S,K,data.length());

        // Output char = original char XOR keystream

        for (i = 0; i < data.length(); i++) {
            char a = data.charAt(i);
            char k = K[i];

            char r = (char) (a ^ k);

            ciphertext.append(r);
        }

        return ciphertext.toString();
    }

    /**
     * Starts S as the identity permutation 0..255. For each i it adds S[i] and the key char at i
     * mod key length to j, then swaps. For key "ab" at i=0: j=(0+0+97)%256=97, so S[0] becomes 97.
     */
    public void ksa(Integer[] S, String key)
    {
        int j =0;

        for (int i=0;i<256;i++)
        {
            S[i] = i;
        }

        for (int i=0;i<256;i++)
        {
            j = ((j + S[i]) + key.charAt((i % key.length())))%256;
            swap(S,i,j);
        }
    }
    /**
     * Each step advances i, adds S[i] to j, swaps, and emits S[(S[i]+S[j])%256]. S keeps changing,
     * so each value depends on every earlier step; it must run on the S that ksa just built.
     */
    public void rpga(Integer[] S,Character[] K,int textlen)
    {

        int i=0,j=0;

        for(int z=0;z<textlen;z++)
        {
            i = ((i+1))%256;
            j = ((j + S[i]))%256;

            swap(S,i,j);


            K[z] = (char) ((int)S[(S[i]+S[j])%256]);
        }

    }

    public void swap(Integer[] S,int a,int b)
    {
        Integer temp = S[a];
        S[a]=S[b];
        S[b]=temp;

    }

    public static int getProcessId() {
        return android.os.Process.myPid();
    }

    /**
     * Matches this pid against the running processes; gives "" when the list is null or has no
     * match, which makes isMainProcess false.
     */
    public static String getProcessName(Context base) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return processName;
        }

        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.pid == pid) {
                processName = p.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * The main process is the one named exactly after the package; any process declared with
     * another name fails this check.
     */
    public boolean isMainProcess(Context base) {
        if (base.getPackageName().equals(getProcessName(base))) {
            return true;
        }
        return false;
    }

    public boolean isMainThread() {
        // True only on the thread that owns the main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return true;
        }
        return false;
    }

    //ActivityLifecycle
    public class CISActivityLifecycleCallbacks implements ActivityLifecycleCallbacks{
        public String mainActName;
        public CISActivityLifecycleCallbacks(String name)
        {
            mainActName = name;
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String activityClassName = activity.getClass().getName();
            // compareTo equal to 0 means exact string equality, so a subclass of the launcher
            // activity does not match.
            if(activityClassName.compareTo(mainActName)==0)
            {
                if(mainActivityClass==null) {
                    mainActivityClass = activity.getClass();
                }

                for( ICIScustomSDK sdk : mSDKs )
                {
                    try {
                        // Only creation is wrapped per SDK; in the other callbacks an SDK
                        // exception stops the loop and propagates to the caller.
                        sdk.onActivityCreated(activity);
                    } catch (Exception e) {
                        LogE(LOG_TAG,"call activity oncreate failed:"+e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String activityClassName = activity.getClass().getName();
            if(activityClassName.compareTo(mainActName)==0)
            {
                for( ICIScustomSDK sdk : mSDKs )
                {
                    sdk.onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogD(LOG_TAG,"onActivityResume");
            String activityClassName = activity.getClass().getName();
            if(activityClassName.compareTo(mainActName)==0)
            {
                for( ICIScustomSDK sdk : mSDKs )
                {
                    sdk.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

            String activityClassName = activity.getClass().getName();
            if(activityClassName.compareTo(mainActName)==0)
            {
                for( ICIScustomSDK sdk : mSDKs )
                {
                    sdk.onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

            String activityClassName = activity.getClass().getName();
            if(activityClassName.compareTo(mainActName)==0)
            {
                for( ICIScustomSDK sdk : mSDKs )
                {
                    sdk.onActivityStopped(activity);
                }
            }
        }

        /**
         * Save-state events are not forwarded to the SDKs.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String activityClassName = activity.getClass().getName();
            if(activityClassName.compareTo(mainActName)==0)
            {
                for( ICIScustomSDK sdk : mSDKs )
                {
                    sdk.onActivityDestroyed(activity);
                }
            }
        }
    }

}

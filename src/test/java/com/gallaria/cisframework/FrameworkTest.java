/*
 * Checks the framework's own parts through the entry points Unity and Android use: config values
 * read from the settings asset, the message bus in CISApiDispatcher, the native Android protocol,
 * and CISActivity's handling of permissions, new intents and the rationale dialog. Test receivers
 * registered under the protocol "bus" show the order of delivery and which reply a call returns.
 * Robolectric shadows supply granted permissions, storage volumes, dialogs and secure settings.
 * Results are read either from call replies or from the messages recorded in UnityPlayer.messages.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FrameworkTest extends AppTestBase {
    /**
     * Protocol under which the native Android bridge answers device and permission messages.
     */
    private static final String NATIVE = "com.gallaria.native.android";
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void configDataSdkEntriesAndGlobalData() throws Exception {
        // The two-argument form looks the key up in that SDK's data; a missing key, an SDK entry
        // without that key, or an unknown SDK all give null rather than an exception.
        assertEquals("cis-demo-client-id", CISApplication.GetConfigData("com.gallaria.google.CISGoogleSignIn", "Client_ID"));
        assertNull(CISApplication.GetConfigData("com.gallaria.google.CISGoogleSignIn", "no-such-key"));
        assertNull(CISApplication.GetConfigData("com.gallaria.admob.CISAdMob", "Client_ID"));
        assertNull(CISApplication.GetConfigData("no.such.Sdk", "Client_ID"));
        // The one-argument form reads top-level settings, such as the autobuild keys StartTest
        // checks.
        assertNull(CISApplication.GetConfigData("no-such-key"));

        // getSDKObject returns the whole config entry, its package name and data object together.
        JSONObject umeng = (JSONObject) CISApplication.getSDKObject("com.gallaria.umeng.CISUmeng");
        assertEquals("com.gallaria.umeng.CISUmeng", umeng.getString("package"));
        assertEquals("cis-demo-appkey", umeng.getJSONObject("data").getString("appid_Android"));
        assertNull(CISApplication.getSDKObject("no.such.Sdk"));

        // Global data is a plain string store; a key that was never set reads as null.
        CISApplication.setGlobalData("stage", "3");
        assertEquals("3", CISApplication.getGlobalData("stage"));
        assertNull(CISApplication.getGlobalData("never-set"));
    }

    /** Records what it is given and answers calls with its reply, which may be null. */
    private static class Receiver implements CISApiDispatcher.CISApiProtocol {
        /**
         * One log shared by all receivers of a test, so the order in which the dispatcher reaches
         * them is visible.
         */
        final List<String> log;
        final String name;
        final String reply;

        Receiver(List<String> log, String name, String reply) {
            this.log = log;
            this.name = name;
            this.reply = reply;
        }

        @Override
        public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
            // Records the data's "value" field, which shows that the message's data reached each
            // receiver.
            log.add(name + ":" + method + ":" + msg.Data.get("value"));
        }

        @Override
        public CISApiDispatcher.CISApiMessage processMessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
            log.add(name + ":" + method);
            // The reply becomes the answer's @MET, which lets the test tell which receiver
            // answered.
            return reply == null ? null : CISApiDispatcher.CISApiMessage.create("bus", reply);
        }
    }

    @Test
    public void busDeliversToEveryReceiverInOrderAndCallsAnswerWithTheFirstReply() throws Exception {
        List<String> log = new ArrayList<>();
        // Three receivers are registered on one protocol; the first returns null from calls.
        CISApiDispatcher.RegistReceiver("bus", new Receiver(log, "a", null));
        CISApiDispatcher.RegistReceiver("bus", new Receiver(log, "b", "from-b"));
        CISApiDispatcher.RegistReceiver("bus", new Receiver(log, "c", "from-c"));

        send("bus", "hello", "value", 5);
        // A sent message reaches every receiver, in the order they were registered.
        assertEquals(Arrays.asList("a:hello:5", "b:hello:5", "c:hello:5"), log);

        log.clear();
        // a's null answer does not end the call; b's answer does, so "from-b" comes back and c is
        // never asked.
        assertEquals("from-b", call("bus", "ask").getString(CISApiDispatcher.KEY_METHOD));
        assertEquals(Arrays.asList("a:ask", "b:ask"), log);
    }

    @Test
    public void emptyInvalidAndUnknownProtocolMessagesAreDropped() throws Exception {
        List<String> log = new ArrayList<>();
        CISApiDispatcher.RegistReceiver("bus", new Receiver(log, "a", "reply"));
        // Dropped in turn: an empty string, malformed JSON, a message without @MID, and a protocol
        // with no receiver; none may reach the receiver or answer a call.
        for (String dropped : new String[]{"", "{not json", "{\"@PRTO\":\"bus\",\"@MET\":\"m\"}", message("other", "m")}) {
            CISApiDispatcher.CISAPIProtocol_Receive(dropped);
            assertNull(CISApiDispatcher.CISAPIProtocol_Receive_Call(dropped));
        }
        // A null message is dropped just as the empty one is.
        CISApiDispatcher.CISAPIProtocol_Receive(null);
        assertNull(CISApiDispatcher.CISAPIProtocol_Receive_Call(null));
        assertTrue(log.isEmpty());
    }

    @Test
    public void javaMessagesGoToUnityWithANewNegativeIdOrTheRequestsId() throws Exception {
        // Messages that start in Java get negative ids that count down by one per message; passing
        // an id instead, such as a request's, sends and returns that id.
        long first = CISApiDispatcher.SendMessage("bus", "event", null, null);
        long second = CISApiDispatcher.SendMessage("bus", "event", null, null);
        assertTrue(first < 0);
        assertEquals(first - 1, second);
        assertEquals(42, CISApiDispatcher.SendMessage("bus", "answer", null, 42L));

        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // Every message to Unity goes to this one object and method; the JSON text is the third
        // entry.
        assertEquals("CIS.API.APIDispatcher", last[0]);
        assertEquals("OnReceiveMsg", last[1]);
        assertEquals(42, new JSONObject(last[2]).getLong(CISApiDispatcher.KEY_MID));
        assertEquals(first, sent("event").get(0).getLong(CISApiDispatcher.KEY_MID));
    }

    @Test
    public void protocolCategoriesListTheirProtocols() throws Exception {
        // A category query answers with a JSON array of protocol names; order is not fixed, so the
        // two entries are compared as a set.
        JSONArray ads = new JSONArray(CISApiDispatcher.CISAPIProtocol_QueryProtocols("com.gallaria.admanager"));
        assertEquals(new HashSet<>(Arrays.asList("com.gallaria.admob", "com.gallaria.facebookad")),
                new HashSet<>(Arrays.asList(ads.getString(0), ads.getString(1))));
        assertEquals(2, ads.length());
        assertEquals("[\"com.gallaria.umeng\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("com.gallaria.analytics"));
        // An unknown category gives an empty array, not null.
        assertEquals("[]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("no.such.category"));
    }

    @Test
    public void testProtocolRepliesUnderTheRequestsIdAndAnswersItsCall() throws Exception {
        // message() puts @MID 1 first, and the extra KEY_MID field replaces it, so the request
        // carries 77 and the reply must carry 77 too.
        send("cis.test", "message", CISApiDispatcher.KEY_MID, 77);
        JSONObject reply = lastSent("messagenative");
        assertEquals(77, reply.getLong(CISApiDispatcher.KEY_MID));
        assertEquals("android java", reply.getString("str"));

        assertEquals("callresp", call("cis.test", "call").getString(CISApiDispatcher.KEY_METHOD));
        // A method the test protocol does not handle answers null.
        assertNull(call("cis.test", "other"));
    }

    /** An SDK with a public onNewIntent, added after the configured ones, which have none. */
    public static class IntentSdk extends CISNative {
        /**
         * Set only through the public onNewIntent, which lets the test see whether the activity
         * called it.
         */
        Intent received;

        public void onNewIntent(Intent intent) {
            received = intent;
        }
    }

    @Test
    public void newIntentsReachEverySdkWithAPublicOnNewIntent() {
        IntentSdk sdk = new IntentSdk();
        // Added directly to the started app's list, after the SDKs created at start-up.
        CISApplication.mApplication.mSDKs.add(sdk);
        Intent intent = new Intent("com.gallaria.OPEN");
        // The controller delivers the intent to the running activity, which is expected to pass
        // the same object on.
        controller.newIntent(intent);
        assertSame(intent, sdk.received);
    }

    @Test
    public void checkPermissionAnswersGrantedOrDenied() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // 0 and -1 are Android's granted and denied codes, so CAMERA answers 0 once the shadow
        // grants it and LOCATION answers -1.
        assertEquals(0, call(NATIVE, "CheckPermission", "permission", CAMERA).getInt("status"));
        assertEquals(-1, call(NATIVE, "CheckPermission", "permission", LOCATION).getInt("status"));
    }

    @Test
    public void requestedPermissionsAreAskedAndTheirResultsReachUnity() throws Exception {
        // Both permissions are expected in one system request, in the order Unity listed them.
        send(NATIVE, "RequestPermission", "permissions", Arrays.asList(CAMERA, LOCATION));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(CAMERA, LOCATION), Arrays.asList(request.requestedPermissions));

        // The results go back under the request's own code, so the activity can tie them to this
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        JSONObject event = lastSent("OnRequestPermission");
        // The event keeps the two arrays in step: the first permission with 0, the second with -1.
        assertEquals("[\"" + CAMERA + "\",\"" + LOCATION + "\"]", event.getJSONArray("permission").toString());
        assertEquals("[0,-1]", event.getJSONArray("result").toString());
    }

    @Test
    public void rationaleDialogAsksTheSystemOnOkAndReportsCancel() throws Exception {
        // With a rationale due for CAMERA, the bridge shows its dialog before asking the system.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        send(NATIVE, "RequestPermissionRational", "permissions", Arrays.asList(CAMERA), "message", "To take photos");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To take photos", shadowOf(dialog).getMessage().toString());
        // Cancel answers Unity at once with -1805 for each permission and makes no system request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        JSONObject cancelled = lastSent("OnRequestPermissionRational");
        assertEquals("[\"" + CAMERA + "\"]", cancelled.getJSONArray("permissions").toString());
        assertEquals("[-1805]", cancelled.getJSONArray("result").toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        send(NATIVE, "RequestPermissionRational", "permissions", Arrays.asList(CAMERA), "message", "To take photos");
        // OK asks the system; its answer then reaches Unity as OnRequestPermissionRational, not
        // OnRequestPermission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals("[0]", lastSent("OnRequestPermissionRational").getJSONArray("result").toString());

        // Back, or a tap outside the dialog, is reported as Cancel is.
        send(NATIVE, "RequestPermissionRational", "permissions", Arrays.asList(CAMERA), "message", "To take photos");
        // cancel() stands for Back or a tap outside the dialog.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("[-1805]", lastSent("OnRequestPermissionRational").getJSONArray("result").toString());
    }

    @Test
    public void rationaleNotDueAsksTheSystemWithoutADialog() throws Exception {
        // The shadow reports no rationale due for LOCATION, so the system is asked at once and no
        // dialog appears.
        send(NATIVE, "RequestPermissionRational", "permissions", Arrays.asList(LOCATION), "message", "Where you are");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void androidIdComesFromTheDeviceSettings() {
        // getAndroidID reads Settings.Secure.ANDROID_ID from the activity's content resolver.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", activity.getAndroidID());
    }

    @Test
    public void nativeProtocolAnswersDeviceQueries() throws Exception {
        assertTrue(call(NATIVE, "NativeIsSupport").getBoolean("supported"));
        // The app's target SDK is expected to be 34.
        assertEquals(34, call(NATIVE, "GetAppTargetSDKVersion").getInt("version"));
        assertEquals(Build.VERSION.RELEASE, call(NATIVE, "GetOSVersionRelease").getString("version"));
        assertEquals(Build.VERSION.SDK_INT, call(NATIVE, "GetOSVersionSDK").getInt("version"));
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                call(NATIVE, "GetExternalStorageDirectory").getString("path"));
        // A method the native protocol does not know answers null.
        assertNull(call(NATIVE, "NoSuchMethod"));
    }

    @Test
    public void primaryStorageVolumePathIsEmptyUntilTheDeviceHasOne() throws Exception {
        // Before any primary volume exists, the path is an empty string, not null.
        assertEquals("", call(NATIVE, "GetPrimaryStorageVolumePath").getString("path"));

        Application app = RuntimeEnvironment.getApplication();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // A primary, mounted volume is added; its path is then the answer.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", new File("/storage/emulated/0"),
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        assertEquals("/storage/emulated/0", call(NATIVE, "GetPrimaryStorageVolumePath").getString("path"));
    }

    @Test
    public void sharedPrefsKeepValuesAndAnswerNullForKeysNeverSet() throws Exception {
        // Set goes through send, and the following call reads the stored value back.
        send(NATIVE, "SharedPrefSet", "key", "level", "value", "7");
        assertEquals("7", call(NATIVE, "SharedPrefGet", "key", "level").getString("value"));
        // For a key never set, the answer holds a JSON null value and no "key" field.
        assertTrue(call(NATIVE, "SharedPrefGet", "key", "never-set").isNull("value"));
        assertFalse(call(NATIVE, "SharedPrefGet", "key", "never-set").has("key"));
    }
}

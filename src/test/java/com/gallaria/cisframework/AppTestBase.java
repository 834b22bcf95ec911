package com.gallaria.cisframework;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;
import com.vungle.warren.Vungle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android does: Robolectric builds CISApplication from the manifest, then
 * CISActivity is created, started and resumed. Messages go in as Unity's scripts send them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<CISActivity> controller;
    protected CISActivity activity;

    @Before
    public void launchMainActivity() {
        controller = Robolectric.buildActivity(CISActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Robolectric makes a new Application for every test, but the project's and the stand-ins'
     * statics outlive it; cleared here, the next test starts the app afresh.
     */
    @After
    public void forgetStartedApp() throws Exception {
        CISApplication.mApplication = null;
        setStatic(CISApplication.class, "mActivityLifecycleCallbacks", null);
        ((Map<?, ?>) getStatic(CISApiDispatcher.class, "s_receiverDic")).clear();
        ((Map<?, ?>) getStatic(CISApiDispatcher.class, "s_protocolCategories")).clear();
        CISApplication.globalData.clear();
        UnityPlayer.messages.clear();
        setStatic(Vungle.class, "initialized", false);
    }

    protected static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** A message as Unity's scripts write it, with @MID 1 and the given fields. */
    protected static String message(String protocol, String method, Object... fields) throws Exception {
        JSONObject json = new JSONObject().put(CISApiDispatcher.KEY_PROTOCOL, protocol)
                .put(CISApiDispatcher.KEY_METHOD, method).put(CISApiDispatcher.KEY_MID, 1);
        for (int i = 0; i < fields.length; i += 2) {
            json.put((String) fields[i], JSONObject.wrap(fields[i + 1]));
        }
        return json.toString();
    }

    /** A message's object field, from keys and values in turn. */
    protected static Map<String, Object> data(Object... keyValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
        return data;
    }

    /** Sends a message and lets the main thread run what it queued. */
    protected static void send(String protocol, String method, Object... fields) throws Exception {
        CISApiDispatcher.CISAPIProtocol_Receive(message(protocol, method, fields));
        idle();
    }

    protected static JSONObject call(String protocol, String method, Object... fields) throws Exception {
        String reply = CISApiDispatcher.CISAPIProtocol_Receive_Call(message(protocol, method, fields));
        return reply == null ? null : new JSONObject(reply);
    }

    /** The messages Java sent to Unity with this @MET, in order. */
    protected static List<JSONObject> sent(String method) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] sent : UnityPlayer.messages) {
            JSONObject json = new JSONObject(sent[2]);
            if (json.getString(CISApiDispatcher.KEY_METHOD).equals(method)) {
                found.add(json);
            }
        }
        return found;
    }

    protected static JSONObject lastSent(String method) throws Exception {
        List<JSONObject> found = sent(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}

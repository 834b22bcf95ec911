// Stand-in for the Umeng game analytics SDK (not served by any registry here): DPlus event tracking. It keeps the events and
// super properties it is given where the tests can read them.
package com.umeng.analytics.dplus;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMADplus {
    public static final List<Pair<String, Map<String, Object>>> tracked = new ArrayList<>();
    public static final Map<String, Object> superProperties = new HashMap<>();

    public static void track(Context context, String eventName, Map<String, Object> properties) {
        tracked.add(new Pair<>(eventName, properties));
    }

    public static void registerSuperProperty(Context context, String name, Object value) {
        superProperties.put(name, value);
    }

    public static void unregisterSuperProperty(Context context, String name) {
        superProperties.remove(name);
    }
}

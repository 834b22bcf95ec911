// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It keeps every
// message Java sends to Unity's scripts, in order, for the example and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each entry is {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
    }
}

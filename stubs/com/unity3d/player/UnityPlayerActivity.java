// Stand-in for the Unity engine's player activity: a plain Activity, as the engine is not rebuilt.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

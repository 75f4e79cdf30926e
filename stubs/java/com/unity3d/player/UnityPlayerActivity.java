package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity: a plain Activity, with no engine and no scene.
 */
public class UnityPlayerActivity extends Activity {
}

/*
 * Stand-in for Unity's player activity (com.unity3d.player), which is not on this machine: a
 * plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Starts no player, unlike Unity's, which creates one in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}

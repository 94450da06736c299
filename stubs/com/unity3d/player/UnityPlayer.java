/*
 * Stand-in for the Unity engine's UnityPlayer, which a game's own Unity jar brings. It holds only
 * what this plug-in calls: the current activity, and a message send that is logged under the tag
 * "Unity" as "object.method: message" instead of reaching a game object. It is compiled with the
 * plug-in and left out of its jar.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + ": " + message);
    }
}

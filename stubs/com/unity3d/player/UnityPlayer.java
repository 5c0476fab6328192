// Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): it holds the activity
// Unity runs in and logs every message sent to a Unity object under the tag "UnitySendMessage".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("UnitySendMessage", gameObject + "." + method + ": " + message);
    }
}

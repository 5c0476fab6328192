package com.calrilin.unity3d;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the plugin bridges that Unity calls.
 */
public class UnityInterface
{
    /**
     * @return the activity Unity runs in
     */
    protected static Activity activity()
    {
        return UnityPlayer.currentActivity;
    }
}

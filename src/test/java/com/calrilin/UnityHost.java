package com.calrilin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.StrictMode;

import com.calrilin.unityplayer.MFUnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the tests do in Unity's place: start the game's activity and read what Unity was sent. */
public final class UnityHost
{
    private UnityHost() {}

    public static MFUnityPlayerActivity start()
    {
        // As Android does at the start of an app that targets SDK 24 or later: a file:// URI
        // handed to another app throws.
        try
        {
            StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(MFUnityPlayerActivity.class).setup().get();
    }

    /** Each UnitySendMessage so far, as "Object.Method: message". */
    public static List<String> messages()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
            messages.add(item.msg);
        return messages;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests how MFUnityPlayerActivity forwards activity callbacks to proxy classes it finds by name in
 * the application's meta-data. One test relies on the manifest's own proxy, API, and checks that a
 * lost sign-in reaches Unity. Another registers RecordingProxy at runtime and checks that each
 * forwarded callback, with its arguments, arrives in lifecycle order, while a throwing hook is
 * survived. The last checks that ExitHelper.initialize neither finishes the activity nor messages
 * Unity.
 */
package com.calrilin.unityplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calrilin.UnityHost;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.xp.ExitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MFUnityPlayerActivityTest
{
    /** A proxy as a plug-in writes one: static hooks that MFUnityPlayerActivity finds by name. */
    public static class RecordingProxy
    {
        /**
         * The list is static, so it is cleared before the activity is built and gathers calls from
         * every activity built afterwards.
         */
        static final List<String> calls = new ArrayList<>();

        public static void onPreCreate(Bundle b) { calls.add("onPreCreate"); }
        public static void onCreate(Bundle b) { calls.add("onCreate"); }
        public static void onStart() { calls.add("onStart"); }
        public static void onResume() { calls.add("onResume"); }
        public static void onPause() { calls.add("onPause"); }
        public static void onStop() { calls.add("onStop"); }
        public static void onDestroy() { calls.add("onDestroy"); }
        public static void onNewIntent(Intent i) { calls.add("onNewIntent " + i.getAction()); }
        public static void onActivityResult(int request, int result, Intent data) { calls.add("onActivityResult " + request + " " + result); }
        public static void onKeyDown(int keyCode, KeyEvent e) { calls.add("onKeyDown " + keyCode); }
        /**
         * Throws so the test can see that a failing proxy leaves onKeyUp returning false and
         * records nothing.
         */
        public static void onKeyUp(int keyCode, KeyEvent e) { throw new IllegalStateException("proxy failure"); }
    }

    @Test
    public void startsFromManifestAndForwardsToTheProxyItNames()
    {
        MFUnityPlayerActivity activity = UnityHost.start();
        // start leaves UnityPlayer.currentActivity pointing at this activity, which is what the
        // plug-ins read.
        assertSame(activity, UnityPlayer.currentActivity);

        // com.calrilin.googleplaygames.API is the manifest's proxy: a sign-in lost on the achievements screen reaches Unity
        activity.onActivityResult(26875, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(Arrays.asList("MFGooglePlayGames.OnSignedOut: "), UnityHost.messages());
    }

    @Test
    public void forwardsEachCallbackWithItsArgumentsAndSurvivesAFailingProxy()
    {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Adds RecordingProxy's class name as a meta-data key with the value
        // mfunityplayeractivityproxy. This must happen before the activity is built, since
        // onPreCreate is the first call recorded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
            .applicationInfo.metaData.putString(RecordingProxy.class.getName(), "mfunityplayeractivityproxy");
        RecordingProxy.calls.clear();

        ActivityController<MFUnityPlayerActivity> controller = Robolectric.buildActivity(MFUnityPlayerActivity.class).setup();
        MFUnityPlayerActivity activity = controller.get();
        // onKeyDown is recorded, while onKeyUp's exception is caught and the activity carries on.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        Intent intent = new Intent("game.OPEN");
        activity.onNewIntent(intent);
        // onNewIntent also replaces the activity's own intent.
        assertSame(intent, activity.getIntent());
        activity.onActivityResult(7, 3, null);
        controller.pause().stop().destroy();

        // Expected order: the creation hooks, then each call made, then pause, stop and destroy.
        // onKeyUp is absent because its hook threw.
        assertEquals(Arrays.asList("onPreCreate", "onCreate", "onStart", "onResume", "onKeyDown " + KeyEvent.KEYCODE_A,
            "onNewIntent game.OPEN", "onActivityResult 7 3", "onPause", "onStop", "onDestroy"), RecordingProxy.calls);
    }

    @Test
    public void exitHelperHasNoEffect()
    {
        MFUnityPlayerActivity activity = UnityHost.start();
        // Right after the helper is initialized, the activity is not finishing and Unity has
        // received no messages.
        ExitHelper.initialize(activity);
        assertFalse(activity.isFinishing());
        assertTrue(UnityHost.messages().isEmpty());
    }
}

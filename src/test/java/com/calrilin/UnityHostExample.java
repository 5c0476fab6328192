/*
 * Drives each plug-in the way a Unity script would and prints what comes back: billing queries and
 * a purchase through reflective calls, an achievement load and unlock, image-sharing setup and a
 * path lookup, and an ad view. An idle after the billing, achievement and ad groups runs whatever
 * those calls posted to the main looper. That way their callbacks and UnitySendMessage log entries
 * exist before the closing loop prints every message Unity was sent.
 */
package com.calrilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.calrilin.billing.UnityCallback;
import com.calrilin.googleplaygames.Achievements;
import com.calrilin.imagesharing.UnityPlugin;
import com.miterix.api.ads.unity.plugin.MiterixUnityAdListener;
import com.miterix.api.ads.unity.plugin.MiterixUnityAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Does Unity's part and no more: Android starts the game's activity, then a Unity script calls
 * plug-in entry points by name and prints what comes back. Run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run() throws Exception
    {
        Activity activity = UnityHost.start();
        // the device has the Play Store, which the billing service needs
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "com.android.vending.Main"));
        System.out.println("started " + activity.getClass().getName());

        // One callback serves both billing calls, so the printed lines can be told apart only by
        // their code and data.
        UnityCallback callback = new UnityCallback()
        {
            public void onResult(int responseCode, Object data)
            {
                System.out.println("billing answered " + responseCode + " " + data);
            }
        };
        // Unity's AndroidJavaClass calls static methods by name, whatever their access
        call("com.calrilin.billing.BillingManager", "querySkuDetails", new String[] {"coins_100", "no_ads"}, "inapp", callback);
        // The purchase answers only after the idle below, because its flow runs on the main
        // looper.
        call("com.calrilin.billing.BillingManager", "requestPurchase", "coins_100", "inapp", callback);
        UnityHost.idle();

        Achievements.load();
        Achievements.unlock("first_win");
        UnityHost.idle();

        // Init's result is ignored here, although the plug-in tests assert that it is true.
        UnityPlugin.Init();
        System.out.println("pictures go to " + UnityPlugin.GetExternalStoragePicturesFilepath("MyGame", "Image_1.jpg"));

        // Every one of the eleven listener methods has to be implemented, but only the three load
        // outcomes print anything.
        new MiterixUnityAdView(activity, new MiterixUnityAdListener()
        {
            public void onAdLoaded() { System.out.println("ad loaded"); }
            public void onDefaultAdLoaded() { System.out.println("default ad loaded"); }
            public void onAdFailedToLoad(int errorCode, String errorName) { System.out.println("ad failed " + errorName); }
            public void onAdClicked() {}
            public void onAdExpanded() {}
            public void onAdCollapsed() {}
            public void onAdAppShouldSuspend() {}
            public void onAdAppShouldResume() {}
            public void onAdWillOpenExternalApp() {}
            public void onInterstitialDidShow() {}
            public void onInterstitialDismissed() {}
        }).create("publisher-1", 1, 0);
        // Lets create's UI-thread work run, since the ad view is only set there.
        UnityHost.idle();

        // Prints every logged message since the activity started, from all the plug-ins above
        // together.
        for (String message : UnityHost.messages())
            System.out.println("UnitySendMessage " + message);
    }

    /**
     * Invokes every declared method with that name, private ones included, as static with the same
     * arguments. An overload whose parameters don't fit makes invoke throw, and a name with no
     * match does nothing.
     */
    private static void call(String className, String methodName, Object... args) throws Exception
    {
        for (Method method : Class.forName(className).getDeclaredMethods())
        {
            if (method.getName().equals(methodName))
            {
                method.setAccessible(true);
                // A null target works only for static methods; an instance method would throw
                // NullPointerException.
                method.invoke(null, args);
            }
        }
    }
}

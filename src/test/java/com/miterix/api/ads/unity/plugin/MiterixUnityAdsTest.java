package com.miterix.api.ads.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrilin.UnityHost;
import com.miterix.api.ads.sdk.MiterixAdView.AdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiterixUnityAdsTest
{
    /** Unity's listener: the events in the order they came. */
    static class Events implements MiterixUnityAdListener
    {
        /**
         * Callbacks with arguments put them in the string; for example, a failure with code 0 and
         * name INVALID_ID becomes "failed 0 INVALID_ID".
         */
        final List<String> names = new ArrayList<>();

        public void onAdLoaded() { names.add("loaded"); }
        public void onDefaultAdLoaded() { names.add("defaultLoaded"); }
        public void onAdFailedToLoad(int errorCode, String errorName) { names.add("failed " + errorCode + " " + errorName); }
        public void onAdClicked() { names.add("clicked"); }
        public void onAdExpanded() { names.add("expanded"); }
        public void onAdCollapsed() { names.add("collapsed"); }
        public void onAdAppShouldSuspend() { names.add("suspend"); }
        public void onAdAppShouldResume() { names.add("resume"); }
        public void onAdWillOpenExternalApp() { names.add("externalApp"); }
        public void onInterstitialDidShow() { names.add("shown"); }
        public void onInterstitialDismissed() { names.add("dismissed"); }
    }

    private Activity activity;
    private Events events;

    @Before
    public void setUp()
    {
        activity = UnityHost.start();
        events = new Events();
    }

    private MiterixUnityAdView banner(String publisherId, int position, int type)
    {
        MiterixUnityAdView banner = new MiterixUnityAdView(activity, events);
        banner.create(publisherId, position, type);
        UnityHost.idle();
        return banner;
    }

    @Test
    public void bannerIsPlacedShownHiddenAndRemoved()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Position 0 with type 0 is expected to give a top Banner, and position 1 with type 1 a
        // bottom Rectangle, as the asserts below check.
        MiterixUnityAdView top = banner("publisher-1", 0, 0);
        MiterixUnityAdView bottom = banner("publisher-1", 1, 1);
        assertSame(content, top.adView.getParent());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) top.adView.getLayoutParams()).gravity);
        assertEquals(AdType.Banner, top.adView.getAdType());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bottom.adView.getLayoutParams()).gravity);
        assertEquals(AdType.Rectangle, bottom.adView.getAdType());
        assertEquals(Arrays.asList("defaultLoaded", "defaultLoaded"), events.names);

        top.hide();
        assertEquals(View.GONE, top.adView.getVisibility());
        top.show();
        assertEquals(View.VISIBLE, top.adView.getVisibility());
        // Destroying one banner must detach only its own view from the content frame and leave the
        // other banner in place.
        top.destroy();
        assertNull(top.adView.getParent());
        assertSame(content, bottom.adView.getParent());
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed()
    {
        MiterixUnityInterstitial interstitial = new MiterixUnityInterstitial(activity, events);
        assertFalse(interstitial.isLoaded());
        interstitial.create("unit-1");
        UnityHost.idle();
        assertTrue(interstitial.isLoaded());

        interstitial.show();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // shown and suspend already arrive within show, before any idle, while dismissed and
        // resume need the looper run after the dialog closes.
        assertEquals(Arrays.asList("defaultLoaded", "shown", "suspend"), events.names);
        ad.dismiss();
        UnityHost.idle();
        assertEquals(Arrays.asList("defaultLoaded", "shown", "suspend", "dismissed", "resume"), events.names);
        interstitial.destroy();
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void failedLoadReportsTheCodesOrdinalAndName()
    {
        banner("", 0, 0);
        MiterixUnityInterstitial interstitial = new MiterixUnityInterstitial(activity, events);
        interstitial.create("");
        UnityHost.idle();
        assertFalse(interstitial.isLoaded());
        assertEquals(Arrays.asList("failed 0 INVALID_ID", "failed 0 INVALID_ID"), events.names);
    }

    @Test
    public void bannerClickReportsClickedSuspendAndExternalApp()
    {
        MiterixUnityAdView banner = banner("publisher-1", 0, 0);
        ((ViewGroup) banner.adView).getChildAt(0).performClick();
        assertEquals(Arrays.asList("defaultLoaded", "clicked", "suspend", "externalApp"), events.names);
    }
}

/*
 * Drives a full-screen SDK interstitial for a Unity plugin. The create method builds it on the UI
 * thread and attaches a listener, while isLoaded and show check the SDK's ready flag before
 * acting. SDK callbacks are forwarded to the inherited listener, paired with suspend and resume
 * requests around showing and dismissal.
 */
package com.miterix.api.ads.unity.plugin;

import android.app.Activity;
import android.util.Log;

import com.miterix.api.ads.sdk.MiterixAdView;
import com.miterix.api.ads.sdk.MiterixAdView.MiterixErrorCode;
import com.miterix.api.ads.sdk.MiterixInterstitialView;
import com.miterix.api.ads.sdk.MiterixInterstitialView.MiterixInterstitialAdListener;

/**
 * Full-screen ad. adView holds an MiterixInterstitialView once the posted create has run on
 * the UI thread.
 */
public class MiterixUnityInterstitial extends MiterixUnityAdBase {

	public MiterixUnityInterstitial(Activity activity, MiterixUnityAdListener listener) {
		super(activity, listener);
	}

	public void create(final String adUnitId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView = new MiterixInterstitialView(activity, adUnitId);
				addBannerListener();
			}
		});
	}

	public boolean isLoaded() {
		// The null check covers the gap before the posted create has run, so the method returns
		// false instead of failing.
		return adView != null && interstitial().isReady();
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Readiness is checked again on the UI thread, and when the ad is not ready the
				// call only logs. Unlike isLoaded, there is no null check here, so create must
				// have run first.
				if(interstitial().isReady()) {
					interstitial().showAd();
				}
				else {
					Log.d("MiterixUnityPlugin", "Interstitial was not ready to be shown.");
				}
			}
		});
	}

	protected void addBannerListener() {
		// Reaches the view through the cast in interstitial(), so adView must already hold the
		// view built in create.
		interstitial().setInterstitialAdListener(new MiterixInterstitialAdListener() {
			@Override
			public void miterixInterstitialLoaded(MiterixInterstitialView interstitialView) {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
			
			@Override
			public void miterixDefaultInterstitialLoaded(MiterixInterstitialView interstitialView) {
				if (listener != null) {
					listener.onDefaultAdLoaded();
				}				
			}
			
			@Override
			public void miterixInterstitialFailed(MiterixInterstitialView interstitialView, MiterixErrorCode errorCode) {
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode.ordinal(), errorCode.toString());
				}
			}
			
			@Override
			public void miterixInterstitialShown(MiterixInterstitialView interstitialView) {
				if (listener != null) {
					listener.onInterstitialDidShow();
					// Showing is followed by a suspend request, which is matched by the resume
					// request sent on dismissal.
					listener.onAdAppShouldSuspend();
				}
			}
			
			@Override
			public void miterixInterstitialClicked(MiterixInterstitialView interstitialView) {
				if (listener != null) {
					listener.onAdClicked();
				}				
			}
			
			@Override
			public void miterixInterstitialDismissed(MiterixInterstitialView interstitialView) {
				if (listener != null) {
					listener.onInterstitialDismissed();
					listener.onAdAppShouldResume();
				}
			}

			@Override
			public void miterixAdWillOpenExternalApp(MiterixAdView view) {
				if (listener != null) {
					// Here the suspend request comes before the external-app notice, which is the
					// reverse of the banner's order.
					listener.onAdAppShouldSuspend();
					listener.onAdWillOpenExternalApp();
				}
			}
			
			@Override
			public void miterixInternalBrowserDismissed(MiterixAdView view) {
				// Only logs; the listener is not told when the internal browser closes.
				Log.d("test", "TTTT MiterixUnityPlugin inter - miterixInternalBrowserDismissed");
			}
		});
	}

	private MiterixInterstitialView interstitial() {
		// The cast holds because create is the only place in this class that assigns adView.
		return (MiterixInterstitialView)adView;
	}

}

package com.miterix.api.ads.unity.plugin;

/**
 * Implemented by Unity to receive the events of its ads.
 */
public interface MiterixUnityAdListener {
	void onAdLoaded();

	void onDefaultAdLoaded();

	void onAdFailedToLoad(int errorCode, String errorName);

	void onAdClicked();

	void onAdExpanded();

	void onAdCollapsed();

	void onAdAppShouldSuspend();

	void onAdAppShouldResume();

	void onAdWillOpenExternalApp();

	void onInterstitialDidShow();

	void onInterstitialDismissed();
}

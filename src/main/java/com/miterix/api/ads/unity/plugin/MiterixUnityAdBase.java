package com.miterix.api.ads.unity.plugin;

import android.app.Activity;

import com.miterix.api.ads.sdk.MiterixAdView;

/**
 * Common part of the ads Unity creates: the activity they are shown in, Unity's listener and the
 * SDK's ad view, which is set on the UI thread by create.
 */
public abstract class MiterixUnityAdBase {
	protected final Activity activity;
	protected final MiterixUnityAdListener listener;
	protected MiterixAdView adView;

	public MiterixUnityAdBase(Activity activity, MiterixUnityAdListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void destroy() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView.destroy();
			}
		});
	}
}

/*
 * Wraps an SDK banner or rectangle ad view for a Unity plugin. The create method builds the view
 * on the UI thread, attaches a listener and adds the view to the activity's content at the top or
 * bottom of the screen. Show, hide and destroy later act on that same inherited adView field, also
 * on the UI thread. SDK banner callbacks are turned into calls on the inherited listener, which
 * may be null, so every forward checks it first.
 */
package com.miterix.api.ads.unity.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.miterix.api.ads.sdk.MiterixAdView;
import com.miterix.api.ads.sdk.MiterixAdView.AdType;
import com.miterix.api.ads.sdk.MiterixAdView.MiterixBannerAdListener;
import com.miterix.api.ads.sdk.MiterixAdView.MiterixErrorCode;

public class MiterixUnityAdView extends MiterixUnityAdBase {
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;

	
	public MiterixUnityAdView(Activity activity, MiterixUnityAdListener listener) {
		super(activity, listener);
	}

	/**
	 * An adTypeCode of 0 selects a banner and any other value a rectangle. A positionCode of 0
	 * pins the ad to the top, 1 to the bottom, and any other value leaves gravity at its default.
	 * Show, hide and destroy all read adView, so they assume this has run first.
	 */
	public void create(final String publisherId, final int positionCode, final int adTypeCode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView = new MiterixAdView(activity, publisherId,
					(adTypeCode == 0 ? AdType.Banner : AdType.Rectangle));

				adView.setBackgroundColor(Color.TRANSPARENT);
				// add banner listener to get callback notifications
				addBannerListener();
				// The ad spans the full width and is only as tall as its content.
				FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				// set position of ad
				switch (positionCode) {
					case POSITION_TOP: adParams.gravity = Gravity.TOP; break;
					case POSITION_BOTTOM: adParams.gravity = Gravity.BOTTOM; break;
				}
				
				activity.addContentView(adView, adParams);
			}
		});
	}

	@Override
	public void destroy() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The SDK view is destroyed before it is detached. getParent is null if the view
				// was never added or was already removed, and in that case the removal is skipped.
				adView.destroy();
				ViewGroup parent = (ViewGroup)adView.getParent();
				if (parent != null) {
					parent.removeView(adView);
				}
			}
		});
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hide() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// GONE rather than INVISIBLE, so the hidden ad takes no layout space.
				adView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * sets up banner listener
	 */
	protected void addBannerListener() {
		adView.setBannerAdListener(new  MiterixBannerAdListener() {
		
			
			@Override
			public void miterixBannerLoaded(MiterixAdView view) {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
			
			@Override
			public void miterixDefaultBannerLoaded(MiterixAdView view) {
				if (listener != null) {
					listener.onDefaultAdLoaded();
				}
			}
		
			@Override
			public void miterixBannerFailed(MiterixAdView view, MiterixErrorCode errorCode) {
				if (listener != null) {
					// The error is passed on as its enum ordinal plus its toString text.
					listener.onAdFailedToLoad(errorCode.ordinal(), errorCode.toString());
				}
			}
		
			@Override
			public void miterixBannerClicked(MiterixAdView view) {
				// A click is reported as three events in this order: the click, a request to
				// suspend, then a notice that an external app will open.
				if (listener != null) {
					listener.onAdClicked();
					listener.onAdAppShouldSuspend();
					listener.onAdWillOpenExternalApp();
				}
			}
		
			@Override
			public void miterixBannerExpanded(MiterixAdView view) {
				if (listener != null) {
					listener.onAdExpanded();
				}
			}
		
			@Override
			public void miterixBannerCollapsed(MiterixAdView view) {
				if (listener != null) {
					listener.onAdCollapsed();
				}
			}
			
			@Override
			public void miterixBannerResized(MiterixAdView view) {
				if (listener != null) {
					// A resize is passed on as an expansion.
					listener.onAdExpanded();
				}
			}
			
			@Override
			public void miterixInternalBrowserDismissed(MiterixAdView view) {
				if (listener != null) {
					// Closing the internal browser is matched by a resume request.
					listener.onAdAppShouldResume();
				}
			}

			@Override
			public void miterixAdWillOpenExternalApp(MiterixAdView view) {
				if (listener != null) {
					listener.onAdWillOpenExternalApp();
					listener.onAdAppShouldSuspend();
				}
			}
		});
	}
	
}

// Stand-in for the ad SDK's banner view (the ad network is not rebuilt here). With no ad network
// it loads its default ad: a plain solid placeholder, shown once the posted load has run.
package com.miterix.api.ads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MiterixAdView extends FrameLayout
{
    public enum AdType { Banner, Rectangle }

    public enum MiterixErrorCode { INVALID_ID }

    public interface MiterixBannerAdListener
    {
        void miterixBannerLoaded(MiterixAdView adView);
        void miterixDefaultBannerLoaded(MiterixAdView adView);
        void miterixBannerFailed(MiterixAdView adView, MiterixErrorCode errorCode);
        void miterixBannerClicked(MiterixAdView adView);
        void miterixBannerExpanded(MiterixAdView adView);
        void miterixBannerCollapsed(MiterixAdView adView);
        void miterixBannerResized(MiterixAdView adView);
        void miterixInternalBrowserDismissed(MiterixAdView adView);
        void miterixAdWillOpenExternalApp(MiterixAdView adView);
    }

    protected final String id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loader = new Runnable() { public void run() { load(); } };
    private AdType adType;
    private MiterixBannerAdListener bannerListener;

    protected MiterixAdView(Context context, String id)
    {
        super(context);
        this.id = id;
        handler.post(loader);
    }

    public MiterixAdView(Context context, String publisherId, AdType adType)
    {
        this(context, publisherId);
        this.adType = adType;
    }

    public AdType getAdType()
    {
        return adType;
    }

    public void setBannerAdListener(MiterixBannerAdListener listener)
    {
        bannerListener = listener;
    }

    /** Stops the view: a pending load is dropped and no more events are reported. */
    public void destroy()
    {
        handler.removeCallbacks(loader);
        bannerListener = null;
        removeAllViews();
    }

    protected void load()
    {
        if (id == null || id.isEmpty())
        {
            if (bannerListener != null)
                bannerListener.miterixBannerFailed(this, MiterixErrorCode.INVALID_ID);
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        View ad = new View(getContext());
        ad.setBackgroundColor(Color.rgb(255, 160, 0));
        ad.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (bannerListener != null)
                    bannerListener.miterixBannerClicked(MiterixAdView.this);
            }
        });
        boolean banner = adType == AdType.Banner;
        addView(ad, new LayoutParams((int) ((banner ? 320 : 300) * dp), (int) ((banner ? 50 : 250) * dp), Gravity.CENTER));
        if (bannerListener != null)
            bannerListener.miterixDefaultBannerLoaded(this);
    }
}

// Stand-in for the ad SDK's interstitial (the ad network is not rebuilt here). With no ad network
// it loads its default ad, and showAd shows it as a plain full-screen placeholder dialog that a
// tap or the back key closes.
package com.miterix.api.ads.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

public class MiterixInterstitialView extends MiterixAdView
{
    public interface MiterixInterstitialAdListener
    {
        void miterixInterstitialLoaded(MiterixInterstitialView interstitialView);
        void miterixDefaultInterstitialLoaded(MiterixInterstitialView interstitialView);
        void miterixInterstitialFailed(MiterixInterstitialView interstitialView, MiterixErrorCode errorCode);
        void miterixInterstitialShown(MiterixInterstitialView interstitialView);
        void miterixInterstitialClicked(MiterixInterstitialView interstitialView);
        void miterixInterstitialDismissed(MiterixInterstitialView interstitialView);
        void miterixAdWillOpenExternalApp(MiterixAdView adView);
        void miterixInternalBrowserDismissed(MiterixAdView adView);
    }

    private MiterixInterstitialAdListener interstitialListener;
    private boolean ready;
    private Dialog dialog;

    public MiterixInterstitialView(Activity activity, String adUnitId)
    {
        super(activity, adUnitId);
    }

    public void setInterstitialAdListener(MiterixInterstitialAdListener listener)
    {
        interstitialListener = listener;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void showAd()
    {
        if (!ready)
            return;
        ready = false;
        dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View ad = new View(getContext());
        ad.setBackgroundColor(Color.rgb(0, 120, 255));
        ad.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface d)
            {
                if (interstitialListener != null)
                    interstitialListener.miterixInterstitialDismissed(MiterixInterstitialView.this);
            }
        });
        dialog.show();
        if (interstitialListener != null)
            interstitialListener.miterixInterstitialShown(this);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        interstitialListener = null;
        ready = false;
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void load()
    {
        if (id == null || id.isEmpty())
        {
            if (interstitialListener != null)
                interstitialListener.miterixInterstitialFailed(this, MiterixErrorCode.INVALID_ID);
            return;
        }
        ready = true;
        if (interstitialListener != null)
            interstitialListener.miterixDefaultInterstitialLoaded(this);
    }
}

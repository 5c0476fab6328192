// Stand-in for the Play Billing service's client (billing is not rebuilt here).
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}

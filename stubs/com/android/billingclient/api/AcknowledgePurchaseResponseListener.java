// Stand-in for the Play Billing service's client (billing is not rebuilt here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult result);
}

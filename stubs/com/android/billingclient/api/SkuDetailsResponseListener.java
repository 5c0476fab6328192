// Stand-in for the Play Billing service's client (billing is not rebuilt here).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener
{
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails);
}

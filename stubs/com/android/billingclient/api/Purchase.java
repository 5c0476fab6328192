// Stand-in for the Play Billing service's client (billing is not rebuilt here).
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
    private final String sku;
    final String type;
    private final String purchaseToken;
    /**
     * Set in place by acknowledgePurchase here; a real Purchase is parsed from its JSON and stays
     * unchanged.
     */
    boolean acknowledged;

    Purchase(String sku, String type, String purchaseToken)
    {
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    public static class PurchasesResult
    {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases)
        {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode()
        {
            return result.getResponseCode();
        }

        public List<Purchase> getPurchasesList()
        {
            return purchases;
        }
    }
}

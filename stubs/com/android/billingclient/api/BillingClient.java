// Stand-in for the Play Billing service's client (billing is not rebuilt here): a small store
// whose products are read from products.csv beside this file. It answers unpaid: a purchase flow
// ends USER_CANCELED, unless a test sets the static field paid. The connection needs the Play
// Store app (com.android.vending) on the device, as the real service does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static boolean paid = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener)
    {
        this.context = context;
        this.listener = listener;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(BillingClient.class.getResourceAsStream("products.csv"), "UTF-8")))
        {
            for (String line; (line = in.readLine()) != null; )
            {
                if (line.startsWith("#") || line.trim().isEmpty())
                    continue;
                String[] f = line.split(",");
                catalogue.put(f[0], new SkuDetails(f[0], f[1], f[2], f[3]));
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("products.csv unreadable", e);
        }
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    public static final class Builder
    {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context)
        {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build accepts a client without it; Play Billing's build throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Answers within the call and never calls onBillingServiceDisconnected; the real client binds
     * to the service and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener)
    {
        try
        {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE));
        }
    }

    /**
     * Answers OK within the call even before a connection, leaving out unknown products and ones
     * of another type; the real client answers SERVICE_DISCONNECTED when not ready.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener)
    {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
        {
            SkuDetails d = catalogue.get(sku);
            if (d != null && d.getType().equals(params.type))
                details.add(d);
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** Shows the flow and answers OK; its outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final SkuDetails product = catalogue.get(params.skuDetails.getSku());
        if (product == null)
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (!paid)
                {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                Purchase purchase = new Purchase(product.getSku(), product.getType(), UUID.randomUUID().toString());
                owned.put(purchase.getPurchaseToken(), purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase p : owned.values())
            if (p.type.equals(skuType))
                purchases.add(p);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * Consume and acknowledge also skip the ready check and answer within the call.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener)
    {
        boolean consumed = owned.remove(params.purchaseToken) != null;
        responseListener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener)
    {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null)
            purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }
}

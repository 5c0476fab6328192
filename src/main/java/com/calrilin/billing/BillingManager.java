/*
 * Wraps one static Play Billing client for Unity callers and reports every outcome through
 * UnityCallback.onResult as a response code plus optional data. Queries, purchases, consumes and
 * acknowledges all go through startCommand, which connects first when the client is absent or not
 * ready, and otherwise posts the work to the UI thread. A purchase takes two steps:
 * requestPurchase stores the target SKU and callback in static fields and launches the billing
 * flow, then the shared purchase listener reports the matching purchase and clears the pending
 * callback. Since these fields are shared, only one purchase can be pending at a time.
 */
package com.calrilin.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class BillingManager
{
	/**
	 * Built lazily by connect and then reused; it stays null until the first connect reaches the
	 * UI thread.
	 */
	static BillingClient mBillingClient;

	/**
	 * Set by requestPurchase and cleared once a result is reported; while it is null, the purchase
	 * listener ignores updates.
	 */
	static UnityCallback mPurchaseCallback;

	// Target Sku is used during purchase. It is secondary verification of the purchased
	// item along with the fact that we have mPurchaseCallback
	static String mTargetSku;

	/**
	 * The client's only purchase listener. It copies the pending callback first, so clearing the
	 * field during reporting cannot affect the reference in use. A non-OK code or a null list
	 * reports the code with null data. Otherwise only the first purchase whose SKU equals
	 * mTargetSku is reported, and if none matches, nothing is reported and the callback stays
	 * pending.
	 */
	final static PurchasesUpdatedListener mMasterPurchaseListener = new PurchasesUpdatedListener() {
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
    	final UnityCallback callback = mPurchaseCallback;
    	if(callback==null)
    		return;

      final int responseCode = result.getResponseCode();
    	if(responseCode!=BillingResponseCode.OK || purchases==null)
    	{
    		callback.onResult(responseCode, null);
				mPurchaseCallback = null;
				return;
    	}

			for(Purchase p : purchases)
			{
				if(p.getSku().equals(mTargetSku))
				{
					callback.onResult(responseCode, p);
					mPurchaseCallback = null;
					break;
				}
			}
    }
	};

  /**
   * Runs on the UI thread, builds the client once, and calls startConnection on every call. The
   * callback gets the setup code, and it can be called again with SERVICE_DISCONNECTED if the
   * connection later drops.
   */
  static void connect(final UnityCallback callback)
  {
      UnityPlayer.currentActivity.runOnUiThread(new Runnable(){ @Override public void run()
      { 
          if(mBillingClient==null)
          {
              mBillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
						.setListener(mMasterPurchaseListener)
              .enablePendingPurchases()
              .build();
          }

          mBillingClient.startConnection(new BillingClientStateListener() {

              @Override
              public void onBillingSetupFinished(BillingResult result)
              {
                callback.onResult(result.getResponseCode(), null);
              }

              @Override
              public void onBillingServiceDisconnected()
              {
                callback.onResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
              }

          });
        
      }});
          
  }


  /**
   * Data is the library's SkuDetails list, which may be null when the query fails.
   */
  static void querySkuDetails(final String[] skus, final String skuType, final UnityCallback callback)
  {
  	startCommand(callback, new Runnable(){ @Override public void run()
    { 
        final SkuDetailsParams.Builder params = SkuDetailsParams
            .newBuilder()
            .setSkusList(java.util.Arrays.asList(skus))
            .setType(skuType);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails)
            {
                callback.onResult(result.getResponseCode(), skuDetails);
            }
        });
    }});

  }

  /**
   * Stores the target and callback before starting, so the listener can match a result that
   * arrives after the flow. A new request replaces any earlier pending one.
   */
  static void requestPurchase(final String sku, final String skuType, final UnityCallback callback)
  {
  	if(mPurchaseCallback!=null)
  		mPurchaseCallback = null;

  	mTargetSku = sku;
  	mPurchaseCallback = callback;

  	startCommand(callback, new Runnable(){ @Override public void run()
    { 
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        
        final SkuDetailsParams.Builder query = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(skuType);

        mBillingClient.querySkuDetailsAsync(query.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails)
            {
                // Only the first entry is used because the query names one SKU. An OK launch
                // reports nothing here, and the outcome arrives later through
                // mMasterPurchaseListener.
                if(result.getResponseCode()==BillingResponseCode.OK && skuDetails!=null && skuDetails.size()>0)
                {
                	final BillingFlowParams flow = BillingFlowParams.newBuilder()
	                	.setSkuDetails(skuDetails.get(0))
	                	.build();

                	BillingResult flowResult = mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, flow);
                	if(flowResult.getResponseCode()!=BillingResponseCode.OK)
                		onPurchaseError(callback, flowResult);
                            
                }
                else
                	onPurchaseError(callback, result);
            }

        });
    }});

  }

  /**
   * Reports only the response code, and the returned token is dropped.
   */
  static void consumePurchase(final String purchaseToken, final UnityCallback callback)
  {
    startCommand(callback, new Runnable(){ @Override public void run()
    {
    	ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
        
          @Override
          public void onConsumeResponse(BillingResult billingResult, String outToken) {
                          
            callback.onResult(billingResult.getResponseCode(), null);
          }

        });
    }});
  }

  static void acknowledgePurchase(final String purchaseToken, final UnityCallback callback)
  {
    startCommand(callback, new Runnable(){ @Override public void run()
    {
      AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
        
          @Override
          public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                          
            callback.onResult(billingResult.getResponseCode(), null);
          }

        });
    }});
  }

  static void queryPurchases(final String skuType, final UnityCallback callback)
  {
    startCommand(callback, new Runnable(){ @Override public void run()
    {
      // This queryPurchases call returns synchronously, so the callback runs inside the command.
      Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);
      callback.onResult(result.getResponseCode(), result.getPurchasesList());
    }}); 
  }
 
      
    /**
     * If setup is not OK, the code goes to the command's callback with null data, and the command
     * runs only after an OK setup. A later disconnect also reaches this callback, as
     * SERVICE_DISCONNECTED, through connect.
     */
    static void startCommand(final UnityCallback callback, final Runnable runnable)
    {
        if(mBillingClient==null || mBillingClient.isReady()==false)
        {
            connect(new UnityCallback(){

								@Override
								public void onResult(int responseCode, Object data)
								{
									if(responseCode!=BillingResponseCode.OK)
									{
										callback.onResult(responseCode, null);
									}
									else
									{
										runnable.run();
									}
								}

            });
        }
        else
        {
          UnityPlayer.currentActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Ends the pending purchase, so later purchase updates are ignored.
     */
    static void onPurchaseError(UnityCallback callback, BillingResult flowResult)
    {
    	callback.onResult(flowResult.getResponseCode(),null);
    	mPurchaseCallback = null;
    }

	public static boolean isGoogleStoreInstalled()
	{
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		// Treats the Play Store as installed when its package has a launch intent, and
		// openGoogleStore does nothing otherwise.
		return pm.getLaunchIntentForPackage("com.android.vending")!=null;
	}

	public static void openGoogleStore()
	{
		Activity activity = UnityPlayer.currentActivity;
		PackageManager pm = activity.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("com.android.vending");
		if(intent!=null)
			activity.startActivity(intent);
	}

}

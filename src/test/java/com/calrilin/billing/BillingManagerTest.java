/*
 * Tests BillingManager's static billing bridge under Robolectric, collecting each answer in an
 * Answers callback. The manager keeps its client and pending purchase callback in static fields,
 * so setUp clears them and BillingClient's paid flag before each test. It then starts the game's
 * activity and registers the store package with a launcher activity, so connecting and the store
 * checks succeed. Purchases run through the main looper, so tests idle before reading answers, and
 * one paid purchase feeds the query, acknowledge and consume checks.
 */
package com.calrilin.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calrilin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
    /** Unity's side of a call: the codes and the last data it was answered with. */
    static class Answers implements UnityCallback
    {
        /**
         * Holds every code in call order, so a test can check that the callback fired exactly
         * once.
         */
        final List<Integer> codes = new ArrayList<>();
        /**
         * Holds only the latest data; each answer overwrites the one before it.
         */
        Object data;

        @Override
        public void onResult(int responseCode, Object data)
        {
            codes.add(responseCode);
            this.data = data;
        }
    }

    private static final String STORE = "com.android.vending";
    /**
     * A MAIN/LAUNCHER activity of the store package, which setUp registers and uninstallStore
     * removes.
     */
    private static final ComponentName LAUNCHER = new ComponentName(STORE, STORE + ".AssetBrowserActivity");
    private Activity activity;
    private PackageManager pm;

    @Before
    public void setUp() throws Exception
    {
        // Static state outlives a test, and without this reset a client or pending callback from
        // an earlier test would be reused.
        BillingManager.mBillingClient = null;
        BillingManager.mPurchaseCallback = null;
        // The paid flag is static too, so a paid test would otherwise leak into the ones after it.
        setPaid(false);
        activity = UnityHost.start();
        pm = activity.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(LAUNCHER);
        // Registers the activity under ACTION_MAIN with CATEGORY_LAUNCHER, so launch intents of
        // that kind resolve to the store.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(LAUNCHER, filter);
    }

    private void uninstallStore()
    {
        // Removes both the activity and the package, so neither an intent resolution nor a package
        // lookup finds the store.
        shadowOf(pm).removeActivity(LAUNCHER);
        shadowOf(pm).removePackage(STORE);
    }

    /** Only tests turn the billing stand-in to paid. */
    private static void setPaid(boolean paid) throws Exception
    {
        // setBoolean with a null target works only because the field is static; a missing field
        // throws NoSuchFieldException.
        Field field = BillingClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private static Purchase buy(String sku) throws Exception
    {
        // Leaves paid on for the rest of the test, asserts a single OK code (0), and returns the
        // Purchase that Unity was given as data.
        setPaid(true);
        Answers bought = new Answers();
        BillingManager.requestPurchase(sku, "inapp", bought);
        UnityHost.idle();
        assertEquals(Arrays.asList(0), bought.codes);
        return (Purchase) bought.data;
    }

    @Test
    public void connectReportsTheSetupCode()
    {
        Answers answers = new Answers();
        BillingManager.connect(answers);
        // connect answers synchronously, so the code is already there without idling.
        assertEquals(Arrays.asList(0), answers.codes);
        assertTrue(BillingManager.mBillingClient.isReady());
    }

    @Test
    public void skuDetailsHoldOnlyTheAskedProductsOfTheAskedType()
    {
        Answers answers = new Answers();
        // Three ids go in and only coins_100 comes back, with its title and price.
        BillingManager.querySkuDetails(new String[] {"coins_100", "vip_monthly", "unknown"}, "inapp", answers);
        assertEquals(Arrays.asList(0), answers.codes);
        List<?> details = (List<?>) answers.data;
        assertEquals(1, details.size());
        SkuDetails coins = (SkuDetails) details.get(0);
        assertEquals("coins_100", coins.getSku());
        assertEquals("100 Coins", coins.getTitle());
        assertEquals("$0.99", coins.getPrice());
    }

    @Test
    public void purchaseFlowEndsUnpaid()
    {
        Answers answers = new Answers();
        // Nothing is answered until the looper runs. With paid off, the flow ends once as
        // USER_CANCELED with null data, and the pending callback is cleared.
        BillingManager.requestPurchase("coins_100", "inapp", answers);
        assertTrue(answers.codes.isEmpty());
        UnityHost.idle();
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED), answers.codes);
        assertNull(answers.data);
        assertNull(BillingManager.mPurchaseCallback);
    }

    @Test
    public void paidPurchaseIsOwnedAcknowledgedAndConsumed() throws Exception
    {
        // One purchase carries the whole lifecycle. It is owned under inapp only, then
        // acknowledged by its token, then consumed so that it is no longer owned.
        Purchase purchase = buy("coins_100");
        assertEquals("coins_100", purchase.getSku());

        Answers owned = new Answers();
        BillingManager.queryPurchases("inapp", owned);
        assertEquals(Arrays.asList(0), owned.codes);
        assertEquals(Arrays.asList(purchase), owned.data);
        Answers subs = new Answers();
        BillingManager.queryPurchases("subs", subs);
        // Querying subs with nothing owned answers an empty list, not null.
        assertEquals(Collections.emptyList(), subs.data);

        Answers acknowledged = new Answers();
        BillingManager.acknowledgePurchase(purchase.getPurchaseToken(), acknowledged);
        assertEquals(Arrays.asList(0), acknowledged.codes);
        // The acknowledgement shows on the same Purchase object that Unity received.
        assertTrue(purchase.isAcknowledged());

        Answers consumed = new Answers();
        BillingManager.consumePurchase(purchase.getPurchaseToken(), consumed);
        assertEquals(Arrays.asList(0), consumed.codes);
        Answers after = new Answers();
        BillingManager.queryPurchases("inapp", after);
        assertEquals(Collections.emptyList(), after.data);
    }

    @Test
    public void consumeOfAnUnknownTokenAnswersItemNotOwned()
    {
        Answers consumed = new Answers();
        // A token that was never bought answers ITEM_NOT_OWNED.
        BillingManager.consumePurchase("no-such-token", consumed);
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.ITEM_NOT_OWNED), consumed.codes);
    }

    @Test
    public void unknownSkuEndsTheRequestWithTheQueryCodeAndNoData()
    {
        Answers answers = new Answers();
        // For an unknown SKU the details query itself succeeds with 0. That code ends the request
        // with null data and no pending callback.
        BillingManager.requestPurchase("no_such_sku", "inapp", answers);
        UnityHost.idle();
        assertEquals(Arrays.asList(0), answers.codes);
        assertNull(answers.data);
        assertNull(BillingManager.mPurchaseCallback);
    }

    @Test
    public void paidPurchaseOfAnotherSkuLeavesTheCallbackPending() throws Exception
    {
        setPaid(true);
        Answers answers = new Answers();
        BillingManager.requestPurchase("coins_100", "inapp", answers);
        // Changing mTargetSku after the request but before the looper runs makes the returned
        // purchase name another SKU. The callback then gets nothing and stays pending.
        BillingManager.mTargetSku = "no_ads";
        UnityHost.idle();
        assertTrue(answers.codes.isEmpty());
        assertSame(answers, BillingManager.mPurchaseCallback);
    }

    @Test
    public void failedConnectReachesTheCallbackAndTheCommandDoesNotRun()
    {
        // With the store gone the connection fails: the callback gets BILLING_UNAVAILABLE once
        // with no data, and the query never runs.
        uninstallStore();
        Answers answers = new Answers();
        BillingManager.queryPurchases("inapp", answers);
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), answers.codes);
        assertNull(answers.data);
    }

    @Test
    public void playStoreIsFoundAndOpened()
    {
        // With the store installed, openGoogleStore starts an activity of its package; once the
        // store is removed, the check answers false and nothing is started.
        assertTrue(BillingManager.isGoogleStoreInstalled());
        BillingManager.openGoogleStore();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        uninstallStore();
        assertFalse(BillingManager.isGoogleStoreInstalled());
        BillingManager.openGoogleStore();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

package com.calrilin.billing;

/**
 * Implemented by Unity and handed to BillingManager. Answers with a BillingResponseCode and
 * optional data.
 */
public interface UnityCallback
{
	void onResult(int responseCode, Object data);
}

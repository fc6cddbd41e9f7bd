/*
 * Called once PurchaseUtil.init has loaded the purchase list; PurchaseUtilTest waits for it before
 * querying any items.
 */
package com.privirix.sdk.addition.purchase;

public interface PurchaseInitCallbackInterface
{
	public void OnInitSuccess();
}

/*
 * Callback that PurchaseUtil.PrePurchase uses to report the server's answer. The same transaction
 * is handed back, and it gains a preOrder only on success.
 */
package com.privirix.sdk.addition.purchase;

public interface PrePurchaseHandler
{
	/**
	 * @param code the server's error code, SUCCESS's ordinal when the pre-order was taken
	 */
	public void handle(int code, PurchaseTransaction trans);
}

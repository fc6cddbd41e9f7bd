/*
 * Capability interface for additions that start a purchase from a string map of arguments.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IPurchaseSupport
{
	public void purchase(Map<String, String> params);
}

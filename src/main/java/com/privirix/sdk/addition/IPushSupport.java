/*
 * Capability interface for additions that push a message described by a string map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IPushSupport
{
	public void push(Map<String, String> params);
}

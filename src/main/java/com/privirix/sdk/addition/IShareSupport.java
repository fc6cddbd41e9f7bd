/*
 * Capability interface for additions that share content described by a string map; per ShareTest,
 * the outcome reaches the game as a share event.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IShareSupport
{
	public void share(Map<String, String> params);
}

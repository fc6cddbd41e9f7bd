/*
 * Capability interface for additions that record an analytics event described by a string map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IDataAnalyzeSupport
{
	public void recordEvent(Map<String, String> params);
}

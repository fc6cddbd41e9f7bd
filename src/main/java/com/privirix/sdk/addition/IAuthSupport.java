/*
 * Capability interface for authentication additions; each call takes its arguments as a string
 * map. AppStartTest reaches autoAuth by name and gets back an auth event.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IAuthSupport
{
	public void auth(Map<String, String> params);
	public void autoAuth(Map<String, String> params);
	public void cancelAuth(Map<String, String> params);
}

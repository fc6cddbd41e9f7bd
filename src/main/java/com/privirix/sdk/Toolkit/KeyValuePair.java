/*
 * Gives ToWebService callers a short name for a BasicNameValuePair; it adds no behaviour of its
 * own.
 */
package com.privirix.sdk.Toolkit;

import org.apache.http.message.BasicNameValuePair;

/**
 * A form parameter for ToolUtil.ToWebService.
 */
public class KeyValuePair extends BasicNameValuePair
{
	public KeyValuePair(String name, String value)
	{
		super(name, value);
	}
}

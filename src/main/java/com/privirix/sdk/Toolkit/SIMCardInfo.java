/*
 * Looks up the telephony service once, in the constructor, and reads the number again on every
 * call. The Context is used only at construction.
 */
package com.privirix.sdk.Toolkit;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo
{
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context)
	{
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The line-1 number; null when the SIM does not hold one.
	 */
	public String getNativePhoneNumber()
	{
		// Reading this needs the phone-state permission, which ToolUtilTest grants before setting
		// and reading a number.
		return telephonyManager.getLine1Number();
	}
}

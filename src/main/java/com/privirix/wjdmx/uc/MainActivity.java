/*
 * The app's entry activity. It publishes itself as ToolUtil.currentActivity, registers the
 * additions, and forwards onCreate and onDestroy to all of them by name through AdditionManager.
 */
package com.privirix.wjdmx.uc;

import android.app.Activity;
import android.os.Bundle;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;

/**
 * The launcher activity: loads the additions named in the manifest and hands them its lifecycle.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the additions are registered and created, so code run from their onCreate can
		// already reach this activity through ToolUtil.
		ToolUtil.currentActivity = this;
		AdditionManager.regAddition();
		AdditionManager.evalAdditions("onCreate", savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// The additions are told before super.onDestroy, while the activity is still intact.
		AdditionManager.evalAdditions("onDestroy");
		super.onDestroy();
	}
}

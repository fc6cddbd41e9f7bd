/*
 * Loads plug-in classes listed in the app manifest's meta-data, calls them as a group, and passes
 * events to registered listeners. regAddition scans the meta-data for keys with the prefix,
 * creates each named class and stores it under the rest of the key. The init and eval methods then
 * call every stored plug-in in map order. handleEvent sends a result to every registered handle.
 * All state is static and shared by every caller, so regAddition has to run, with
 * ToolUtil.currentActivity set, before the other calls find any plug-ins.
 */
package com.privirix.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAdditionEventHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AdditionManager
{
	public static final String TAG = "AdditionManager";

	public static final String META_PREFIX = "Addition_";
	
	/**
	 * Keyed by the meta-data key without the prefix, so "Addition_Pay" is stored as "Pay"; being a
	 * HashMap, the order in which plug-ins are called is not defined.
	 */
	private static HashMap<String, QCAddition> additionMap = new HashMap<String, QCAddition>();

	/**
	 * A set, so registering the same handle twice keeps a single entry and one unregister removes
	 * it.
	 */
	private static HashSet<IAdditionEventHandle> eventHandles = new HashSet<IAdditionEventHandle>();
    
	/**
	 * Byte arrays are stored and returned as given, with no copy made here.
	 */
	private static HashMap<String,byte[]> prepareData = new HashMap<String,byte[]>();
    
	public static void regAddition()
	{
		try
		{
			if ("true".equalsIgnoreCase(ToolUtil.FindManifestData("debug"))) {
				QCLogger.showDebugInfo();
		     }
			QCLogger.d(TAG+".regAddition start");
			// If there is no current activity, the NullPointerException is caught below before the
			// clear, so plug-ins loaded by an earlier call stay registered.
			Activity curr = ToolUtil.currentActivity;
			
			ApplicationInfo appInfo = curr.getPackageManager().getApplicationInfo(curr.getPackageName(),PackageManager.GET_META_DATA);
			// The clear runs only after the manifest was read, so a call that succeeds replaces
			// the whole previous set.
			additionMap.clear();
			
			// A manifest with no meta-data gives a null bundle; the exception lands in the outer
			// catch after the clear, leaving no plug-ins.
			for(String key : appInfo.metaData.keySet())
			{
				if(key.startsWith(META_PREFIX)==false){
					continue;
				}
				String value = appInfo.metaData.getString(key);

				QCLogger.d(TAG+".LoadAddition"+value);

				try
				{
					QCLogger.d(TAG+".regAddition add " + key + ":" + value);
					// The class needs a public no-argument constructor and must be a QCAddition;
					// any failure skips only this key and the loop goes on.
					Class<?> cl = Class.forName(value);
					QCAddition iExtend = (QCAddition)cl.newInstance();
					additionMap.put(key.substring(META_PREFIX.length()), iExtend);
				}
				catch(Exception ex)
				{
					QCLogger.d(TAG+".LoadAddition ["+value+"] error");
					QCLogger.i(ex);
				}
			}
		}
		catch(Exception ex)
		{
			QCLogger.i(ex);
		}
	}

	public static void RegEventHandle(IAdditionEventHandle handle)
	{
		QCLogger.d(TAG+".RegEventHandle add " + handle.toString());
		eventHandles.add(handle);
	}
	public static void UnregEventHandle(IAdditionEventHandle handle)
	{
		QCLogger.d(TAG+".UnregEventHandle remove " + handle.toString());
		eventHandles.remove(handle);
	}
	public static boolean initAdditions(Map<String, String> args)
	{
		QCLogger.d(TAG+".initAdditions start");
		// Starts true and is ANDed with each result, so one false makes the whole call false; with
		// no plug-ins it returns true, and a plug-in that throws leaves the flag unchanged.
		boolean notNeedWaitInit = true;
		for(QCAddition extend : additionMap.values())
		{
			try
			{
				notNeedWaitInit &= extend.onInit(args);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Call Extend initAdditions method:" + extend.toString() + " error", e);
			}
		}
		return notNeedWaitInit;
	}
	public static void evalAuth(Map<String, String> args)
	{
		evalAdditions("auth", args);
	}
	public static void evalAutoAuth(Map<String, String> args)
	{
		evalAdditions("autoAuth", args);
	}
	public static void evalCancelAuth(Map<String, String> args)
	{
		evalAdditions("cancelAuth", args);
	}
	public static void evalPurchase(Map<String, String> args)
	{
		evalAdditions("purchase", args);
	}
	public static void evalRecordEvent(Map<String, String> args)
	{
		evalAdditions("recordEvent", args);
	}
	public static void evalPush(Map<String, String> args)
	{
		evalAdditions("push", args);
	}
	public static void evalShare(Map<String, String> args)
	{
		evalAdditions("share", args);
	}
	/**
	 * Exceptions are not caught here, so one failing plug-in stops the calls to those after it.
	 * The wrappers above pass their map as a single varargs element.
	 */
	public static void evalAdditions(String method, Object... args)
	{
		QCLogger.d(TAG+".evalAdditions method=" + method);
		
		for(QCAddition extend : additionMap.values())
		{
			extend.evalMethod(method, args);
		}
	}
	/**
	 * The last non-null result in map order wins; for example, results null, 3, 5 give 5. No
	 * result gives 0, and a non-Integer result throws ClassCastException.
	 */
	public static int evalReturnIntAdditions(String method, Object... args)
	{
		QCLogger.d(TAG+".evalReturnIntAdditions method=" + method);
		Object ret = null;
		for(QCAddition extend : additionMap.values())
		{
			Object tempRet = extend.evalMethod(method, args);
			if(tempRet != null){
				ret = tempRet;
			}
		}
		return (ret == null)?0:((Integer)ret).intValue();
	}
	
	/**
	 * Reads result as key, value pairs: ("a","1","b") gives {a=1}, since a trailing key with no
	 * value is dropped, as is any pair holding a null.
	 */
	public static void handleEvent(String type, int errCode, String... result)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < result.length; i += 2)
		{
            if (result.length > i+1 && result[i] != null && result[i+1] != null) {
    			map.put(result[i], result[i+1]);
            }
		}
		handleEvent(type, errCode, map);
	}
	
	public static void handleEvent(String type, int errCode, Map<String, String> result)
	{
		QCLogger.d(TAG+".handleEvent type=" + type +", errCode"+errCode);
		// Each handle's exception is caught so the others still run; a handle must not register or
		// unregister during this loop, or the HashSet iterator throws
		// ConcurrentModificationException.
		for(IAdditionEventHandle handle : eventHandles)
		{
			try
			{
				handle.handleEvent(type, errCode, result);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Call handleEvent method:" + handle.toString() + " error", e);
			}
		}
	}
	    
    /**
     * A second call with the same key replaces the earlier array.
     */
    public static void RegPrepareData(String key, byte[] data){
        prepareData.put(key, data);
    }
    
    public static byte[] GetPrepareData(String key){
        return prepareData.get(key);
    }
    public static void RemovePrepareData(String key){
    	prepareData.remove(key);
    }
    
    /**
     * Returns the first non-zero answer in map order, or 0 when no plug-in reports one or none are
     * loaded.
     */
    public static int IsMethodSupport(String methodName){
    	QCLogger.d(TAG+".evalAdditions check method=" + methodName);
    	int tempRet = 0;
    	for(QCAddition extend : additionMap.values()){
    		tempRet = extend.IsMethodSupport(methodName);
    		if(tempRet != 0){
    			return tempRet;
    		}
    	}
    	return tempRet;
    }
}

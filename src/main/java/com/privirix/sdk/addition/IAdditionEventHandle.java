/*
 * Callback contract for addition services: each event is reported by one of these names, together
 * with an integer error code and a string-to-string data map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

public interface IAdditionEventHandle 
{
	public static String EVENT_INIT = "init";
	public static String EVENT_QUERY = "query";
	public static String EVENT_AUTH = "auth";
	public static String EVENT_SETTING = "setting";
	public static String EVENT_SHARE = "share";
	public static String EVENT_PURCHASE = "purchase";
	public static String EVENT_CHANGEACCOUNT = "changeaccount";
	public static String EVENT_NATIVE = "native";
	public static String EVENT_CANCELAUTH = "cancelauth";
	public static String EVENT_GETSKULIST = "getskulist";
	
	/**
	 * 事件处理
	 * @param event 事件名称
	 * @param err 错误码
	 * @param data 事件数据，具体数据详见具体的附加服务描述
	 */
	public void handleEvent(String event, int err, Map<String, String> data);
}

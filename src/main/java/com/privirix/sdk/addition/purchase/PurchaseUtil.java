/*
 * Loads the in-app purchase catalog and answers lookups on it. init reads a JSON file named by the
 * PurchaseInfoFile manifest metadata on a background thread, either from the app's assets or by
 * POSTing to a URL, and fills the shared allPurchaseItem list. Writers and readers all synchronize
 * on that list. A failed load schedules another init two seconds later. A successful load notifies
 * the callback set through SetCallback, which therefore has to be set before the load finishes.
 * PrePurchase separately posts a transaction to a manifest-configured URL and reports the result
 * through a handler.
 */
package com.privirix.sdk.addition.purchase;

import android.os.Handler;
import android.os.Looper;

import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseUtil
{
	/**
	 * Within this class the list is only cleared and refilled, never reassigned, which keeps it
	 * usable as the lock object for every access.
	 */
	static List<PurchaseItem> allPurchaseItem = new ArrayList<PurchaseItem>();
	/**
	 * Read on the loader thread after each successful load; a callback set after a load has
	 * finished misses that load.
	 */
	static PurchaseInitCallbackInterface InitCallback;
	
	static public void init()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				QCLogger.d("Begin Load Purchase Info");
				String filePath = ToolUtil.FindManifestData("PurchaseInfoFile");
				// A value equal to the literal "{PurchaseInfoFile}" counts as missing, and no
				// retry is scheduled in this branch.
				if(filePath == null || filePath.equalsIgnoreCase("{PurchaseInfoFile}"))
				{
					QCLogger.d("Not found Purchase Info File");
				}
				else
				{
					QCLogger.d("PurchaseInfoFile is " + filePath);
					try
					{
						String jsontext = null;
						if(filePath.contains("http://") || filePath.contains("https://"))
						{
							List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
							httpParams.add(new KeyValuePair("bundle_id", ToolUtil.GetBundleIdentifier()));
							httpParams.add(new KeyValuePair("ver", ToolUtil.GetBundleVersion()));
							httpParams.add(new KeyValuePair("build", String.valueOf(ToolUtil.GetBundleVersionCode())));
							// When the request fails, ToWebService returns null, the JSON parse
							// below then throws, and the catch schedules a retry.
							jsontext = ToolUtil.ToWebService(filePath, "POST", httpParams);
						}
						else
						{
							InputStream in = ToolUtil.currentActivity.getResources().getAssets().open(filePath);
							int length = in.available();
							byte[] buffer = new byte[length];
							in.read(buffer);
							in.close();
							jsontext = EncodingUtils.getString(buffer, "UTF-8");
						}
						
						QCLogger.d("PurchaseInfo: \r\n " + jsontext);
						JSONObject newJson = new JSONObject(jsontext);
						// The root object needs a "purchases" array. getString and getInt throw
						// when any of sku, name, desc, currency, price, type or amount is missing,
						// and the exception leads to the retry.
						JSONArray jsonArray = newJson.getJSONArray("purchases");
						
						synchronized (allPurchaseItem) 
						{
							// The list is cleared and rebuilt under the lock, so readers wait
							// until the rebuild ends. If an entry fails mid-loop, the list keeps
							// the entries parsed so far until a retry reloads it.
							allPurchaseItem.clear();
							for(int i = 0; i < jsonArray.length(); ++i)
							{
								JSONObject jsonPurchase = jsonArray.getJSONObject(i);
								PurchaseItem purchase = new PurchaseItem();
								
								purchase.sku = jsonPurchase.getString("sku");
								purchase.name = jsonPurchase.getString("name");
								purchase.desc = jsonPurchase.getString("desc");
								purchase.currency = jsonPurchase.getString("currency");
								purchase.price = jsonPurchase.getString("price");
								purchase.type = jsonPurchase.getInt("type");
								purchase.amount = jsonPurchase.getInt("amount");
								// Optional fields that are absent stay null; isMonth stays 0.
								if (jsonPurchase.has("country")) 
								{
									purchase.country = jsonPurchase.getString("country");
								}
								if (jsonPurchase.has("channel")) 
								{
									purchase.channel = jsonPurchase.getString("channel");
								}
								if (jsonPurchase.has("price_usd")) 
								{
									purchase.price_usd = jsonPurchase.getString("price_usd");
								}
								if(jsonPurchase.has("icon"))
								{
									purchase.icon = jsonPurchase.getString("icon");
								}
								if(jsonPurchase.has("unitName"))
								{
									purchase.unitName = jsonPurchase.getString("unitName");
								}
								if(jsonPurchase.has("isMonth"))
								{
									purchase.isMonth = jsonPurchase.getInt("isMonth");
								}
								allPurchaseItem.add(purchase);
							}
						}
						QCLogger.d("在PurchaseUtil中注册回调之前");
						// The callback runs on this loader thread, not on the main thread.
						if(InitCallback != null)
						{
							QCLogger.d("在PurchaseUtil中注册回调");
							InitCallback.OnInitSuccess();
						}
					}
					catch(Exception e)
					{
						QCLogger.i(e.toString());
						QCLogger.i("读取内购配置文件失败, 2秒后重新获取");
						// The retry is posted to the main looper after 2000 ms, and init then
						// starts a new thread, so loading never runs on the main thread. The shown
						// code puts no limit on the number of retries.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								init();
							}
						},2000);
					}
				}
			}
		}).start();
	}
	
	static public void SetCallback(PurchaseInitCallbackInterface callback)
	{
		QCLogger.d("给InitCallback赋值");
		InitCallback = callback;
	}
	
	static public void PrePurchase(final String platform,  final String payChannel, final PurchaseTransaction trans, final PrePurchaseHandler handler)
	{
		final String preURL = ToolUtil.FindManifestData("PurchasePreURL");
		// With no pre-order URL configured, the handler is called at once on the caller's thread
		// with the SUCCESS ordinal and the transaction unchanged.
		if(preURL == null || preURL.equalsIgnoreCase("{PurchasePreURL}"))
		{
			QCLogger.d("Not found Purchase Pre URL Define");
			handler.handle(QCErrorCode.SUCCESS.ordinal(), trans);
			return ;
		}
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Map<String, String> transData = trans.toMap();
				// platform defaults to "qc" and payChannel to "", and every entry of the
				// transaction's map follows as a form field.
				params.add(new KeyValuePair("platform", platform == null ? "qc" : platform));
				params.add(new KeyValuePair("payChannel", payChannel == null ? "" : payChannel ));
				for(String elem : transData.keySet())
				{
					params.add(new KeyValuePair(elem, transData.get(elem)));
				}
				String jsonResult = ToolUtil.ToWebService(preURL,"POST",params);
				try 
				{
					JSONObject jsonData = new JSONObject(jsonResult);
					// The response must carry an integer "error" field, and "preOrder" is read
					// only when it equals the SUCCESS ordinal. An empty response, bad JSON or a
					// missing field reports the SYSTEM_ERROR ordinal, and the handler runs on this
					// worker thread in every case.
					int errCode = jsonData.getInt("error");
					if(errCode == QCErrorCode.SUCCESS.ordinal())
					{
						trans.preOrder = jsonData.getString("preOrder");
					}
					handler.handle(errCode, trans);
				}
				catch (Exception e) 
				{
					QCLogger.i(e);
					handler.handle(QCErrorCode.SYSTEM_ERROR.ordinal(), trans);
				}
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	static public Iterator<PurchaseItem> iterator()
	{
		// Iterates a copy taken under the lock, so a reload cannot change it.
		synchronized (allPurchaseItem) 
		{
			return new ArrayList<PurchaseItem>(allPurchaseItem).iterator();
		}
	}
	
	/**
	 * Returns the first item in load order that matches both type and amount, or null when none
	 * matches.
	 */
	static public PurchaseItem findPurchase(int type, int amount)
	{
		synchronized (allPurchaseItem) 
		{
			for(PurchaseItem elem : allPurchaseItem)
			{
				if(elem.type == type && elem.amount == amount)
				{
					return elem;
				}
			}
			return null;
		}
	}
	
	/**
	 * Collects every match under the lock and returns an empty array, not null, when nothing
	 * matches.
	 */
	static public PurchaseItem[] findPurchases(int type, int amount)
	{
		ArrayList<PurchaseItem> retList = new ArrayList<PurchaseItem>();
		synchronized (allPurchaseItem) 
		{
			for(PurchaseItem elem : allPurchaseItem)
			{
				if(elem.type == type && elem.amount == amount)
				{
					retList.add(elem);
				}
			}
		}
		//先new一个跟返回的列表长度一样的数组
		PurchaseItem ret[] = new PurchaseItem[retList.size()];
		//list调用toArray方法将列表里的东西放入指定的数组内
		return retList.toArray(ret);
	}
	
	/**
	 * The SKU match ignores case, and the first match in load order wins.
	 */
	static public PurchaseItem findPurchase(String sku)
	{
		synchronized (allPurchaseItem) 
		{
			for(PurchaseItem elem : allPurchaseItem)
			{
				if(elem.sku.equalsIgnoreCase(sku))
				{
					return elem;
				}
			}
			return null;
		}
	}
	
	// 获取所有道具的sku
	public static String[] GetAllSkus()
	{
		String skuArray[] = null;
		List<String> skuLists = new ArrayList<String>();		
		// Returns null, not an empty array, when nothing is loaded yet or when no item has a
		// non-empty SKU.
		if(allPurchaseItem == null || allPurchaseItem.size() == 0)
		{
			QCLogger.d("获取到的allPurchaseItem为空，检查PurchaseUtil");
			return null;
		}

		synchronized (allPurchaseItem)
		{
			for(PurchaseItem elem : allPurchaseItem)
			{
				if(elem.sku == null || elem.sku.equals(""))
				{
					continue;
				}
				QCLogger.d("item.sku得到的sku" + elem.sku);
				// Duplicates are dropped and first-seen order is kept: SKUs "a", "b", "a", "" give
				// ["a", "b"].
				if(skuLists.contains(elem.sku) == false)
				{
					skuLists.add(elem.sku);
				}
			}
		}
		
			
		int skuLen = skuLists.size();
		if(skuLen != 0)
		{	
			skuArray = skuLists.toArray(new String[skuLen]);
		}
		
		return skuArray;
	}

}

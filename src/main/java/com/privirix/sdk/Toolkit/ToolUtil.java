/*
 * Static helpers for an Android SDK that take their context from the public currentActivity field,
 * so it must be set before most of these methods run. Device data such as version, package name,
 * manifest metadata, phone number and a stable device UUID are read through it, and the UUID, the
 * SIM reader and a main-thread Handler are cached in static fields after first use. The HTTP
 * helpers build an Apache client with 20-second timeouts on each call, log and swallow errors, and
 * return null on failure. The remaining methods convert between JSON and string maps, hash strings
 * to MD5 hex, and work with the display, storage, content URIs, toasts and connectivity.
 */
package com.privirix.sdk.Toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.privirix.sdk.QCLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtil {
	/**
	 * GetDeviceUUID saves its generated id under this private SharedPreferences file and key, so
	 * later launches read the same value back instead of computing it again.
	 */
	protected static final String PREFS_FILE = "device_id.xml";  
	protected static final String PREFS_DEVICE_ID = "device_id";
	
	/**
	 * In-memory cache of the device UUID; once it is set, GetDeviceUUID returns it without
	 * touching preferences.
	 */
	protected static UUID uuid;

	/**
	 * Created on the first GetPhoneNum call and reused by every later call.
	 */
	protected static SIMCardInfo simcard_info;
	protected static Handler uiHandler;
	
	/**
	 * Context used by nearly every method here, most of which dereference it with no null check.
	 */
	public static Activity currentActivity;
	public static final String TAG="ToolUtil";
	
	/**
	 * Creates the main-looper Handler on first use. post only enqueues, so the runnable runs later
	 * on the main thread even when this is called from the main thread.
	 */
	public static void runOnUIThread(Runnable run)
	{
		if (uiHandler == null)
		{
			uiHandler = new Handler(Looper.getMainLooper());
		}
		uiHandler.post(run);
	}
	/**
	* 获取应用的版本号
	* @return
	*/
	public static String GetBundleVersion()
	{
		// Stays null when the package lookup throws NameNotFoundException.
		String version = null;
		try
		{
			PackageInfo packinfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
			version = packinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) { }

		return version;

	}
	
	public static int GetBundleVersionCode()
	{
		// Stays 0 when the package lookup fails.
		int version = 0;
		try
		{
			PackageInfo packinfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
			version = packinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) { }

		return version;

	}
	
	public static String GetDeviceUUID()
	{
		// Looks up the id in this order: the cached field, the stored preference, ANDROID_ID, the
		// telephony device id, and finally a random UUID.
		if(uuid == null)
		{
			Context context = currentActivity;
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);  
		    // The stored text must be a valid UUID string, because UUID.fromString throws
		    // IllegalArgumentException for any other text.
		    final String id = prefs.getString(PREFS_DEVICE_ID, null );  
		      
		    if (id != null) 
		    {  
		    	// Use the ids previously computed and stored in the prefs file  
		        uuid = UUID.fromString(id);
		    } 
		    else 
		    {  
		    	final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		    	// Use the Android ID unless it's broken, in which case fallback on deviceId,      
		    	// unless it's not available, then fallback on a random number which we store      
		    	// to a prefs file  
		    	try
		    	{
			        // Any ANDROID_ID other than none and this one fixed value is used. nameUUIDFromBytes is
			        // a type 3 (MD5-based) UUID, so the same input always gives the same UUID.
			        if(androidId != null && !"9774d56d682e549c".equals(androidId))
			        {
			        	uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));   
			        }
			        else
			        {
			          // When getDeviceId returns null, the code falls back to a random UUID, which
			          // cannot be recomputed later; only the save below keeps it the same across
			          // launches.
			          final String deviceId = ((TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE)).getDeviceId();
			          uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();   
			        }
		    	}
		    	catch (UnsupportedEncodingException e) 
		    	{      
		    		// The checked encoding exception is wrapped in an unchecked RuntimeException,
		    		// so callers do not need to declare or catch it.
		    		throw new RuntimeException(e);
		    	}
		        // commit writes synchronously, so the value is on disk before the method returns;
		        // the next launch then reads it at the prefs lookup above.
		        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString() ).commit();  
		    }
		}
		Log.i(TAG, "DeviceId is" + uuid.toString());
		return uuid.toString();
	}
	
	public static String GetPhoneNum()
	{
		String phone = null;
		try
		{
			// Any exception from building the SIMCardInfo or reading the number is swallowed, and
			// the method returns null.
			if(simcard_info == null)
			{
				simcard_info = new SIMCardInfo(currentActivity);
			}
			phone = simcard_info.getNativePhoneNumber();
		}
		catch (Exception e)
		{
			
		}
		
		return phone;
	}
	/**
	* 获取应用的包名
	* @return
	*/
	public static String GetBundleIdentifier()
	{
		String identifier = null;
		try
		{
			PackageInfo packinfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
			identifier = packinfo.packageName;
		}
		catch (PackageManager.NameNotFoundException e) { }

		return identifier;
	}
	/**
	* 寻找Manifest中的metadata数据
	* @return
	*/
	public static String FindManifestData(String key)
	{
		// Reads the meta-data of the application element. The value is turned into text with
		// toString, so an integer entry of 5 comes back as "5". The method returns null when the
		// key or the metadata bundle is missing, or when the lookup throws.
		try 
		{
			ApplicationInfo appInfo = currentActivity.getPackageManager().getApplicationInfo( currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo.metaData != null && appInfo.metaData.containsKey(key))
			{
				return appInfo.metaData.get(key).toString();
			}
		}
		catch (Exception ex)
		{
			Log.i(TAG, ex.getMessage());
			Log.i(TAG, ex.toString());
		}
		
		return null;
	}

	public static Map<String, String> ParseJsonToMap(String json)
	{
		// Each top-level value is read with getString, so nested values come back as their JSON
		// text: {"a":1,"b":{"c":2}} gives a→"1" and b→"{"c":2}". Malformed input throws in the
		// constructor, so the method logs and returns an empty map.
		Map<String, String> maps = new HashMap<String, String>();
		try
		{
			JSONObject jo = new JSONObject(json);
			Iterator<?> itr = jo.keys();
			while(itr.hasNext())
			{
				String key = (String) itr.next();
				String value = jo.getString(key);
				maps.put(key, value);
			}
		}
		catch (JSONException e)
		{
			Log.i(TAG, "parse json failed, ex=" + e.getMessage());
		}
		
		return maps;
	}
	
	public static String ParseMapToJson(Map<String, String> maps)
	{
		// In org.json, putting a null value removes the key, so map entries whose value is null
		// are left out of the output.
		JSONObject jo = new JSONObject();
		try
		{
			for(String key : maps.keySet())
			{
				jo.put(key, maps.get(key));
			}
		}
		catch (JSONException e)
		{
			Log.i(TAG, "build json failed, ex=" + e.getMessage());
		}

		return jo.toString();
	}
	
	/**
	* url转图片
	*/
	public static Bitmap GetWebPng(String url)
	{
		Bitmap bitmap = null;
		try
		{
			Log.w(TAG, "GetWebPng: url = " + url);
			// Any failure, whether network, I/O or a body that BitmapFactory cannot decode, leaves
			// the result null.
			HttpUriRequest httpRequest = new HttpGet(url);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000); 
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			HttpEntity entity = httpResponse.getEntity();
				
			// The whole response body is read into memory before it is decoded.
			byte[] pic = EntityUtils.toByteArray(entity); 
			bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	//Web访问
    public static String ToWebService(String Url, String Method, List<NameValuePair> Params)
    {
    	String res = null;
		try 
		{
			Log.w(TAG, "toWebService: url = " + Url);
			HttpUriRequest httpRequest = null;
			
			// Method is compared case-insensitively. Any value other than get or post leaves
			// httpRequest null, so the execute call below fails inside the try and the method
			// returns null.
			if("get".equalsIgnoreCase(Method))
			{
				if (Url.contains("?"))
				{
					Url += "&" + URLEncodedUtils.format(Params, "UTF-8");
				}
				else
				{
					Url += "?" + URLEncodedUtils.format(Params, "UTF-8");
				}
				Log.w(TAG, Url);
				httpRequest = new HttpGet(Url);
			}
			else if("post".equalsIgnoreCase(Method))
			{
				HttpPost request = new HttpPost(Url);
				// The form fields are percent-encoded as UTF-8, which matches the charset named in
				// the header.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(Params, "UTF-8");
				//设置请求编码
				request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				//设置参数
				request.setEntity(formEntity);
				
				httpRequest = request;
			}
			
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000); 
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// The body is returned whatever the HTTP status code is, so callers must read any
			// error information from the text itself.
			res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.w(TAG, "res: " + res);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return res;
    }
    
   //生成MD5值
    public static String stringToMD5(String string)
    {
    	String md5 = null;
 
        MessageDigest digest = null;
        try 
        {
        	// Hashes the UTF-8 bytes of the string into 32 lowercase hex characters. It returns
        	// null only if MD5 or UTF-8 is unavailable, and a null argument throws out of the
        	// method.
        	digest = MessageDigest.getInstance("MD5");
        	byte[] bytes = digest.digest(string.getBytes("UTF-8"));
	        
			// to hex, each byte padded to two digits
	        StringBuilder sb = new StringBuilder(2 * bytes.length); 
	        for (byte b: bytes)
	        {
	            // Masking with 0xff makes the signed byte positive. Without it, byte -1 would
	            // become "ffffffff" instead of "ff", and byte 5 would lose its padding "0".
	            if ((b & 0xff) < 0x10)
	            {
	              sb.append("0");
	            }
	
	            sb.append(Integer.toHexString(b & 0xff));
	        }
	
	        md5 = sb.toString();
    	} 
        catch (NoSuchAlgorithmException e)
        {
			e.printStackTrace();
		} 
        catch (UnsupportedEncodingException e) 
        {
			e.printStackTrace();
		}
		
		return md5;
    }
	
	/**
	 * Convert a dp to their equivalent pixel value
	 */
	public static int dip2px(float dipValue) 
	{
		// Adding 0.5 before the int cast rounds positive results to the nearest integer: 7dp at
		// density 1.5 gives 10.5 + 0.5 = 11px.
		final float scale = currentActivity.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Convert a pixel to its equivalent dp value
	 */
	public static int px2dip(float pxValue) 
	{
		final float scale = currentActivity.getResources().getDisplayMetrics().density;
		// Uses the same rounding as dip2px: 11px at density 1.5 gives 7.33 + 0.5, which truncates
		// to 7dp.
		return (int) (pxValue / scale + 0.5f);
	}
	public static Point getScreenMetrics()
	{
		Resources resources = currentActivity.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		QCLogger.i("Screen Metrics: Width = " + w_screen + " Height = " + h_screen + " densityDpi = " + dm.densityDpi);
		return new Point(w_screen, h_screen);
	}
	public static float getScreenRate()
	{
		//返回h/w
		Point P = getScreenMetrics();
		// The division runs in float. With 1920×1080 the result is about 1.78, where int division
		// would give 1.
		float H = P.y;
		float W = P.x;
		return H/W; 
	}
	
	public static String getSDCardPath()
	{
		String SDCardPath = null;
		// Returns null unless external storage is in the MEDIA_MOUNTED state.
		boolean IsSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(IsSDcardExist)
		{
			SDCardPath = Environment.getExternalStorageDirectory().toString(); 
		}
		return SDCardPath;
	}
	
	@SuppressWarnings("deprecation")
	public static String uri2File(Uri uri)
	{
		// Returns the DATA column of the first row the query returns, and closes the cursor.
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor actualimagecursor = currentActivity.getContentResolver().query(uri,proj,null,null,null);
		// getColumnIndexOrThrow throws IllegalArgumentException if the provider does not return
		// the DATA column.
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String path = actualimagecursor.getString(actual_image_column_index);
		actualimagecursor.close();
		return path;
	}
	
	public static void ShowMessage(final String message)
	{
		// A fresh main-looper Handler is built on each call, and any exception from the toast is
		// swallowed.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() 
		{
			public void run() 
			{
				try
				{
					Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
				}
				catch(Exception e){}
			}
		});
	}
	
	public static boolean isNetworkAvailable()
	{
		ConnectivityManager connectivity =(ConnectivityManager)currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Only the CONNECTED state counts, so a network that is still CONNECTING returns false.
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
	
	 public static String getApplicationName()
	 {
		// On a failed lookup the method returns an empty string, not null.
		String appName = "";
  	 	ApplicationInfo applicationInfo = null;
	  	PackageManager packageManager = null;
	  	try 
	  	{
	   		packageManager = currentActivity.getApplicationContext().getPackageManager();
	   		applicationInfo = packageManager.getApplicationInfo(currentActivity.getPackageName(), 0);
	   		appName = (String) packageManager.getApplicationLabel(applicationInfo);
  	 	} 
	  	catch (final PackageManager.NameNotFoundException ignored) 
	  	{
	  		
	  	}
	  	return appName;
	}
}

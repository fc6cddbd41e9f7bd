/*
 * Counts how many signs of an emulator the device shows and returns their sum.
 * getEmulatorFeaturesAmount turns a JSON string into lists of extra values, then passes that map
 * to each check. The checks look for known file paths, driver names inside /proc/tty/drivers,
 * telephony values, Build fields and the network operator name. Each check tests its built-in list
 * first and then the JSON list under its own key. The total is a raw count with no threshold
 * applied here, and it needs ToolUtil.currentActivity for the telephony checks.
 */
package com.privirix.sdk.Toolkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privirix.sdk.QCLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppEnv {
	
	// 安卓模拟器的特征
	// "/dev/socket/qemud"
	// "/dev/qemu_pipe"
	// "/system/lib/libc_malloc_debug_qemu.so"
	// "/sys/qemu_trace"
	// "/system/bin/qemu-props"
	
	private static String[] known_pipes = {"/dev/socket/qemud","/dev/qemu_pipe"};
	/**
	 * Matched as a case-sensitive substring anywhere in the driver file text, not as a whole line.
	 */
	private static String[] known_qemu_drivers = {"goldfish"};
	private static String[] known_files = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
	/**
	 * Compared case-insensitively, as whole strings, with the value the telephony service reports.
	 */
	private static String[] known_numbers = {"15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564", "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576", "15555215578", "15555215580", "15555215582", "15555215584", "13500000000"};
	private static String[] known_device_ids = {"000000000000000", "897274482951040", "229699582301361", "114745195629514", "289516750445540"};
	private static String[] known_imsi_ids = {"310260000000000", "310260975172215", "310260846672373", "450052562114620", "310260396317650"};
	
	/**
	 * Adds one for each listed path that exists; a path present in both the built-in list and the
	 * "known_pipes" list counts twice.
	 */
	private static int CheckPipes(Map<String, String[]> serverEmulatorMap){
		int amount = 0;
		for(int i=0;i< known_pipes.length; i++) {
		   String pipes = known_pipes[i];
		   File qemu_socket = new File(pipes);
		   if(qemu_socket.exists()) {
			   QCLogger.d("Result: Find Pipes"+pipes);
			   amount++;
		   }
		}
		if (serverEmulatorMap.containsKey("known_pipes")){
			for(int i=0;i< serverEmulatorMap.get("known_pipes").length; i++) {
				   String pipes = serverEmulatorMap.get("known_pipes")[i];
				   File qemu_socket = new File(pipes);
				   if(qemu_socket.exists()) {
					   QCLogger.d("Result: Find Pipes"+pipes);
					   amount++;
				   }
			}
		}
		return amount;
	}
	
	/**
	 * The whole file is read until its end; its reported length is zero, as a /proc file's is. A
	 * read error is printed, and what was read is still scanned.
	 */
	private static int CheckQEmuDriverFile(Map<String, String[]> serverEmulatorMap){
		int amount = 0;
		String driver_data = "";
		File driver_file = new File("/proc/tty/drivers");
		
		if(driver_file.exists() && driver_file.canRead()){
		   ByteArrayOutputStream data = new ByteArrayOutputStream();
		   try {
		     InputStream inStream = new FileInputStream(driver_file);
		     byte[] buf = new byte[1024];
		     // Stops when read returns 0 or -1; the bytes collected so far are kept in data.
		     for (int n; (n = inStream.read(buf)) > 0; ) {
		       data.write(buf, 0, n);
		     }
		     inStream.close();
		   }catch (FileNotFoundException e) {
		            e.printStackTrace();
		   }catch (IOException e) {
		            e.printStackTrace();
		   }
		    // Decoded with the platform default charset before searching.
		    driver_data = data.toString();
		    for(int i=0;i<known_qemu_drivers.length; i++){
		        String qemu_driver = known_qemu_drivers[i];
		        // Each driver name counts at most once, however many times it appears in the text.
		        if(driver_data.indexOf(qemu_driver) != -1) {
		        	QCLogger.d("Result: Find Driver File "+qemu_driver);
		        	amount++;
		        }
		    }
		    // Entries from the map are also substring matches; unlike built-in hits, they are not
		    // logged.
		    if (serverEmulatorMap.containsKey("known_qemu_drivers")){
		    	for(int i=0;i<serverEmulatorMap.get("known_qemu_drivers").length; i++){
			        if(driver_data.indexOf(serverEmulatorMap.get("known_qemu_drivers")[i]) != -1) {
			        	amount++;
			        }
		        }
		    }
		}
		return amount;
	}
	
	/**
	 * Same rule as the pipe check: built-in and "known_files" paths each add one when the file
	 * exists.
	 */
	private static int CheckEmulatorFiles(Map<String, String[]> serverEmulatorMap){
		int amount = 0;
		for(int i=0;i<known_files.length; i++){
			String file_name = known_files[i];
			File qemu_file = new File(file_name);
		   	if(qemu_file.exists()) {
		   		QCLogger.d("Result: Emulator Files "+file_name);
		   		amount++;
		    } 
		}
		if (serverEmulatorMap.containsKey("known_files")){
	    	for(int i=0;i<serverEmulatorMap.get("known_files").length; i++){
	    		String file_name = serverEmulatorMap.get("known_files")[i];
				File qemu_file = new File(file_name);
			   	if(qemu_file.exists()) {
			   		amount++;
			    } 
	        }
	    }
		return amount;
	}
	
	/**
	 * The telephony checks return at most 1 each. A null value never equals a listed string, so it
	 * scores 0. A SecurityException from the TelephonyManager call is not caught here and
	 * propagates to the caller of getEmulatorFeaturesAmount.
	 */
	@SuppressLint("MissingPermission")
	private static int CheckPhoneNumber(Context context,Map<String, String[]> serverEmulatorMap){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phonenumber = telephonyManager.getLine1Number();
		QCLogger.d("Result: phonenumber "+phonenumber);
		for(String number:known_numbers){
			if(number.equalsIgnoreCase(phonenumber)){
		        return 1;
		    }
		}
		if (serverEmulatorMap.containsKey("known_numbers")){
		    for(String number:serverEmulatorMap.get("known_numbers")){
				if(number.equalsIgnoreCase(phonenumber)){
			        return 1;
			    }
		    }
		}
		return 0;
	}
	
	/**
	 * Same pattern as the phone number check, applied to the device id and the "known_device_ids"
	 * key.
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	private static int CheckDeviceIDS(Context context,Map<String, String[]> serverEmulatorMap){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device_ids = telephonyManager.getDeviceId();
		QCLogger.d("Result: device_ids "+device_ids);
		for(String know_deviceid:known_device_ids){
			if(know_deviceid.equalsIgnoreCase(device_ids)){
		        return 1;
		    }
		}
		if (serverEmulatorMap.containsKey("known_device_ids")){
		    for(String know_deviceid:serverEmulatorMap.get("known_device_ids")){
				if(know_deviceid.equalsIgnoreCase(device_ids)){
			        return 1;
			    }
		    }
		}
		return 0;
	}
	
	/**
	 * Same pattern, applied to the subscriber id and the "known_imsi_ids" key.
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	private static int CheckImsiIDS(Context context,Map<String, String[]> serverEmulatorMap){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi_ids = telephonyManager.getSubscriberId();
		QCLogger.d("Result: imsi id "+imsi_ids);
		for(String know_imsi:known_imsi_ids){
			if(know_imsi.equalsIgnoreCase(imsi_ids)){
		        return 1;
		    }
		}
		if (serverEmulatorMap.containsKey("known_imsi_ids")){
		    for(String know_imsi:serverEmulatorMap.get("known_imsi_ids")){
				if(know_imsi.equalsIgnoreCase(imsi_ids)){
			        return 1;
			    }
		    }
		}
		return 0;
	}
	
	/**
	 * Each Build field can add one for a built-in match plus one for every matching entry in its
	 * map list. For example, HARDWARE "goldfish" with build_hardware ["goldfish","ranchu"] adds 2.
	 * Eight fields are tested, so the built-in lists alone give at most 8.
	 */
	private static int CheckEmulatorBuild(Context context,Map<String, String[]> serverEmulatorMap) {
		int amount = 0;
		
		String BOARD = android.os.Build.BOARD;
		QCLogger.d("Result: BOARD: "+BOARD);
		// An empty BOARD also counts, through the "" comparison.
		if(BOARD.equalsIgnoreCase("unknown") || BOARD.equalsIgnoreCase("nox") || BOARD.equalsIgnoreCase("iToolsAVM") || BOARD.equalsIgnoreCase("")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_board")){
            for(String build_board:serverEmulatorMap.get("build_board")){
				if(BOARD.equalsIgnoreCase(build_board)){
					amount++;
			    }
            }
        }
		
		String BOOTLOADER = android.os.Build.BOOTLOADER;
		QCLogger.d("Result: BOOTLOADER: "+BOOTLOADER);
		if(BOOTLOADER.equalsIgnoreCase("unknown") || BOOTLOADER.equalsIgnoreCase("nox")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_bootloader")){
            for(String build_bootloader:serverEmulatorMap.get("build_bootloader")){
				if(BOOTLOADER.equalsIgnoreCase(build_bootloader)){
					amount++;
			    }
            }
        }
		
		
		String BRAND = android.os.Build.BRAND;
		QCLogger.d("Result: BRAND: "+BRAND);
		if(BRAND.equalsIgnoreCase("generic") || BRAND.equalsIgnoreCase("Android")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_brand")){
            for(String build_brand:serverEmulatorMap.get("build_brand")){
				if(BRAND.equalsIgnoreCase(build_brand)){
					amount++;
			    }
            }
        }
		
		String DEVICE = android.os.Build.DEVICE;
		QCLogger.d("Result: DEVICE: "+DEVICE);
		if(DEVICE.equalsIgnoreCase("generic") || DEVICE.equalsIgnoreCase("Droid4X") || DEVICE.equalsIgnoreCase("iToolsAVM") || DEVICE.equalsIgnoreCase("lgshouyou") || DEVICE.equalsIgnoreCase("nox") || DEVICE.equalsIgnoreCase("ttVM_Hdragon")) {
			amount++;
		}
		if (serverEmulatorMap.containsKey("build_device")){
            for(String build_device:serverEmulatorMap.get("build_device")){
				if(DEVICE.equalsIgnoreCase(build_device)){
					amount++;
			    }
            }
        }
        
		
		String HARDWARE = android.os.Build.HARDWARE;
		QCLogger.d("Result: HARDWARE: "+HARDWARE);
		if(HARDWARE.equalsIgnoreCase("unknown") || HARDWARE.equalsIgnoreCase("goldfish") || HARDWARE.equalsIgnoreCase("vbox86") || HARDWARE.equalsIgnoreCase("nox") || HARDWARE.equalsIgnoreCase("ttVM_x86")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_hardware")){
            for(String build_hardware:serverEmulatorMap.get("build_hardware")){
				if(HARDWARE.equalsIgnoreCase(build_hardware)){
					amount++;
			    }
            }
        }
		
		String MODEL = android.os.Build.MODEL;
		QCLogger.d("Result: MODEL: "+MODEL);
		if(MODEL.equalsIgnoreCase("sdk") || MODEL.equalsIgnoreCase("google_sdk") || MODEL.equalsIgnoreCase("Droid4X-WIN") || MODEL.equalsIgnoreCase("Droid4X") || MODEL.equalsIgnoreCase("iToolsAVM") || MODEL.equalsIgnoreCase("lgshouyou") || MODEL.equalsIgnoreCase("NoxW") || MODEL.equalsIgnoreCase("TianTian")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_model")){
            for(String build_model:serverEmulatorMap.get("build_model")){
				if(MODEL.equalsIgnoreCase(build_model)){
					amount++;
			    }
            }
        }
		
		
		String PRODUCT = android.os.Build.PRODUCT;
		QCLogger.d("Result: PRODUCT: "+PRODUCT);
		if(PRODUCT.equalsIgnoreCase("sdk") || PRODUCT.equalsIgnoreCase("nox") || PRODUCT.equalsIgnoreCase("iToolsAVM") || PRODUCT.equalsIgnoreCase("lgshouyou") || PRODUCT.equalsIgnoreCase("Droid4X") || PRODUCT.equalsIgnoreCase("ttVM_Hdragon")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_product")){
            for(String build_product:serverEmulatorMap.get("build_product")){
				if(PRODUCT.equalsIgnoreCase(build_product)){
					amount++;
			    }
            }
        }
		
		
		
		String TAGS = android.os.Build.TAGS;
		QCLogger.d("Result: TAGS: "+TAGS);
		// A whole-string comparison, so a TAGS value such as "release-keys,test-keys" does not
		// count.
		if(TAGS.equalsIgnoreCase("test-keys")) {
			amount++;
        }
		if (serverEmulatorMap.containsKey("build_tags")){
            for(String build_tags:serverEmulatorMap.get("build_tags")){
				if(TAGS.equalsIgnoreCase(build_tags)){
					amount++;
			    }
            }
        }
		
		return amount;
	}
	
	@SuppressLint("MissingPermission")
	private static int CheckOperatorNameAndroid(Context context) {
		String szOperatorName = "";

		TelephonyManager phoneMgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		szOperatorName=phoneMgr.getNetworkOperatorName();
		QCLogger.d("Result: Operator is "+szOperatorName);
		// Only an operator name exactly equal to "android", in any case, scores 1.
		if (szOperatorName.toLowerCase(Locale.getDefault()).equals("android")) {
			return 1;
		}
		return 0;
	}
	
	public static int getEmulatorFeaturesAmount(String jsonText){
		// Without a current activity no check runs, so even the file checks give 0.
		if(ToolUtil.currentActivity==null){
			return 0;
		}
		Map<String, String[]> serverEmulatorMap = ParseJsonToMap(jsonText);
		// The checks run left to right, so an exception in a telephony check throws away the
		// counts already made.
		return  CheckPipes(serverEmulatorMap)
				+ CheckQEmuDriverFile(serverEmulatorMap)
				+ CheckEmulatorFiles(serverEmulatorMap) 
				+ CheckPhoneNumber(ToolUtil.currentActivity,serverEmulatorMap)
				+ CheckDeviceIDS(ToolUtil.currentActivity,serverEmulatorMap)
				+ CheckImsiIDS(ToolUtil.currentActivity,serverEmulatorMap)
				+ CheckEmulatorBuild(ToolUtil.currentActivity,serverEmulatorMap)
				+ CheckOperatorNameAndroid(ToolUtil.currentActivity);
	}
	
	/**
	 * Each value is read as a string and split on commas, so {"build_model":"A,B"} becomes
	 * ["A","B"]; a JSON array value becomes its text form, brackets and quotes included. Text that
	 * does not parse is logged and gives an empty map, so the checks fall back to their built-in
	 * lists only.
	 */
	public static Map<String, String[]> ParseJsonToMap(String json){
		Map<String, String[]> map = new HashMap<String,String[]>();
	    JSONObject jo;
		try {
			jo = new JSONObject(json);
		    Iterator<?> itr = jo.keys();
		    while (itr.hasNext()) 
		    {
		        String key = (String) itr.next();
		        String mString = jo.getString(key);
		        // split drops trailing empty strings but keeps inner ones, so "a,,b" gives
		        // ["a","","b"].
		        String[] value = mString.split(",");
		        map.put(key, value);
		    }
		} catch (JSONException e) {
			Log.i("ToolUtil","parse json failed, ex="+e.getMessage());
		}
	    return map;
	}
}

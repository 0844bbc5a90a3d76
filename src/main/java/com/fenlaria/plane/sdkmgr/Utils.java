/*
 * Collects static helpers that read the app's own package data: version code and name, typed
 * manifest meta-data values, and device identifiers. getString is the main lookup: it answers a
 * few reserved keys directly and otherwise reads meta-data, turning integers and booleans into
 * text and falling back to "0". The reserved keys are MAC, IMEI, the version values and the
 * platform ids from SDKManager. Package lookup failures are printed and replaced by defaults, so
 * callers get 0, "", false or "0" rather than exceptions. It also dispatches Runnables to the UI
 * or Cocos2d-x GL thread and holds a replaceable download path.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fenlaria.quicksdk.SDKManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utils {
	
	/**
	 * 获取客户端程序版本号
	 * @param context
	 * @return
	 */
	public static int getAPKVersion(Context context) {
		// Stays 0 if the package lookup throws NameNotFoundException.
		int versionCode = 0;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取客户端程序版本名
	 * @param context
	 * @return
	 */
	public static String getAPKVersionName(Context context) {
		String name = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			name = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取指定key的布尔
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(Context context, String key) {
		boolean bValue = false;
		try {
			// Passing GET_META_DATA makes the returned ApplicationInfo carry the manifest
			// meta-data Bundle; a missing key yields false.
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),	PackageManager.GET_META_DATA);
			bValue = ai.metaData.getBoolean(key, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bValue;
	}

	/**
	 * 获取指定key的数值
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt(Context context, String key) {
		int nValue = 0;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// An absent key gives the default 0.
			nValue = ai.metaData.getInt(key, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return nValue;
	}

	/**
	 * 获取指定key的浮点数
	 * @param context
	 * @param key
	 * @return
	 */
	public static float getFloat(Context context, String key) {
		float fValue = 0.0f;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			fValue = ai.metaData.getFloat(key, 0.0f);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return fValue;
	}

	/**
	 * 获取指定key的字符串
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		// Reserved keys are compared ignoring case, so "MAC" and "mac" both reach getMAC, and
		// these keys are never looked up in meta-data.
		String sValue;
		if (key.compareToIgnoreCase("mac") == 0) {
			sValue = getMAC(context);
		} else if (key.compareToIgnoreCase("imei") == 0) {
			sValue = getIMEI(context);
		} else if (key.compareToIgnoreCase("bundleVersion") == 0) {
			sValue = String.valueOf(getAPKVersion(context));
		} else if (key.compareToIgnoreCase("bundleVersionName") == 0) {
			sValue = getAPKVersionName(context);
		} else if (key.compareToIgnoreCase("KKKPlatformId") == 0) {
            sValue = SDKManager.getKKKPlatformId();
		} else if (key.compareToIgnoreCase("KKKPlatformChildId") == 0) {
			sValue = SDKManager.getKKKPlatformChildId();
		} else {
			sValue = "0";
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// Bundle.getString gives null when the stored value is not a String, e.g. a
				// numeric meta-data value.
				sValue = ai.metaData.getString(key);
				// For a key that is present with a non-string value, an Integer such as 5 becomes
				// "5" and a Boolean becomes "true" or "false"; other types leave the value empty.
				if (TextUtils.isEmpty(sValue) && ai.metaData.containsKey(key)) {
					Object obj = ai.metaData.get(key);
					if (obj != null) {
						if (obj instanceof Integer) {
							sValue = obj + "";
						} else if (obj instanceof Boolean) {
							if ((Boolean)obj) {
								sValue = "true";
							} else {
								sValue = "false";
							}
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Null or empty results, including absent keys, become "0", so this branch never
			// returns null or "".
			if (TextUtils.isEmpty(sValue)) {
				sValue = "0";
			}
		}
		return sValue;
	}
	
	/**
	 * 获取mac地址
	 * @param ctx
	 * @return
	 */
	public static String getMAC(Context ctx) {
		// Tries the WifiManager route first and falls back to reading the wlan0 interface
		// directly.
		String sMac = getMacOld(ctx);
		if (sMac.equals("02:00:00:00:00:00")) {	//新设备此方法返回固定字符串，需要换种其他方式获取mac地址
			sMac = getMacAddr();
		}
		return sMac;
	}
	
	public static String getMacOld(Context context) {
        String mac = "0";
        if (context != null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                }
            }
        }
        // A null or empty address from WifiInfo is normalized to "0".
        if (mac == null || mac.equals("")) {
            mac = "0";
        }
        return mac;
    }
	
	public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());  
            for(NetworkInterface nif : all) {  
                // Only the interface named wlan0 is read, and the first match ends the method by
                // returning.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;  
    
                byte[] macBytes = nif.getHardwareAddress();  
                if (macBytes == null) {  
                    // An interface without a hardware address yields an empty string rather than
                    // the placeholder below.
                    return "";  
                }  
    
                StringBuilder mac = new StringBuilder();  
                for (byte b : macBytes) {  
                    // Each byte becomes two uppercase hex digits plus a colon, e.g. bytes 0x1A,
                    // 0x2B give "1A:2B:" before the trailing colon is dropped.
                    mac.append(String.format("%02X:",b));  
                }  
    
                if (mac.length() > 0) {  
                    mac.deleteCharAt(mac.length() - 1);  
                }  
                return mac.toString();  
            }  
        } catch (Exception e) {

        }  
        // Reached when no wlan0 interface exists or enumeration throws, returning the same
        // placeholder that getMAC checks for.
        return "02:00:00:00:00:00";  
    }  
	
	public static String getIMEI(Context ctx){
		return "0";
	}
	
	/**
	 * 主UI线程执行
	 * @param context
	 * @param run
	 */
	public static void runOnUiThread(Activity context, Runnable run) {
		context.runOnUiThread(run);
	}
	
	/**
	 * GL线程执行
	 * @param context
	 * @param run
	 */
	public static void runOnGlThread(Activity context, Runnable run) {
		// For any Activity that is not a Cocos2dxActivity, the Runnable is dropped without
		// running.
		if( context instanceof Cocos2dxActivity) {
			Cocos2dxActivity activity = (Cocos2dxActivity)context;
			activity.runOnGLThread(run);
		}
	}
	
	/**
	 * 获取DownLoad目录
	 * @return
	 */
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/.wmDownLoad";
	/**
	 * Returns the path built from external storage when the class loaded, unless setDownloadPath
	 * has replaced it; the public static field is shared by every caller.
	 */
	public static String getDownloadPath(){ 
		return DOWNLOAD_PATH; 
	}
	
	/**
	 * 设置DownLoad目录
	 * @param sPath
	 */
	public static void setDownloadPath(String sPath) {
		// Replaces the process-wide path seen by every later getDownloadPath call, without
		// creating or checking the directory.
		DOWNLOAD_PATH = sPath;
	}
	
	/**
	 * 根据名称和类型获取资源ID
	 * @param ctx
	 * @param sName
	 * @param sResType
	 * @return
	 */
	public static int getResourceId(Context ctx, String sName, String sResType) {
		// getIdentifier returns 0 when this package has no resource of that name and type.
		return ctx.getResources().getIdentifier(sName, sResType, ctx.getPackageName());
	}
}

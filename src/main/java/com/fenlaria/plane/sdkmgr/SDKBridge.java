/*
 * Exposes static entry points that mostly fetch the shared Context from SDKMgr.getContext() and
 * forward the call to Utils, AlertService or Android APIs, returning only ints, floats and
 * strings. Besides those pass-throughs, it lists asset or filesystem entries as one delimited
 * string. It also appends to a size-capped log file under external storage and opens ActivityWeb
 * for a URL. No state is kept here, and each call reads the context afresh.
 */
package com.fenlaria.plane.sdkmgr;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.fenlaria.airfight.ActivityWeb;
import com.fenlaria.plane.AlertService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SDKBridge {
	public static int getAPKVersion() {
		Context pContext = SDKMgr.getContext();
		return Utils.getAPKVersion(pContext);
	}
	
	/**
	 * Reads an integer manifest meta-data entry through Utils; a missing key gives 0.
	 */
	public static int getInt(String key) {
		Context pContext = SDKMgr.getContext();
		return Utils.getInt(pContext, key);
	}
	
	public static float getFloat(String key) {
		Context pContext = SDKMgr.getContext();
		return Utils.getFloat(pContext, key);
	}
	
	public static String getString(String key) {
		Context pContext = SDKMgr.getContext();
		return Utils.getString(pContext, key);
	}
	
	public static void startAllAlert(String param) {
		Context pContext = SDKMgr.getContext();
		AlertService.startAllAlert(pContext, param);
	}
	
	public static void cancelAllAlert(String param) {
		Context pContext = SDKMgr.getContext();
		AlertService.cancelAllAlert(pContext, param);
	}
	
	public static String getAllFileNames(int pathType, String path, String filter) {
		String sAllStr = "";
		if (pathType == 1) {
			try {
				AssetManager am = SDKMgr.getContext().getResources().getAssets();
				String sName[] = am.list(path);
				if (sName != null) {
					for (int i=0; i<sName.length; i++) {
						if (filter.equals("__all")) {
							// In assets, a name containing a dot is treated as a file and flagged
							// 1, and any other name is flagged 0.
							if (sName[i].contains(".")) {	//是文件
								sAllStr += ("1@" + sName[i] + ";");
							} else {	//是文件夹
								sAllStr += ("0@" + sName[i] + ";");
							}
						} else {
							// A filter other than "__all" is matched as a substring, and every
							// match is flagged 0.
							if (sName[i].contains(filter)) {
								sAllStr += ("0@" + sName[i] + ";");
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File file = new File(path);
			// A path that is not a directory, or whose listing returns null, leaves the result
			// empty.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (int i=0; i<files.length; i++) {
						File tempFile = files[i];
						String tempStr = tempFile.getName();
						if (filter.equals("__all")) {
							// On the filesystem the flags run the other way: a directory is
							// flagged 1 and anything else 0.
							if (tempFile.isDirectory()) {	//是文件夹
								sAllStr += ("1@" + tempStr + ";");
							} else {
								sAllStr += ("0@" + tempStr + ";");
							}
						} else {
							if (tempStr.contains(filter)) {
								sAllStr += ("0@" + tempStr + ";");
							}
						}
					}
				}
			}
		}
		return sAllStr;
	}
	
	public static void clearWhenLeft(){
		Log.e("5555", "clearWhenLeft============================");
	}
	
	/**
	 * Returns 0 for an empty string, 1 after a plain append, 2 after the file was trimmed, and 102
	 * if reading or writing threw.
	 */
	public static int printLogToFile(String sStr) {
		int iResult = 0;
		if (sStr.length() > 0) {
			final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/.airfightDownLoad";
			File dir = new File(rootDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}	
			File logFile = new File(dir.getAbsolutePath() + "/airfight.log");
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
			try {
				long tempLen = logFile.length();
				// Once the log reaches 1 MiB (1,048,576 bytes), it is rewritten with only the
				// second half of its text plus the new line. For example, 1,000,000 characters
				// read keep the last 500,000.
				if (tempLen >= 1024 * 1024) {
					StringBuffer sb = new StringBuffer();
					try (BufferedReader br = new BufferedReader(new FileReader(logFile))) {
						String readline = "";
						while((readline=br.readLine())!=null){
							sb.append(readline);
						}
					}
					String tempStr = sb.toString();
					if (tempStr.length() > 0) {
						tempStr = tempStr.substring(tempStr.length()/2);
					}
					tempStr = tempStr + sStr + "\n";
					try (FileOutputStream fos = new FileOutputStream(logFile)) {
						fos.write(tempStr.getBytes());
					}
					iResult = 2;
				} else {
					// Below the cap the FileWriter opens in append mode, so earlier content is
					// kept and the new line goes at the end.
					try (BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true))) {
						bw.write("" + sStr + "\n");
						bw.flush();
					}
					iResult = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				iResult = 102;  //写入文件失败
			}
		}
		return iResult;
	}
	
	public static void openWebView(String sUrl) {
        // The URL reaches ActivityWeb in a Bundle under the key "url".
        Intent intent = new Intent(SDKMgr.getContext(), ActivityWeb.class);  
        Bundle bundle = new Bundle(); 
        bundle.putString("url", sUrl);
        intent.putExtras(bundle);
        SDKMgr.getContext().startActivity(intent);
	}
	
}

/*
 * Static helpers that read device, network and package facts from Android system services and from
 * the app's manifest meta-data. Nearly every method catches its own failure and returns a fixed
 * fallback instead of throwing, so callers always get a value. The channel adapter reads game_id
 * and google_public_key here, and the login flow reads the platform channel id.
 */
package com.draritro.overseasdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DeviceInfo
{
  public static String getModel()
  {
    String model = "";
    try
    {
      // Build.MODEL is returned as is; the empty default applies only if reading it throws.
      model = Build.MODEL;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return model;
  }

  /**
   * Returns the SIM operator code, or "4" when that code is empty or the lookup throws.
   */
  public static String getSimOperator(Context context) {
    try {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String operator = telephonyManager.getSimOperator();
      if (operator.length() > 0) {
        return operator;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return "4";
  }

  public static String getOsVersion()
  {
    String osVersion = "";
    try {
      osVersion = Build.VERSION.RELEASE;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return osVersion;
  }

  public static String getMacAddress(Context context)
  {
    String mac = "";
    try {
      WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      // getMacAddress may itself return null. The empty default is kept only when an exception
      // occurs.
      mac = wm.getConnectionInfo().getMacAddress();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mac;
  }

  public static String getDeviceId(Context context)
  {
    String imei = "";
    try {
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      // getDeviceId can return null. That value is printed to stdout and returned unchanged.
      imei = tm.getDeviceId();
      System.out.println(imei);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return imei;
  }

  public static String getLocation(Context context)
  {
    String resultLocation = "0,0";
    try {
      Location location = LocationUtils.getLastKnownLocation(context);
      if (location != null) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String latitudeText = String.valueOf(latitude), longitudeText = String.valueOf(longitude);
        // Each coordinate's text is cut to at most 14 characters, so a latitude of
        // 31.230416123456789 becomes 31.23041612345. With no last-known location, or on any
        // exception, the result stays "0,0".
        resultLocation = latitudeText.substring(0, Math.min(14, latitudeText.length())) + "," + longitudeText.substring(0, Math.min(14, longitudeText.length()));
      } else {
        resultLocation = "0,0";
      }
    } catch (Exception e) {
    }
    return resultLocation;
  }

  public static String getNetworkType(Context context)
  {
    // Returns "1" or "2" while mobile data is connected or connecting, "3" for Wi-Fi, and "4" for
    // neither or on an exception. Mobile is checked first, so a device with both networks up
    // returns a mobile code.
    try {
      ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo.State gprs = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
      NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

      if ((gprs == NetworkInfo.State.CONNECTED) || (gprs == NetworkInfo.State.CONNECTING)) {
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        int type = info.getType();

        // An active network type in this fixed set gives "1"; any other type gives "2".
        return ((type == 5) || (type == 6) || (type == 12) || (type == 8) || (type == 3)) ? "1" : "2";
      }if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING))
        return "3"; 
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return "4";
  }

  public static String getScreenResolution(Context context)
  {
    // Formats the default display's size in pixels as width*height, for example 1080*1920. Unlike
    // the other helpers, this one has no exception fallback.
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels + "*" + dm.heightPixels;
  }

  public static String getVersionCode(Context context) {
    // Returns the versionCode as text, or "1" if the package can't be found.
    String versionCode = "1";
    PackageManager pm = context.getPackageManager();

    try {
      PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
      versionCode = info.versionCode + "";
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  public static int getChannelId(Context context)
  {
    PackageManager pm = context.getPackageManager();
    try
    {
      // Reads the channel-id meta-data as an int, and returns 1 when the entry or the meta-data
      // bundle is missing.
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      if ((bundle != null) && 
        (bundle.containsKey("3KWAN_ChanleId")))
        return bundle.getInt("3KWAN_ChanleId");
    }
    catch (NameNotFoundException e)
    {
      e.printStackTrace();
    }return 1;
  }

  public static String getGooglePublicKey(Context context)
  {
    PackageManager pm = context.getPackageManager();
    try
    {
      // Both this method and getGameId return "" when the meta-data or the key is missing.
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      if ((bundle != null) && 
        (bundle.containsKey("google_public_key")))
        return bundle.getString("google_public_key");
    }
    catch (NameNotFoundException e)
    {
      e.printStackTrace();
    }return "";
  }

  public static String getGameId(Context context)
  {
    PackageManager pm = context.getPackageManager();
    try
    {
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      if ((bundle != null) && 
        (bundle.containsKey("game_id")))
        return bundle.getString("game_id");
    }
    catch (NameNotFoundException e)
    {
      e.printStackTrace();
    }return "";
  }

  public static String getDeviceHash(Context context)
  {
    // The device id, model and resolution are joined before hashing; a null device id becomes the
    // text "null" in the input.
    return HashUtils.hash(getDeviceId(context) + getModel() + getScreenResolution(context));
  }

  public static int getPlatformChannelId(Context ctx) {
    if (ctx == null) {
      Log.e("123", "ctx == null");
    }
    PackageManager pm = ctx.getPackageManager();
    int platformId = 0;
    try {
      ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), 
        PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      // Bundle.getInt returns 0 for a missing key, so 0 means no platform channel on every path.
      // LoginHelper compares this value with 1000.
      platformId = bundle == null ? 0 : bundle.getInt("3KWAN_Platform_ChanleId");
    } catch (NameNotFoundException e) {
      platformId = 0;
      e.printStackTrace();
    }
    return platformId;
  }

  public static String getChannelIdString(Context ctx) {
    // Returns the channel-id meta-data as a string, whichever type it was declared with, or "0"
    // when it is missing.
    PackageManager pm = ctx.getPackageManager();
    String channel = "0";
    try {
      ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), 
        PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      if (bundle != null) {
        if (bundle.containsKey("3KWAN_ChanleId")) {
          try {
            channel = bundle.getInt("3KWAN_ChanleId") + "";
          } catch (Exception e) {
          }
          // 渠道号可能以字符串形式配置
          if ((TextUtils.isEmpty(channel)) || (channel.equals("0"))) {
            // A value declared as a string makes getInt return its default 0, so the string read
            // recovers it: "abc" first reads as 0, then as "abc". An int value of 0 reads back as
            // null from getString and ends up as "0".
            channel = bundle.getString("3KWAN_ChanleId");
          }
          if (TextUtils.isEmpty(channel))
            channel = "0";
        }
        else {
          channel = "0";
        }
      }
      else
        channel = "0";
    }
    catch (NameNotFoundException e) {
      channel = "0";
      e.printStackTrace();
    }
    return channel;
  }
}

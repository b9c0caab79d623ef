/*
 * Collects app and device details and builds a query string of lettered parameters for requests.
 * collectDeviceInfo must run first: it stores the Context and ConnectivityManager in static fields
 * that getScreenResolution, getVersionName and getNetworkType read. Called earlier, the first two
 * throw NullPointerException on the null context. The SDK version comes from a system property
 * read through reflection. getRandomId builds a time-plus-random suffix that appendRandomId
 * attaches to a URL.
 */
package com.evrovan.speech.endpoint;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class SystemInfo {
 private static Class<?> systemPropertiesClass;
 private static Method getIntMethod;
 private static Context context;
 private static ConnectivityManager connectivityManager;

 /**
  * A null url gives an empty string; otherwise r is appended after an ampersand, so url should
  * already hold a query.
  */
 public static String appendRandomId(String url) {
	 if (url != null) {
		 return url + "&r=" + getRandomId();
	 } else {
	   return "";
	 }
 }

 public static String getApiVersion() {
   return "2";
 }

 public static String collectDeviceInfo(Context context,
                                        TelephonyManager tm,
                                        ConnectivityManager cm) {
   // Overwritten on each call, so later getters use the most recent Context and manager.
   SystemInfo.context = context;
   SystemInfo.connectivityManager = cm;
   // log has an empty body, so these lines write nothing, but each getter still runs.
   log("versionName:" + getVersionName());
   log("sdkVersion:" + getSdkVersion());
   log("sysResolution:" + getScreenResolution());
   log("phoneType:" + getPhoneType());
   log("channel:" + getChannel());
   log("imei:" + getImei());
   log("imsi:" + getImsi());
   log("channelFirstInstalled:" + getChannelFirstInstalled());
   log("networkType:" + getNetworkType());
   log("randomID:" + getRandomId());
   // d is always empty, and i, j, k, l and o come from getters that return empty strings; a null
   // version name shows up as the text null.
   return "a=" + getApiVersion()
            +"&b=" + context.getPackageName()
            +"&c=" + getVersionName()
            +"&d="
            +"&e=Android&f=" + getSdkVersion()
            +"&g=zh_CN&h=" + (SystemInfo.getScreenResolution())
            +"&i=" + (SystemInfo.getPhoneType())
            +"&j=" + (SystemInfo.getChannel())
            +"&k=" + (SystemInfo.getImei())
            +"&l=" + (SystemInfo.getImsi())
            +"&m=460&n=00"
            +"&o=" + getChannelFirstInstalled()
            +"&p=" + getNetworkType();
  }

  public static String getPhoneType() {
    return "";
  }

  public static String getChannel() {
    return "";
  }

  public static String getImsi() {
    return "";
  }

  public static String getImei() {
    return "";
  }

  public static String getChannelFirstInstalled() {
    return "";
  }

  // Looks up the hidden android.os.SystemProperties.getInt via reflection
  private static void initSystemProperties() {
     try {
        // If Class.forName fails, the next call tries again; if only the method lookup fails, the
        // class stays cached and getIntMethod stays null.
        if (systemPropertiesClass == null) {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt",String.class,int.class);
        }
     } catch(final Exception e) {
       e.printStackTrace();
     }
  }

  public static int getIntProperty(String key, int def) {
     initSystemProperties();
     int result = def;

     try {
        // The method is static, so the receiver is ignored; any failure, including a null
        // getIntMethod, leaves def as the result.
        result = (Integer) getIntMethod.invoke(systemPropertiesClass, key, def);
     } catch(Exception e) {
       e.printStackTrace();
     }
    return result;
  }

  public static int getSdkVersion() {
    return getIntProperty("ro.build.version.sdk", -1);
  }

  public static String getRandomId() {
    // Example: time 1234567 ms and num 42 give 123456742; num is not zero-padded, so the suffix
    // has one to four digits.
    int num = (int)(Math.random()*10000);
    String strMsTime = String.valueOf(System.currentTimeMillis());
    return strMsTime + String.valueOf(num);
  }

  public static String getScreenResolution() {
    Configuration cfg = context.getResources().getConfiguration();
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // In landscape the height is printed first, so a display reporting 1920 wide by 1080 high
    // gives 1080x1920, the same as in portrait.
    if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    	return Integer.toString(dm.heightPixels) + "x" + Integer.toString(dm.widthPixels);
    }
    else {
      return Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);
    }
  }

  public static int getNetworkType() {
     int networkType = 0;
     // -0 equals 0, so no manager gives 0, no active network gives -1, and otherwise the active
     // network's type constant is returned.
     if (connectivityManager == null) {
        return -0;
     } else {
        if (connectivityManager.getActiveNetworkInfo() != null) {
           networkType = connectivityManager.getActiveNetworkInfo().getType();
        } else {
           log("getNetworkType error!!!");
           networkType = -1;

        }
        return networkType;
     }
  }

  public static String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            log(e.toString());
            // A package that cannot be found gives null.
            return null;
        }
        String version = packInfo.versionName;
        return version;
  }


  public static void log(final String s) {
  }

}

/*
 * Gathers static helpers that read device, app, network and account details through Android system
 * services, plus fixed URLs, messages and time constants for other SDK code. Most readers wrap
 * their lookup in try/catch and return a default (null, an empty string, 0 or "UNKNOWN") instead
 * of throwing. Date text always uses the pattern "yyyy-MMM-dd HH:mm:ss", built by getDateFormat,
 * so parseToMillis and formatDate agree on the format. The debugLogging flag gates logInfo, and
 * debugMode changes what a detected shake does.
 */
package com.cyveria.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public final class SdkUtils {

	/**
	 * Indexed by TelephonyManager.getNetworkType(). A type code of 16 or above throws inside
	 * getNetworkType, and the result stays "UNKNOWN".
	 */
	private static final String[] networkTypeNames = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA",
                                                    "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", 
                                                    "HSUPA", "HSPA", "IDEN", "EVDO_B", 
                                                    "LTE", "EHRPD", "HSPAP" };
	
	//SDK Version
	public static String sdkVersion = "V1.1.17";
	
	// Server URL
	private static String apiHost = "api.service.example/";
	/**
	 * The derived URLs are built once, when the class loads, so assigning apiHost later does not
	 * change them.
	 */
	private static String apiBaseUrl = "https://" + apiHost;
	public static String serviceUrl = apiBaseUrl + "AVService.svc/v1_1_1";
	public static String riServiceUrl = "https://ri.service.example/RI.svc/v1";
	public static String campaignImageUrl = apiBaseUrl + "Images/CampaignImage/";
	public static String growthHacksImageUrl = apiBaseUrl + "Images/GrowthHacksImages/";
	public static String shareRedirectUrl = "http://r.service.example/";
	
	protected static String twitterConsumerKey;
	protected static String twitterConsumerSecret;
	
	protected static String rewardSuccessMessage = "Hurray..! you will receive the reward shortly.";
	protected static String rewardIneligibleMessage = "Sorry..! you are not eligible for this reward";
	protected static String networkUnavailableMessage = "Network Unavailable - You will receive your reward shortly";
	public static String brandLinkUrl = "https://www.service.example/?utm_source=";
	public static String noAppsToShareMessage = "you doesn't have any apps to share this message. \nplease copy this message and share in any social medias.";
	public static String facebookConsumerKey = null;
	
	//Testing Flags
	public static boolean testMode = false;
	public static boolean debugLogging = false;
	/**
	 * Read by ShakeDetector: when set, each detected shake calls CampaignLauncher.registerDebug
	 * instead of stopping detection.
	 */
	public static boolean debugMode = false;
	public static String versionHeader = "x-version-av1.1";
	
	/**
	 * One day is 24 × 3,600,000 = 86,400,000 ms, and a week is seven times that, 604,800,000 ms.
	 */
	public static long oneDayMillis = 86400000;
	public static long oneWeekMillis = 604800000;
	/**
	 * Taken in long: 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE
	 * (2,147,483,647).
	 */
	public static long oneMonthMillis = oneDayMillis * 30;
	public static long oneHourMillis = 3600000;
	public static long halfHourMillis = 1800000;

	/**
	 * A new formatter is built on each call, so concurrent callers never share a SimpleDateFormat,
	 * which is not thread-safe. Month names from "MMM" follow the default locale.
	 */
	private static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	}

	/**
	 * Returns 0 for null text or text that does not match the pattern, so a failed parse cannot be
	 * told apart from the epoch itself.
	 */
	protected static long parseToMillis(String date) {
		long millis = 0;
		try {
			millis = getDateFormat().parse(date).getTime();
		}
		catch (Exception ignore) {}
		return millis;
	}

	/**
	 * When MODEL already starts with MANUFACTURER, only the model is capitalized: "maker X1"
	 * becomes "Maker X1". Otherwise the capitalized manufacturer is prefixed, so "maker" and "X1"
	 * also give "Maker X1". The startsWith check is case-sensitive.
	 */
	public static String getDeviceModel() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (model != null) {
			if(model.startsWith(manufacturer))
				model = capitalize(model);
			else
				model = capitalize(manufacturer) + " " + model;
		}
		else
			model = "";
		return model;
	}

	/**
	 * Strings shorter than two characters come back unchanged, so "a" stays lower case; only the
	 * first character is ever upper-cased.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() < 2)
			return s;
		char first = s.charAt(0);
		if (!Character.isUpperCase(first))
			return Character.toUpperCase(first) + s.substring(1);
		return s;
	}

	/**
	 * True when either the calling process or this app holds the permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Asks getAccountEmail for a single address, preferring a Google account.
	 */
	public static String getEmail(Context context) {
		return getAccountEmail(context, false, true);
	}
	
	/**
	 * Reads the JVM's http.agent system property, which is null when it is unset.
	 */
	public static String getUserAgent() {
		return System.getProperties().getProperty("http.agent");
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the default display's width in pixels as text, or "" when the lookup fails.
	 */
	public static String getScreenWidth(Context context) {
		String width = "";
		try {
			width = String.valueOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		}
		catch (Exception ignore) {}
		return width;
	}

	public static String getScreenHeight(Context context) {
		String height = "";
		try {
			height = String.valueOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
		}
		catch (Exception ignore) {}
		return height;
	}

	public static String getAppName(Context context) {
		String appName = "";
		try {
			appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		catch (Exception ignore) {}
		return appName;
	}

	public static String getAppVersionName(Context context) {
		String version = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (Exception ignore) {}
		return version;
	}

	protected static void logInfo(String tag, String message) {
		if (debugLogging) {
			Log.i(tag, message);
		}
	}

	protected static long getCurrentTime() {
		long milliseconds = 0;
		try {
			Date date = new Date();
			milliseconds = date.getTime();
		}
		catch (Exception ignore) {}
		return milliseconds;
	}

	/**
	 * Starts as true, so a thrown exception, for example from a null context, reports connected.
	 * It is false only when the lookup finishes without finding a network in the CONNECTED state.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean connected = true;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
			connected = false;
		} catch (Exception ignore) {}
		return connected;
	}

	/**
	 * True once the package has been updated after install, judged by lastUpdateTime differing
	 * from firstInstallTime. Below Gingerbread, which lacks those fields, it is always false.
	 */
	public static boolean isAppUpdated(Context context) {
		boolean isUpdated = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	            if(packageInfo.lastUpdateTime != packageInfo.firstInstallTime)
	            	isUpdated = true;
			} catch (Exception e) {}
		}
		return isUpdated;
	}
	
	public static String getNetworkType(Context context) {
		String networkType = networkTypeNames[0];
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = networkTypeNames[telephonyManager.getNetworkType()];
		}
		catch (Exception e) {}
		return networkType;
	}

	/**
	 * Returns the first non-loopback address found, IPv4 or IPv6, in enumeration order; returns
	 * null when there is none or the lookup throws.
	 */
	protected static String getIpAddress() {
		String ipAddr = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (Exception e) {}
		return ipAddr;
	}

	public static String getPlatformName() {
		return "Android";
	}

	/**
	 * Uses reflection so the code runs without Play services on the classpath. A missing class, a
	 * call on the main thread, or any other failure is caught and gives null.
	 */
	public static String getAdvertisingId(Context context) {
		String advertisingId = null;
		try {
			Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Class AdvertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
			Object advertInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class).invoke(AdvertisingIdClient, context);
			advertisingId = (String) AdvertisingInfo.getMethod("getId").invoke(advertInfo);	
		} 
		catch (Exception ignore) {}
		return advertisingId;
	}
	
	protected static String getAndroidId(Context context) {
		String id = null;
		try {
			id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		catch (Exception ignore) {}
		return id;
	}

	protected static String getHardwareId(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		catch (Exception ignore) {}
		return id;
	}

	protected static String getPhoneNumber(Context context) {
		String phone = null;
		try {
			phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		}
		catch (Exception ignore) {}
		return phone;
	}

	/**
	 * With returnAll false, returns the first account of a com.google type whose name is an email,
	 * or else the first email-like name of any type; an exchange account listed before a
	 * com.google one still yields the com.google name. With returnAll true, distinct email names
	 * are joined with ", ". Returns null without GET_ACCOUNTS or when nothing matches.
	 */
	public static String getAccountEmail(final Context context, final boolean returnAll, final boolean googleOnly) {
		String primaryEmail = null;
		if (hasPermission(context, android.Manifest.permission.GET_ACCOUNTS)) {
			Account[] accounts = AccountManager.get(context).getAccounts();
			if (!returnAll) {
				String email = null;
				for (Account account : accounts) {
					if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
						if (primaryEmail == null) {
							primaryEmail = account.name;
						}
						if (account.type.contains("com.google")) {
							email = account.name;
							break;
						}
					}
				}
				return (email == null) ? primaryEmail : email;
			}
			else {
				List<String> allEmails = new ArrayList<String>();
				for (Account account : accounts) {
					if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
						if (!allEmails.contains(account.name))
							allEmails.add(account.name);
					}
				}
				if (allEmails.size() > 0)
					return TextUtils.join(", ", allEmails);
			}
		}
		return null;
	}

	/**
	 * Returns null when formatting fails, for example for a null date.
	 */
	public static String formatDate(Date date) {
		String formatedDate = null;
		try {
			formatedDate = getDateFormat().format(date);
		}
		catch (Exception ignore) {}
		return formatedDate;
	}

	/**
	 * Requires both a mounted volume and a granted WRITE_EXTERNAL_STORAGE permission.
	 */
	public static boolean isExternalStorageWritable(Context context) {
		boolean writable = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state) && hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				writable = true;
			}
		}
		catch (Exception ignore) {}
		return writable;
	}
	
	/**
	 * Returns the first account of this type, or null without the permission or when no such
	 * account exists.
	 */
	public static String getTwitterAccountName(Context context) {
		try {
			if(hasPermission(context, android.Manifest.permission.GET_ACCOUNTS)) {
				Account[] accounts = android.accounts.AccountManager.get(context).getAccountsByType("com.twitter.android.auth.login");
				if(accounts.length > 0)
					return accounts[0].name;
			}
		} catch (Exception ignore) {}
		return null;
	}
}

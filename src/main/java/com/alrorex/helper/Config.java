/*
 * Global mutable static settings shared by the helpers: server and service URLs, location and
 * prayer-time parameters, screen size, and the ad and logging switches that AdManager reads.
 */
package com.alrorex.helper;

import android.graphics.Typeface;

public class Config {

	public static String HOST = "www.appserver.example/apps",
			URL = "http://" + Config.HOST + "/index.php",  
			DEVICE_ID = "", APP = "";

	// currency rates service and timezone service
	public static String RATES_URL = "https://free.currconv.com/api/v7/convert?q=_CURRENCY_&compact=ultra&apiKey=YOUR_API_KEY",
			TIMEZONE_URL = "https://api.teleport.org/api/locations/";
	
	public static int  VERSION_CODE = 24;
	
	public static boolean SHOW_PRAYER_TIME_PANEL = false;
	public static int  HEIGHT = -1, WIDTH = -1;
	
	
	/**
	 * Offset in milliseconds: 6 hours = 6 × 3600 × 1000 = 21600000 ms.
	 */
	public static long TIME_ZONE = 6L * 3600L * 1000L; 
	public static int ASR_JURISTIC = 1;
	
	public static int METHOD = 3;
	 
	// latitude,longitude for prayer times
	public static String COUNTRY_NAME = "",
		CITY_NAME = "";
	public static double LATITUDE = 25.0d, LONGITUDE = 89.0d;
	
	public static int SHOW_RAMADAN_TIME = 2;
	public static int IS_SETUPDONE = 0;
	/**
	 * When false, AdManager loads and shows no banner or interstitial.
	 */
	public static boolean SHOW_AD = true;
	
	public static Typeface DEFAULT_FONT; 
	
	public static int PURCHASE_STATUS = 0;

	/**
	 * Also makes AdManager use fixed ad ids instead of the string resources.
	 */
	public static boolean IS_PRINT_LOG = false;

}

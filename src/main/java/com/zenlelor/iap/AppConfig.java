/*
 * Holds static build settings shared process-wide: integer store build-type codes, the selected
 * type, and market switches.
 */
package com.zenlelor.iap;

public class AppConfig
{
	public static final int BUILD_TYPE_NO_IAP = 0;
	public static final int BUILD_TYPE_GOOGLE = 1;
	public static final int BUILD_TYPE_AMAZON_IAP = 2;
	public static final int BUILD_TYPE_TMOBILE3PG = 3;	
	
	public static int buildType = BUILD_TYPE_NO_IAP;		// 2 IAP for Amazon APP
	/**
	 * The Amazon observer's Initialize sets this true when IAPManager returns no product list.
	 */
	public static boolean DISABLE_MARKET = false;
	public static boolean DISABLE_AMAZON_QA = true;
}

/*
 * Holds two static build constants: a boolean flag and a key string.
 */
package com.altedex.mcpeservermaker;

public class Constants {

	public static final boolean AMAZON_APK = false;
	
	public static final String BASE_64_KEY = "YOUR_BASE64_PUBLIC_KEY";
}

/*
 * Reads and writes one string in a private SharedPreferences file, using DEVICE_KEY as both the
 * file name and the entry key. readDeviceKey returns null until setDeviceKey has stored a value,
 * and apply saves the change to disk in the background.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DeviceKey {

	private final static String DEVICE_KEY = "device_key";
	
	public static String readDeviceKey(Activity activity){
		SharedPreferences pref = activity.getSharedPreferences(DEVICE_KEY, Context.MODE_PRIVATE);
		return pref.getString(DEVICE_KEY, null);
	}
	
	public static void setDeviceKey(Activity activity, String key){
		SharedPreferences pref = activity.getSharedPreferences(DEVICE_KEY, Context.MODE_PRIVATE);
		pref.edit().putString(DEVICE_KEY, key).apply();
	}
}

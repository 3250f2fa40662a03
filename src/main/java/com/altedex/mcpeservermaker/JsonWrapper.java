/*
 * Wraps one JSONObject so that each typed getter returns a fallback instead of throwing: "Couldn't
 * load..." for strings, -1 for ints, false for booleans and null for arrays. A caller cannot tell
 * a missing key from a stored fallback value unless it checks has first.
 */
package com.altedex.mcpeservermaker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper for JSONObject, handling JSONExceptions for them
 */
public class JsonWrapper {
	
	private JSONObject jsonObject;
	
	public JsonWrapper(JSONObject jsonObject){
		this.jsonObject = jsonObject;
	}
	
	public String getString(String key){
		try{
			return jsonObject.getString(key);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "Couldn't load...";
	}
	
	public int getInt(String key){
		try{
			// Unlike the other getters, a failure here is not printed.
			return jsonObject.getInt(key);
		}catch (Exception e) {
		}
		return -1;
	}
	
	public boolean has(String key){
		return jsonObject.has(key);
	}
	
	public boolean getBoolean(String key){
		try {
			return jsonObject.getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public JSONArray getArray(String key) {
		try {
			return jsonObject.getJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

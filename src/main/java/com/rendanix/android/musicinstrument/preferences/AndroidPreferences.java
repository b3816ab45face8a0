/*
 * Wraps a SharedPreferences with typed getters that supply defaults, and with setters that each
 * commit one key in its own edit.
 */
package com.rendanix.android.musicinstrument.preferences;

import android.content.SharedPreferences;

/**
 * Reads and writes the app's counters and flags. A key never stored reads as false or 0, and
 * every setKey is written at once, so the next activity reads the new value.
 */
public class AndroidPreferences {
	private SharedPreferences preferences;
	
	public AndroidPreferences(SharedPreferences sharedPreferences) {
		preferences = sharedPreferences;
	}
	
	public boolean getBoolean(String key){
		return preferences.getBoolean(key, false);
	}
	
	public int getInt(String key){
		return getInt(key, 0);
	}
	
	public int getInt(String key, int defaultValue){
		return preferences.getInt(key, defaultValue);
	}
	
	public long getLong(String key){
		return preferences.getLong(key, 0);
	}
	
	public void setKey(String key, int value){
		// Each setter opens a separate editor and commits synchronously, so setting several keys
		// means several writes.
		preferences.edit().putInt(key, value).commit();
	}
	
	public void setKey(String key, long value){
		preferences.edit().putLong(key, value).commit();
	}
	
	public void setKey(String key, boolean value){
		preferences.edit().putBoolean(key, value).commit();
	}
}

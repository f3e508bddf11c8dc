package com.torlalin.brainskillgames.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide holder of the default SharedPreferences.
 */
public class AppSP {

	private static AppSP instance;
	public SharedPreferences instanceSP;
	private Context activity;

	private AppSP(Context pContext) {
		this.activity = pContext.getApplicationContext();
		this.instanceSP = PreferenceManager
				.getDefaultSharedPreferences(pContext.getApplicationContext());
	}

	/**
	 * Helper to instantiate a singleton instance of this class
	 */
	public static AppSP getInstance(Context pContext) {

		// Only the first caller's application context is kept, and later contexts are ignored. The preferences
		// come from its application context.
		if (instance == null) {
			instance = new AppSP(pContext);
		}

		return instance;
	}

	public int readInt(String pDescription) {
		// A missing int key reads as 0.
		return instanceSP.getInt(pDescription, 0);
	}

	public String readString(String pDescription, String deafault) {
		return instanceSP.getString(pDescription, deafault);
	}

	public boolean readBool(String pDescription, boolean defaultVal) {
		return instanceSP.getBoolean(pDescription, defaultVal);
	}

	public float readFloat(String pDescription) {
		// A missing float key reads as 1.0, not 0.
		return instanceSP.getFloat(pDescription, (float) 1.0);
	}

	public long readLong(String pDescription, long defaultValue) {
		return instanceSP.getLong(pDescription, defaultValue);
	}

	/**
	 * Save a string preference
	 * 
	 * @return true if the new value was successfully written to persistent storage.
	 */
	public boolean savePreferences(String pDescription, String pVal) {

		// commit writes synchronously and returns whether the value reached storage.
		return instanceSP.edit().putString(pDescription, pVal).commit();

	}

	/**
	 * Save an int preference
	 * 
	 * @return true if the new value was successfully written to persistent storage.
	 */
	public boolean savePreferences(String pDescription, int pVal) {
		return instanceSP.edit().putInt(pDescription, pVal).commit();

	}

	/**
	 * Save a boolean preference
	 * 
	 * @return true if the new value was successfully written to persistent storage.
	 */
	public boolean savePreferences(String pDescription, boolean pVal) {

		return instanceSP.edit().putBoolean(pDescription, pVal).commit();
	}

	/**
	 * Save a float preference
	 * 
	 * @return true if the new value was successfully written to persistent storage.
	 */
	public boolean savePreferences(String pDescription, float pVal) {
		return instanceSP.edit().putFloat(pDescription, pVal).commit();

	}

	/**
	 * Save a long preference
	 * 
	 * @return true if the new value was successfully written to persistent storage.
	 */
	public boolean savePreferences(String pDescription, long pVal) {
		return instanceSP.edit().putLong(pDescription, pVal).commit();

	}

}

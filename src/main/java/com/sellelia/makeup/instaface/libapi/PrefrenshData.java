/*
 * Wraps Android SharedPreferences in static methods. General string, int and long values go in the
 * "AppPrefSave" file, and three session groups go in their own files, "InstaSave", "FacebookSave"
 * and "GPlusSave". init must be called first, because every method opens its file through the
 * stored context. Most methods catch the resulting exception and fall back to null, 0 or doing
 * nothing, but the get...Shared methods, the readers that call them without a try, and resetInsta
 * let it propagate. Writes use commit, which stores synchronously before returning.
 */
package com.sellelia.makeup.instaface.libapi;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenshData {

	private static Context appContext = null;
	public static PrefrenshData instance = null;

	/**
	 * Later calls replace the stored context.
	 */
	public static void init(Context context) { 
		appContext = context;
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; every other
	 * member is static and does not need it.
	 */
	public static PrefrenshData getInstance() {
		if (instance == null) {
			instance = new PrefrenshData();
		}

		return instance;
	}

	/**
	 * Returns null when the key is absent or when an exception is caught.
	 */
	public static String getStr(String code) {
		String ret = null;
		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			ret = preference.getString(code, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void setStr(String code, String val) {
		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			edit.putString(code, val);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns def when the key is absent, but 0 rather than def when an exception is caught, such
	 * as before init or when the key holds a value of another type.
	 */
	public static int getInt(String code, int def) {
		int ret = 0;
		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			ret = preference.getInt(code, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void setInt(String code, int val) {
		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			edit.putInt(code, val);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fallbacks as getInt: def when absent, 0 on an exception.
	 */
	public static long getLong(String code, long def) {
		long ret = 0;
		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			ret = preference.getLong(code, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void setLong(String code, long val) {
		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			edit.putLong(code, val);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A key that is absent counts as 0, so the first call returns 1 and the next returns 2. If
	 * storing fails, the incremented value is still returned; if reading fails, 0 is returned.
	 */
	public static int getUpdateInt(String code) { //increase and return the value
		int val = 0;

		try {
			SharedPreferences preference = appContext.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			val = preference.getInt(code, 0);
			val++;

			try {
				SharedPreferences.Editor edit = preference.edit();
				edit.putInt(code, val);
				edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return val;
	}

	/**
	 * Opened on each call; it throws if init has not run.
	 */
	public static SharedPreferences getInstaShared() {
		return appContext.getSharedPreferences("InstaSave", Context.MODE_PRIVATE);
	}

	/**
	 * Writes only the token and leaves the other session keys as they are.
	 */
	public static void saveInstaAccessToken(String token) {
		try {
			SharedPreferences preferences = getInstaShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("Insta_Token", token);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getInstaAccessToken() {
		SharedPreferences preferences = getInstaShared();
		return preferences.getString("Insta_Token", null);
	}

	/**
	 * Prefers the full name, falls back to the username when the full name is null or empty, and
	 * returns null when neither is stored.
	 */
	public static String getInstaName() {
		SharedPreferences preferences = getInstaShared();
		String fullname = preferences.getString("Insta_Fullname", null);
		if (fullname != null && !fullname.isEmpty()) {
			return fullname;
		} else {
			return preferences.getString("Insta_Username", null);
		}
	}


	/**
	 * All four keys are stored in one commit. Passing null for a value removes that key from the
	 * file.
	 */
	public static void saveInstaSession(String token, String userid, String username, String fullname) {
		try {
			SharedPreferences preferences = getInstaShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("Insta_Token", token);
			edit.putString("Insta_UserID", userid);
			edit.putString("Insta_Username", username);
			edit.putString("Insta_Fullname", fullname);

			edit.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the four session keys; resetInsta instead clears every key in the file.
	 */
	public static void resetInstaSession() {
		try {
			SharedPreferences preferences = getInstaShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("Insta_Token");
			edit.remove("Insta_UserID");
			edit.remove("Insta_Username");
			edit.remove("Insta_Fullname");

			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Has no try, so a failure to open the file propagates to the caller.
	 */
	public static void resetInsta() {
		SharedPreferences preferences = getInstaShared();
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		edit.commit();
	}

	public static SharedPreferences getFacebookShared() {
		return appContext.getSharedPreferences("FacebookSave", Context.MODE_PRIVATE);
	}

	public static String getFacebookName() {
		SharedPreferences preferences = getFacebookShared();
		String fullname = preferences.getString("Facebook_Fullname", null);
		if (fullname != null && !fullname.isEmpty()) {
			return fullname;
		} else {
			return preferences.getString("Facebook_Username", null);
		}
	}

	/**
	 * Returns an empty string rather than null when the key is absent.
	 */
	public static String getFacebookUserID() {
		SharedPreferences preferences = getFacebookShared();
		return preferences.getString("Facebook_UserID", "");
	}

	/**
	 * Stores three keys in one commit; no token is kept in this file.
	 */
	public static void saveFacebookSession(String userid, String username, String fullname) {
		try {
			SharedPreferences preferences = getFacebookShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("Facebook_UserID", userid);
			edit.putString("Facebook_Username", username);
			edit.putString("Facebook_Fullname", fullname);

			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the three session keys and leaves any other keys in the file.
	 */
	public static void resetFacebookSession() {
		try {
			SharedPreferences preferences = getFacebookShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("Facebook_UserID");
			edit.remove("Facebook_Username");
			edit.remove("Facebook_Fullname");
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetFacebook() {
		try {
			SharedPreferences preferences = getFacebookShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.clear();
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SharedPreferences getGPlusShared() {
		return appContext.getSharedPreferences("GPlusSave", Context.MODE_PRIVATE);
	}

	/**
	 * Same fallback as getInstaName, from full name to username.
	 */
	public static String getGPlusName() {
		SharedPreferences preferences = getGPlusShared();
		String fullname = preferences.getString("GPlus_Fullname", null);
		if (fullname != null && !fullname.isEmpty()) {
			return fullname;
		} else {
			return preferences.getString("GPlus_Username", null);
		}
	}


	public static void saveGPlusSession(String userid, String username, String fullname) {
		try {
			SharedPreferences preferences = getGPlusShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("GPlus_UserID", userid);
			edit.putString("GPlus_Username", username);
			edit.putString("GPlus_Fullname", fullname);

			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetGPlusSession() {
		try {
			SharedPreferences preferences = getGPlusShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("GPlus_UserID");
			edit.remove("GPlus_Username");
			edit.remove("GPlus_Fullname");

			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every key in this file, not only the session keys.
	 */
	public static void resetGPlus() {
		try {
			SharedPreferences preferences = getGPlusShared();
			SharedPreferences.Editor edit = preferences.edit();
			edit.clear();
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

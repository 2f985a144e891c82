package com.welbedex.beautyandbesticamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All accessors are static and read through the Context stored by init, so init must run before
 * any of them. The object from getInstance holds no state of its own.
 */
public class SavePreference {

	public static SavePreference instance;
	private static Context context;

	/**
	 * initialization
	 * 
	 * @param context
	 *            context of an activity
	 */
	public static void init(Context context) {
		// The application Context is kept in a static field for the life of the process and is
		// used by every later read and write; an Activity kept there would outlive its screen.
		SavePreference.context = context.getApplicationContext();
	}

	/**
	 * get instance of current class
	 * 
	 * @return the shared instance, created on first call
	 */
	public static SavePreference getInstance() {
		if (instance == null)
			instance = new SavePreference();
		return instance;
	}

	/**
	 * Get String value stored in preference by key
	 * 
	 * @param key
	 *            key of preference contain String value
	 * @return return value of preference by key , return null if key not
	 *         have value
	 */
	public static String getStr(String key) {
		// Stays null if the read throws, including when init was never called.
		String result = null;
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			// A missing key gives null, not an empty string.
			result = sharedPreferences.getString(key, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set String value in preference by key
	 * 
	 * @param key
	 *            key of preference contain String value
	 * @param value
	 *            : String value to store in preference with key
	 */
	public static void setStr(String key, String value) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			// commit() writes synchronously, so the value is on disk when this returns. Failures
			// are only printed.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Integer value stored in preference by key
	 * 
	 * @param key
	 *            key of preference contain Integer value
	 * @return value of preference by key, return defaultvalue if key not
	 *         have value
	 */
	public static int getInt(String key, int defaultvalue) {
		// Any exception leaves this at 0, so a failed read does not return defaultvalue.
		int result = 0;
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			result = sharedPreferences.getInt(key, defaultvalue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set Integer value in preference by key
	 * 
	 * @param key
	 *            key of preference contain Integer value
	 * @param value
	 *            : Integer value to store in preference with key
	 */
	public static void setInt(String key, int value) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Long value stored in preference by key
	 * 
	 * @param key
	 *            key of preference contain Long value
	 * @return return value of preference by key
	 */
	public static long getLong(String key, long defaultValue) {
		// Same rule as getInt: 0 on failure, and defaultValue only when the key is absent.
		long result = 0;
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			result = sharedPreferences.getLong(key, defaultValue);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set Long value in preference by key
	 * 
	 * @param key
	 *            key of preference contain Long value
	 * @param value
	 *            : Long value to store in preference with key
	 */
	public static void setLong(String key, long value) {
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * increase the counter stored under key by one
	 * 
	 * @param key
	 * @return the increased value, or 0 on failure
	 */
	public static int getUpdateInt(String key) {
		// A missing key counts from 0, so the first call returns 1, the second 2, and so on.
		try {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("AppPrefSave",
							Context.MODE_PRIVATE);
			int value = sharedPreferences.getInt(key, 0) + 1;
			// A failed write is swallowed and the incremented value is still returned. The next
			// call can then return the same number again.
			try {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(key, value);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Login data for each service lives in its own file, apart from "AppPrefSave". Clearing one
	 * service leaves general settings and the other services untouched.
	 */
	public static SharedPreferences getInstaShared() {
		return context.getSharedPreferences("InstaSave", Context.MODE_PRIVATE);
	}

	public static void saveInstaAccessToken(String access_token) {
		try {
			SharedPreferences sharedPreferences = getInstaShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("Insta_Token", access_token);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not wrapped in try, so unlike the general getters this throws when init has not run.
	 */
	public static String getInstaAccessToken() {
		SharedPreferences sharedPreferences = getInstaShared();
		return sharedPreferences.getString("Insta_Token", null);
	}

	/**
	 * Prefers the full name and falls back to the username when the full name is absent or empty.
	 * Returns null if neither is stored.
	 */
	public static String getInstaName() {
		SharedPreferences sharedPreferences = getInstaShared();
		String name = sharedPreferences.getString("Insta_Fullname", null);
		if (name == null || name.isEmpty()) {
			name = sharedPreferences.getString("Insta_Username", null);
		}
		return name;
	}

	/**
	 * All four keys go in one commit, so the token and the user fields are updated together.
	 */
	public static void saveInstaSession(String access_token, String user_id,
			String username, String name) {
		try {
			SharedPreferences sharedPreferences = getInstaShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("Insta_Token", access_token);
			editor.putString("Insta_UserID", user_id);
			editor.putString("Insta_Username", username);
			editor.putString("Insta_Fullname", name);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the four session keys; other entries in "InstaSave" stay. resetInsta clears the
	 * whole file instead.
	 */
	public static void resetInstaSession() {
		try {
			SharedPreferences sharedPreferences = getInstaShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("Insta_Token");
			editor.remove("Insta_UserID");
			editor.remove("Insta_Username");
			editor.remove("Insta_Fullname");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every key in "InstaSave". Unlike the other resets, exceptions reach the caller.
	 */
	public static void resetInsta() {
		SharedPreferences sharedPreferences = getInstaShared();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public static SharedPreferences getFacebookShared() {
		return context.getSharedPreferences("FacebookSave", Context.MODE_PRIVATE);
	}

	public static String getFacebookName() {
		SharedPreferences sharedPreferences = getFacebookShared();
		String name = sharedPreferences.getString("Facebook_Fullname", null);
		if (name == null || name.isEmpty()) {
			name = sharedPreferences.getString("Facebook_Username", null);
		}
		return name;
	}
	
	/**
	 * Returns an empty string, not null, when no user ID is stored, unlike the name getters.
	 */
	public static String getFacebookUserID() {
		SharedPreferences sharedPreferences = getFacebookShared();
		return sharedPreferences.getString("Facebook_UserID", "");
	}	
	
	/**
	 * Facebook and Google Plus sessions store no token, only the ID, username and full name.
	 */
	public static void saveFacebookSession(String user_id, String username,
			String name) {
		try {
			SharedPreferences sharedPreferences = getFacebookShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("Facebook_UserID", user_id);
			editor.putString("Facebook_Username", username);
			editor.putString("Facebook_Fullname", name);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetFacebookSession() {
		try {
			SharedPreferences sharedPreferences = getFacebookShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("Facebook_UserID");
			editor.remove("Facebook_Username");
			editor.remove("Facebook_Fullname");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all of "FacebookSave", including keys not written by saveFacebookSession.
	 */
	public static void resetFacebook() {
		try {
			SharedPreferences sharedPreferences = getFacebookShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static SharedPreferences getGPlusShared() {
		return context.getSharedPreferences("GPlusSave", Context.MODE_PRIVATE);
	}

	public static String getGPlusName() {
		SharedPreferences sharedPreferences = getGPlusShared();
		String name = sharedPreferences.getString("GPlus_Fullname", null);
		if (name == null || name.isEmpty()) {
			name = sharedPreferences.getString("GPlus_Username", null);
		}
		return name;
	}

	public static void saveGPlusSession(String user_id, String username,
			String name) {
		try {
			SharedPreferences sharedPreferences = getGPlusShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("GPlus_UserID", user_id);
			editor.putString("GPlus_Username", username);
			editor.putString("GPlus_Fullname", name);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the same keys saveGPlusSession writes. resetGPlus clears the whole "GPlusSave" file.
	 */
	public static void resetGPlusSession() {
		try {
			SharedPreferences sharedPreferences = getGPlusShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("GPlus_UserID");
			editor.remove("GPlus_Username");
			editor.remove("GPlus_Fullname");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetGPlus() {
		try {
			SharedPreferences sharedPreferences = getGPlusShared();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
}

/*
 * Stores and reads the app's key-value settings in Android SharedPreferences, mostly in a file
 * named "app" and, for the two config methods, in a separate file named "config". Every write
 * opens an editor, applies one change and commits it synchronously, so a read right after sees the
 * new value. Most readers return the public *_KEY_NOT_FOUND constants when a key is absent or
 * holds another type. Login helpers build on these to keep the last user's id and token under
 * fixed keys, and getToken raises ReLoginException when no token is stored.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.selretra.soundshowbar.exception.ReLoginException;

import java.util.HashSet;
import java.util.Set;

/**
 * Preferences工具集<br>
 * 不可继承
 *
 */
public final class PreferencesUtils {
	/**
	 * Returned by getInt for a missing or non-Integer entry, so a stored value of -99999 can't be
	 * told apart from a missing key; the long constant below works the same way for getLong.
	 */
	public static final int INT_KEY_NOT_FOUND = -99999;
	public static final long LONG_KEY_NOT_FOUND = -99999L;
	/**
	 * Null, so getString signals a missing string with null and getToken detects it by comparing
	 * with null.
	 */
	public static final String STRING_KEY_NOT_FOUND = null;
	public static final boolean BOOLEAN_KEY_NOT_FOUND = false;

	private PreferencesUtils(){}
	
	/**
	 * MODE_MULTI_PROCESS makes the framework recheck the file on disk when it is opened again, so
	 * writes made by another process of the app are picked up.
	 */
	private static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences("app",
				Context.MODE_MULTI_PROCESS);
	}
	private static SharedPreferences getAppPreferences(Context context,String name) {
		return context.getSharedPreferences(name,
				Context.MODE_MULTI_PROCESS);
	}
	
	public static void removeKey(Context context, String strKey) {
		SharedPreferences sp = getAppPreferences(context);
		Editor editor = sp.edit();
		editor.remove(strKey);
		// commit() writes to disk before returning and reports success as a boolean, which is not
		// checked here.
		editor.commit();
	}
	
	/**
	 * Empties only the "app" file; flags written through putBooleanToConfig stay in "config".
	 */
	public static void clear(Context context){
		SharedPreferences sp = getAppPreferences(context);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	public static void putInt(Context context, String strKey, int iValue) {
		SharedPreferences sp = getAppPreferences(context);
		Editor editor = sp.edit();
		editor.putInt(strKey, iValue);
		editor.commit();
	}

	public static void putBoolean(Context context, String strKey, boolean bFlag) {
		SharedPreferences sp = getAppPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(strKey, bFlag);
		editor.commit();
	}
	public static void putBooleanToConfig(Context context, String strKey, boolean bFlag) {
		SharedPreferences sp = getAppPreferences(context,"config");
		Editor editor = sp.edit();
		editor.putBoolean(strKey, bFlag);
		editor.commit();
	}

	public static void putString(Context context, String strKey,
			String strValue) {
		SharedPreferences sp = getAppPreferences(context);
		Editor editor = sp.edit();
		editor.putString(strKey, strValue);
		editor.commit();
	}

	public static void putLong(Context context, String strKey, long strValue) {
		SharedPreferences sp = getAppPreferences(context);
		Editor editor = sp.edit();
		editor.putLong(strKey, strValue);
		editor.commit();
	}

	/**
	 * Adds one value to the set under strKey instead of replacing it; e.g. a stored {"a"} plus "b"
	 * becomes {"a","b"}, and adding "a" again leaves it unchanged.
	 */
	public static void putStringSet(Context context, String strKey,
			String strValue) {
		SharedPreferences sp = getAppPreferences(context);
		Set<String> optionSet = sp.getStringSet(strKey, null);
		// The stored set is copied because the instance returned by getStringSet must not be
		// modified in place; a new set also lets the editor see the change.
		optionSet = optionSet == null ? new HashSet<String>() : new HashSet<String>(optionSet);
		optionSet.add(strValue);

		Editor editor = sp.edit();
		editor.putStringSet(strKey, optionSet);
		editor.commit();
	}

	/**
	 * Reads through getAll() and an instanceof test rather than sp.getInt, so a key holding
	 * another type yields INT_KEY_NOT_FOUND instead of a ClassCastException.
	 */
	public static int getInt(Context context, String strKey) {
		Object value = getAppPreferences(context).getAll().get(strKey);
		return value instanceof Integer ? (Integer) value : INT_KEY_NOT_FOUND;
	}
	
	public static long getLong(Context context, String strKey) {
		Object value = getAppPreferences(context).getAll().get(strKey);
		return value instanceof Long ? (Long) value : LONG_KEY_NOT_FOUND;
	}

	/**
	 * Missing keys read as false, the same as a stored false.
	 */
	public static boolean getBoolean(Context context, String strKey) {
		SharedPreferences sp = getAppPreferences(context);
		return sp.getBoolean(strKey, BOOLEAN_KEY_NOT_FOUND);
	}
	public static boolean getBooleanFromConfig(Context context, String strKey,boolean bDefaultValue) {
		SharedPreferences sp = getAppPreferences(context,"config");
		return sp.getBoolean(strKey, bDefaultValue);
	}

	public static String getString(Context context, String strKey) {
		Object value = getAppPreferences(context).getAll().get(strKey);
		return value instanceof String ? (String) value : STRING_KEY_NOT_FOUND;
	}

	/**
	 * Returns null when the key is absent; the returned set must not be modified by callers.
	 */
	public static Set<String> getStringSet(Context context, String strKey) {
		SharedPreferences sp = getAppPreferences(context);
		return sp.getStringSet(strKey, null);
	}
	
	/**
	 * Maps the -99999 not-found value to -1, so callers see -1 when no long user id is stored.
	 */
	public static long getLastLoginUserId(Context context){
		long userId = getLastLoginUid( context );
		if( userId == LONG_KEY_NOT_FOUND ){
			userId = -1L;
		}
		return userId;
	}

	private static String getLastLoginToken(Context context){
		
		return getString(context, "last_login_user_token");
	}

	public static long getLastLoginUid(Context context){
		return getLong(context, "last_login_user_id");
	}

	public static void setLastLoginUserId(Context context, long userid){
		putLong(context, "last_login_user_id", userid);
	}

	public static void setLastLoginUserId(Context context, String strUserId){
		putString(context, "last_login_user_id", strUserId);
	}
	
	public static void setLastLoginToken(Context context, String strToken){
		putString(context, "last_login_user_token", strToken);
	}

	/**
	 * Throws ReLoginException with ACCOUNT_INFO_NOT_FOUND_TYPE when no String is stored under the
	 * token key; otherwise the stored token is passed through StringUtils.reversal before being
	 * returned.
	 */
	public static String getToken(final Context context) throws ReLoginException{
		final String strToken = getLastLoginToken(context);
		if( strToken == STRING_KEY_NOT_FOUND ){
			throw new ReLoginException("恢复Token时，未找到帐号信息，需要重新登录",ReLoginException.ACCOUNT_INFO_NOT_FOUND_TYPE);
		}
		
		return StringUtils.reversal(strToken);
	}

	/**
	 * Unlike the getters, true for a key holding a value of any type.
	 */
	public static boolean isExists(Context context, String strKey) {
		SharedPreferences sp = getAppPreferences(context);
		return sp.contains(strKey);
	}

}

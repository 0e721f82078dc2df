/*
 * Sets up the app's storage directories and a lazily created shared-preferences store, and records
 * whether the app has been launched before. initConfig creates the directories and loads the
 * preferences, while getSharedSetting and getIsFirst load them too if initConfig has not run, so
 * either may be called first.
 */
package com.youdao.control.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.evrovia.common.DiskHelper;

import java.io.File;

public class Configuration {

	private static SharedPreferences settings;

	public static boolean isFirstIN;
	public static String NO_LOCATION;

	public static void initConfig(Context context) {

		DiskHelper.createDirectory(ConstantsYD.Path.YD_PICS);
		DiskHelper.createDirectory(ConstantsYD.Path.YD_DOWNLOAD);
		DiskHelper.createDirectory(ConstantsYD.Path.YD_CAMERA);
		DiskHelper.createDirectory(ConstantsYD.Path.YD_DB);
		settings = context.getApplicationContext().getSharedPreferences(
				ConstantsYD.Shareds.SharedStaticSetting, Context.MODE_PRIVATE);
	}

	public static boolean createDirectory(String path) {
		boolean ret = false;
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			// An existing directory counts as success; a path taken by an ordinary file fails both
			// tests and returns false, as do null or empty paths.
			if (dir.exists() && dir.isDirectory()) {
				return true;
			} else if (!dir.exists() || dir.isDirectory()) {
				ret = dir.mkdirs();
			}
		}
		return ret;
	}

	public static void clearsAll() {
		DiskHelper.deleteFile(ConstantsYD.Path.YD_PICS);
		DiskHelper.deleteFile(ConstantsYD.Path.YD_DOWNLOAD);
		DiskHelper.deleteFile(ConstantsYD.Path.YD_CAMERA);
		// YD_CACHE is relative, so the storage root is prepended here, unlike the other paths.
		DiskHelper.deleteFile(ConstantsYD.Path.SDCARD
				+ ConstantsYD.Path.YD_CACHE);
		DiskHelper.deleteFile(ConstantsYD.Path.YD_DB);
	}

	public static SharedPreferences getSharedSetting(Context context) {
		if (settings == null) {
			settings = context.getApplicationContext().getSharedPreferences(
					ConstantsYD.Shareds.SharedStaticSetting,
					Context.MODE_PRIVATE);
		}
		return settings;
	}

	public static boolean getIsFirst(Context context) {
		if (settings == null) {
			settings = context.getApplicationContext().getSharedPreferences(
					ConstantsYD.Shareds.SharedStaticSetting,
					Context.MODE_PRIVATE);
		}
		// The flag defaults to true when never stored and is then committed as false, so only the
		// first call ever returns true.
		isFirstIN = settings.getBoolean(ConstantsYD.Shareds.IsFinalFirst, true);
		if (isFirstIN) {
			SharedPreferences.Editor mEdit = settings.edit();
			mEdit.putBoolean(ConstantsYD.Shareds.IsFinalFirst, false);
			mEdit.commit();
		}
		return isFirstIN;
	}

}

package com.youdao.control.img.read;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class Utils_4_Image {

	/**
	 * True from Android 2.3 (API 9) on, where View.setOverScrollMode exists; not API 23.
	 */
	public static boolean hasSDK23() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * File path of a picture picked from the gallery (ACTION_GET_CONTENT): a file URI, a media
	 * row, or a document of the media provider ("image:&lt;id&gt;"). Null when none is found.
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(activity, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length == 2 && "image".equals(split[0])) {
				uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
			}
		}
		return queryDataPath(activity, uri);
	}

	/**
	 * File path the camera wrote into the media row given to it as EXTRA_OUTPUT. Null when none.
	 */
	public static String getFromPhotoImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		return queryDataPath(activity, uri);
	}

	private static String queryDataPath(Activity activity, Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}

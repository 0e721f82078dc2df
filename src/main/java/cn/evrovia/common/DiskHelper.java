package cn.evrovia.common;

import android.text.TextUtils;

import java.io.File;

/**
 * Directory helpers for the app's folders on external storage.
 */
public class DiskHelper {

	/** mkdirs; true when the directory exists afterwards. */
	public static boolean createDirectory(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a directory with everything in it. */
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}
}

package com.youdao.control.img.read;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * @func: DiskCache_4_Image
 *
 * @desc: 磁盘缓存
 *
 */
public class DiskCache_4_Image {

	// 默认存储包名 /YdControlCar
	public static final String DISK_CACHE_DIR = "/YdControlCar/cache/";

	private final File mCacheDir;

	private DiskCache_4_Image(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * 
	 * @func:openCache
	 *  
	 * @return 目录不可写时返回 null
	 */
	public static DiskCache_4_Image openCache() {
		// The cache is returned only if the directory exists after mkdirs and is writable. mkdirs
		// also creates any missing parent folders.
		File cacheDir = getDiskCacheDir(DISK_CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskCache_4_Image(cacheDir);
		}

		return null;
	}

	/**
	 * 
	 * @func:getDiskCacheDir
	 *  
	 * @param uniqueName
	 * @return
	 */
	public static File getDiskCacheDir(String uniqueName) {
		String cachePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// DISK_CACHE_DIR starts with a separator, so the joined path has a doubled slash; File
		// collapses it.
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 
	 * @func:clearCache
	 *  
	 * @param dir
	 */
	private static void clearCache(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Only direct entries are deleted; a subdirectory that is not empty stays, and delete
		// results are ignored.
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * 
	 * @func:getFilePath
	 *  
	 * @param url
	 * @return
	 */
	public static String getFilePath(String url) {
		String path = null;
		try {
			// Asterisks are dropped and "zc" is appended before URL-encoding, so the key becomes
			// one flat file name. For example, "a/b*c" gives "a%2Fbczc".
			path = URLEncoder.encode(url.replace("*", "") + "zc", "UTF-8");
			// Encoded names of 244 characters or more are cut to 200 and followed by a hash of the
			// whole encoded name, so keys sharing those first 200 characters still differ.
			if (path.length() >= 244) {
				path = path.substring(0, 200) + Integer.toHexString(path.hashCode());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when UTF-8 encoding fails.
		return path;
	}

	/**
	 * 
	 * @func:createFilePath
	 *  
	 * @param cacheDir
	 * @param key
	 * @return
	 */
	public String createFilePath(File cacheDir, String key) {
		return cacheDir.getAbsolutePath() + File.separator
				+ getFilePath(key);
	}

	/**
	 * 
	 * @func:createFilePath
	 *  
	 * @param key
	 * @return
	 */
	public String createFilePath(String key) {
		return createFilePath(mCacheDir, key);
	}

	/**
	 * @param key
	 * @return 文件不存在时返回 null
	 */
	public String get(String key) {
		String filePath = createFilePath(mCacheDir, key);
		File file = new File(filePath);
		// A path is returned only when the file already exists on disk.
		if (!file.exists()) {
			filePath = null;
		}

		return filePath;
	}

	/**
	 * @desc:containsKey
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		String filePath = createFilePath(mCacheDir, key);
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * @desc:clearCache
	 */
	public void clearCache() {
		clearCache(mCacheDir);
	}

	/**
	 * @func:clearCache 
	 * @dec:清除指定文件夹下的内容
	 * @param cacheDir
	 */
	public void clearCache(String cacheDir) {
		File fileCache = getDiskCacheDir(cacheDir);
		clearCache(fileCache);
	}
}

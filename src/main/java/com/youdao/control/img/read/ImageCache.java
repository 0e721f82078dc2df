package com.youdao.control.img.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * Pictures already loaded: decoded bitmaps in memory (an LRU cache sized as a share of the VM's
 * heap) and downloaded files on disk (DiskCache_4_Image, under /YdControlCar/cache/).
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> mMemoryCache;
	private final DiskCache_4_Image mDiskCache;

	public static class ImageCacheParams {
		public String uniqueName;
		/** Memory cache size in kilobytes. */
		public int memCacheSize = 1024 * 5;

		/**
		 * @param uniqueName names the screen's cache; a screen finds its cache again by it
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/**
		 * Sizes the memory cache as a share of the VM's largest heap, e.g. 0.06f for 6%.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams cacheParams) {
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		// openCache makes only the last folder, so /YdControlCar is made first.
		DiskCache_4_Image.getDiskCacheDir(DiskCache_4_Image.DISK_CACHE_DIR).getParentFile().mkdirs();
		mDiskCache = DiskCache_4_Image.openCache();
	}

	/**
	 * The screen's cache, kept in a retained fragment of its FragmentManager so that it outlives
	 * the activity being recreated.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		String tag = TAG + cacheParams.uniqueName;
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		if (fragment.imageCache == null) {
			fragment.imageCache = new ImageCache(cacheParams);
		}
		return fragment.imageCache;
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	/** Null when the cache folder cannot be written. */
	public DiskCache_4_Image getDiskCache() {
		return mDiskCache;
	}

	public static class RetainFragment extends Fragment {
		ImageCache imageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}

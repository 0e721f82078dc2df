package com.youdao.control.img.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.youdao.control.config.AvatarCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures into ImageViews off the main thread: from the backend over HTTP (kept in the
 * ImageCache, memory and disk), or from a local file. When a view is given a new picture before
 * the old one arrived (a recycled list row), only the newest is shown.
 */
public class ImageFetcher {

	private static final int TIMEOUT = 15000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageFetcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageCache mImageCache;
	/** The picture each view waits for; touched on the main thread only. */
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context) {
		mContext = context.getApplicationContext();
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * @param data      the picture's URL, or a file path when isNet is false
	 * @param reqWidth  the picture is decoded sampled down toward reqWidth × reqHeight
	 * @param mode      passed by the screens (0; 3 and 4 in the gallery pages); the loading is the
	 *                  same for every value
	 * @param isNet     true: download data and keep it in the caches; false: read the file data as
	 *                  it is now, without caching
	 */
	public void loadImage(final String data, final ImageView imageView, final int reqWidth, final int reqHeight,
			int mode, final boolean isNet) {
		if (TextUtils.isEmpty(data) || imageView == null) {
			return;
		}
		Bitmap cached = isNet && mImageCache != null ? mImageCache.getBitmapFromMemCache(data) : null;
		if (cached != null) {
			mPending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (isNet && data.equals(mPending.get(imageView))) {
			return;
		}
		mPending.put(imageView, data);
		imageView.setImageDrawable(null);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = isNet ? fetch(data, reqWidth, reqHeight) : AvatarCrop.decodeImage(data, reqWidth, reqHeight);
				if (bitmap != null && isNet && mImageCache != null) {
					mImageCache.addBitmapToMemCache(data, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (data.equals(mPending.get(imageView))) {
							mPending.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	/** The picture from the disk cache, downloading it there first when missing. */
	private Bitmap fetch(String url, int reqWidth, int reqHeight) {
		DiskCache_4_Image diskCache = mImageCache == null ? null : mImageCache.getDiskCache();
		String path = diskCache == null ? null : diskCache.get(url);
		if (path != null) {
			return AvatarCrop.decodeImage(path, reqWidth, reqHeight);
		}
		File file = null;
		try {
			file = diskCache != null ? new File(diskCache.createFilePath(url))
					: File.createTempFile("img", null, mContext.getCacheDir());
			if (!download(url, file)) {
				return null;
			}
			return AvatarCrop.decodeImage(file.getPath(), reqWidth, reqHeight);
		} catch (IOException e) {
			return null;
		} finally {
			if (diskCache == null && file != null) {
				file.delete();
			}
		}
	}

	/** GETs url into file (through a .tmp file, so that no half picture stays in the cache). */
	private static boolean download(String url, File file) {
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			return false;
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Decodes an image file scaled down to a requested size, turns it upright from its EXIF
 * orientation and writes it as a JPEG at quality 40 to a second path. putImageValue drives this
 * through decodeImage, which takes its subsample factor from calculateInSampleSize, and through
 * getImgDefaultRotato for the angle. getBitmapsize reports a bitmap's memory in bytes.
 */
package com.youdao.control.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarCrop {
	public static boolean putImageValue(String currentStr, String arriveStr,
			int w, int h) {
		boolean putState = false;

		// Null when the file cannot be decoded, and the method then returns false before touching
		// the output path.
		Bitmap srcBitmaps = decodeImage(currentStr, w, h);

		if (srcBitmaps == null) {
			return putState;
		}

		int defaultRotation = 0;

		// An unreadable EXIF block leaves the angle at 0, so the image is written unrotated
		// instead of failing.
		try {
			defaultRotation = getImgDefaultRotato(currentStr);
		} catch (IOException e) {
		}

		Matrix m = new Matrix();
		Bitmap tmpBitmaps = null;
		if (defaultRotation > 0) {
			m.postRotate(defaultRotation);
			tmpBitmaps = Bitmap.createBitmap(//
					srcBitmaps, //
					0, 0, srcBitmaps.getWidth(),//
					srcBitmaps.getHeight(), //
					m, false);
		} else {
			tmpBitmaps = Bitmap.createBitmap(//
					srcBitmaps, //
					0, 0, srcBitmaps.getWidth(),//
					srcBitmaps.getHeight(), //
					m, false);
		}

		// createBitmap may hand back the source itself when nothing changes, so the source is
		// recycled only when a distinct bitmap was made.
		if (tmpBitmaps != null && srcBitmaps != tmpBitmaps) {
			srcBitmaps.recycle();
			srcBitmaps = tmpBitmaps;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(arriveStr);
			// Set once the file opens; a throwing compress resets it to false, and a file that
			// cannot be opened returns false after freeing the bitmap.
			putState = true;
		} catch (FileNotFoundException e) {
			srcBitmaps.recycle();
			return putState;
		}
		try {
			srcBitmaps.compress(Bitmap.CompressFormat.JPEG, 40, out);
			srcBitmaps.recycle();
		} catch (Exception e) {
			putState = false;
		}

		try {
			out.close();
		} catch (IOException e) {
		}

		return putState;
	}

	// 返回int 类型的角度
	public static int getImgDefaultRotato(String filePath) throws IOException {
		ExifInterface exif = new ExifInterface(filePath);
		// 读取图片中相机方向信息
		int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		int degree = 0;
		// Only the three plain rotations map to angles; a missing tag (-1), normal and mirrored
		// orientations all give 0.
		switch (ori) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		return degree;
	}

	public static Bitmap decodeImage(String pathName, int maxWidth,
			int maxHeight) {
		Bitmap bitmap = null;
		if (maxWidth > 0 && maxHeight > 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// 直接得到图片的图的尺寸
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = calculateInSampleSize(options, maxWidth,
					maxHeight);

			options.inJustDecodeBounds = false;

			try {
				bitmap = BitmapFactory.decodeFile(pathName, options);
			} catch (Exception e) {
			}

		} else {
			// A bound of zero or less on either side disables scaling and decodes at full size.
			bitmap = BitmapFactory.decodeFile(pathName);
		}

		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The longer side is divided by its requested limit and rounded: 4000x3000 against 800x600
		// gives round(5.0)=5, and 3000x4000 gives round(4000/600)=round(6.67)=7; an image within
		// both limits keeps 1.
		if ((height > reqHeight) || (width > reqWidth)) {
			if (width < height) {

				// Calculate ratios of height to requested height
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);

				inSampleSize = heightRatio;
			} else {

				// Calculate ratio of width to requested width
				final int widthRatio = Math.round((float) width
						/ (float) reqWidth);

				inSampleSize = widthRatio;
			}
		}

		return inSampleSize;
	}

	public static long getBitmapsize(Bitmap bitmap) {
		// Pre HC-MR1
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
		// HC-MR1
		return (long) bitmap.getByteCount();
	}

}

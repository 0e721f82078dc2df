package com.youdao.control.img.read;

import com.youdao.control.config.AvatarCrop;
import com.youdao.control.config.ConstantsYD;

import java.io.File;

/**
 * Makes the small copy of a photo that is shown and uploaded.
 */
public class PictureUtil {

	/** The copy is sampled down toward this size on each side. */
	private static final int MAX_SIDE = 800;

	/**
	 * Writes srcPath sampled down to about MAX_SIDE pixels, turned upright and as JPEG into
	 * ConstantsYD.Path.YD_PICS, and returns the copy's path; null if the picture could not be
	 * read or written.
	 */
	public static String compressImage(String srcPath) {
		File dir = new File(ConstantsYD.Path.YD_PICS);
		dir.mkdirs();
		String name = new File(srcPath).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		String outPath = new File(dir, "yd_" + name + ".jpg").getAbsolutePath();
		if (AvatarCrop.putImageValue(srcPath, outPath, MAX_SIDE, MAX_SIDE)) {
			return outPath;
		}
		return null;
	}
}

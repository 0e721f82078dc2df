/*
 * Wraps one activity to start the system image picker or camera for a result, and to check whether
 * a package is installed by asking its package manager.
 */
package com.youdao.control.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

/**
 * 系统相关：检查微信是否安装，打开相册或相机。The picture comes back to the activity's
 * onActivityResult with request code 0 (album) or 1 (camera).
 */
public class SystemUtil {

	public static final int REQUEST_LOCAL_PIC = 0;
	public static final int REQUEST_CAMERA = 1;

	private Activity activity;

	public SystemUtil(Activity activity) {
		this.activity = activity;
	}

	/** 是否安装了该包名的应用（微信为 com.tencent.mm） */
	public boolean isInstallWx(String packageName) {
		try {
			// A package that is not installed makes getPackageInfo throw NameNotFoundException,
			// which the catch turns into false.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 打开相册选图 */
	public void openLocalPic() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_LOCAL_PIC);
	}

	/** 打开相机拍照，返回缩略图 */
	public void openCamera() {
		// No EXTRA_OUTPUT is set, so the camera hands back only a small bitmap under the extra
		// "data", which WXUtil.uploadCameraPic reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}

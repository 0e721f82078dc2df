/*
 * Shows one drawable, found at runtime by the name "theslicon", in a zoomable PhotoView; the back
 * button or the title area closes the screen.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.ui.override.photoview.PhotoView;

public class TheBoundSomeShowImageActivity extends DefaultActivity implements View.OnClickListener {

	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;

	private PhotoView mImageView;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLogin();
		setContentView(R.layout.image_detail_fragmentcur);
		initView();
	}

	private void initView() {
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);

		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);

		mImageView = (PhotoView) findViewById(R.id.imageView);
		mImageView.setImageBitmap(getRes("theslicon"));
	}

	/**
	 * Looks up the drawable id by name in the app's own package and decodes it into a Bitmap.
	 */
	public Bitmap getRes(String name) {
		ApplicationInfo appInfo = getApplicationInfo();
		int resID = getResources().getIdentifier(name, "drawable", appInfo.packageName);
		return BitmapFactory.decodeResource(getResources(), resID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_invisible:
		case R.id.titleBtnLeft:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// Sets the static target to null instead of to this screen, so push refresh calls never
		// reach it.
		YouDaoMsgReceiver.invite = null;
		super.onResume();
	}
}

/*
 * An Android activity that serves as the WeChat SDK callback entry. It creates the IWXAPI handle
 * and passes the launching intent, and any later one through onNewIntent, to handleIntent, so
 * replies arrive in onResp, which toasts a result and finishes. initView builds a vertical column
 * of buttons over an image view, and setFunction wires their clicks; the share buttons stay hidden
 * until the install check succeeds. Share actions go through WXUtil with the shared api field, and
 * results for request codes 0 and 1 come back through onActivityResult.
 */
package com.youdao.control.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youdao.control.R;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	/**
	 * The same id is passed to both createWXAPI and registerApp, so the two calls must agree.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * The package name that the install-check button hands to SystemUtil.isInstallWx.
	 */
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	private Button wxBtn;
	private Button sendTextBtn, sendPicBtn, sendLocalBtn, sendUrlBtn,
			cameraBtn, musicBtn;
	/**
	 * Created in onCreate; every WXUtil built by the click handlers and onActivityResult receives
	 * this same instance, so it must exist before any of them runs.
	 */
	private IWXAPI api;
	private ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// Dispatches any request or response carried by the launching intent to onReq or onResp on
		// this activity.
		api.handleIntent(this.getIntent(), this);
		api.registerApp(APP_ID);
	}

	private void initView() {
		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(rootParams);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		wxBtn = new Button(this);
		wxBtn.setText("是否安装微信");
		wxBtn.setLayoutParams(params);
		sendTextBtn = new Button(this);
		sendTextBtn.setText("发送文字");
		sendTextBtn.setLayoutParams(params);
		sendPicBtn = new Button(this);
		sendPicBtn.setText("上传照片");
		sendPicBtn.setLayoutParams(params);
		sendLocalBtn = new Button(this);
		sendLocalBtn.setText("上传本地照片");
		sendLocalBtn.setLayoutParams(params);
		sendUrlBtn = new Button(this);
		sendUrlBtn.setText("上传Url照片");
		sendUrlBtn.setLayoutParams(params);
		cameraBtn = new Button(this);
		cameraBtn.setText("照相上传");
		cameraBtn.setLayoutParams(params);
		musicBtn = new Button(this);
		musicBtn.setText("上传Music");
		musicBtn.setLayoutParams(params);

		iv = new ImageView(this);

		rootView.addView(wxBtn);
		rootView.addView(sendTextBtn);
		rootView.addView(sendPicBtn);
		rootView.addView(sendLocalBtn);
		rootView.addView(sendUrlBtn);
		rootView.addView(cameraBtn);
		rootView.addView(musicBtn);
		rootView.addView(iv);
		setContentView(rootView);

		// The share buttons start hidden; only a successful install check reveals them.
		sendTextBtn.setVisibility(View.GONE);
		sendPicBtn.setVisibility(View.GONE);
		sendLocalBtn.setVisibility(View.GONE);
		sendUrlBtn.setVisibility(View.GONE);
		cameraBtn.setVisibility(View.GONE);
		musicBtn.setVisibility(View.GONE);
	}

	private void setFunction() {
		wxBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isInstall = new SystemUtil(WXEntryActivity.this)
						.isInstallWx(WX_PACKAGE_NAME);
				// On success, all six share buttons become visible and the check button hides
				// itself; on failure, only a toast appears and the layout stays as it was.
				if (isInstall) {
					Toast.makeText(WXEntryActivity.this, "已安装微信",
							Toast.LENGTH_SHORT).show();
					wxBtn.setVisibility(View.GONE);
					sendTextBtn.setVisibility(View.VISIBLE);
					sendPicBtn.setVisibility(View.VISIBLE);
					sendLocalBtn.setVisibility(View.VISIBLE);
					sendUrlBtn.setVisibility(View.VISIBLE);
					cameraBtn.setVisibility(View.VISIBLE);
					musicBtn.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(WXEntryActivity.this, "未安装微信",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		sendTextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new WXUtil(WXEntryActivity.this, api).updateWXStatus("大家好",
						"测试");
			}
		});

		sendPicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.draw_ad_top);
				new WXUtil(WXEntryActivity.this, api).uploadPic(bitmap);
			}
		});

		sendLocalBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new SystemUtil(WXEntryActivity.this).openLocalPic();
			}
		});

		sendUrlBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// uploadUrlPic runs on a new plain thread, so the click handler returns at once
				// and WXUtil does its work off the UI thread.
				new Thread() {
					public void run() {
						String url = "http://pic5.duowan.com/pc/1211/215711467256/215711598211.jpg";
						new WXUtil(WXEntryActivity.this, api)
								.uploadUrlPic(url);
					};
				}.start();
			}
		});

		cameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new SystemUtil(WXEntryActivity.this).openCamera();
			}
		});

		musicBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new WXUtil(WXEntryActivity.this, api).uploadMusic("http://media.example/sample.mp3");
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These are two independent checks: request code 0 routes the returned intent to
		// uploadLocalPic, and 1 routes it to uploadCameraPic, each followed by finish. Any other
		// code, or a result other than RESULT_OK, does nothing and leaves the activity open.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			new WXUtil(this, api).uploadLocalPic(data);
			finish();
		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			new WXUtil(this, api).uploadCameraPic(data);
			finish();
		}
	};

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so that later getIntent calls return this one;
		// handleIntent then routes its payload to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// Maps the SDK error code to a toast: ERR_OK, user cancel and auth denied each get their
		// own message, and any other code gets a generic one. The activity finishes in every case.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			break;
		default:
			result = "出现异常";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}
}

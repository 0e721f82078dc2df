package com.youdao.control.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youdao.control.R;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.wxapi.SystemUtil;
import com.youdao.control.wxapi.WXEntryActivity;

/**
 * 分享面板（首页标题栏右侧按钮）：从底部弹出，分享到微信好友或朋友圈。
 * One instance for the app; the host screen is set before each sharedShow. WeChat answers
 * wxapi.WXEntryActivity.
 */
public class Fragment_Social {

	private static final String WX_PACKAGE_NAME = "com.tencent.mm";
	private static final String SHARE_TEXT = "我在用有道控车：手机远程启动、开关车门车窗、查看车辆位置。";

	private static Fragment_Social instance;

	private Activity activity;
	private Dialog shareDialog;

	private Fragment_Social(Activity activity) {
		this.activity = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == Fragment_Social.this.activity) {
					setFragment_Social_Acitivity(null);
				}
			}
		});
	}

	public static Fragment_Social getInstance(Activity activity) {
		if (instance == null) {
			instance = new Fragment_Social(activity);
		} else if (instance.activity == null) {
			instance.activity = activity;
		}
		return instance;
	}

	/** 设置当前页面，面板在该页面上弹出 */
	public void setFragment_Social_Acitivity(Activity activity) {
		if (this.activity != activity) {
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			shareDialog = null;
		}
		this.activity = activity;
	}

	/** 弹出分享面板 */
	public void sharedShow() {
		if (shareDialog == null) {
			shareDialog = new Dialog(activity, R.style.Theme_dialog);
			shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			shareDialog.setContentView(R.layout.social_share_board);
			shareDialog.setCanceledOnTouchOutside(true);
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					if (v.getId() == R.id.social_share_wx_session) {
						toShareWx(SendMessageToWX.Req.WXSceneSession);
					} else if (v.getId() == R.id.social_share_wx_timeline) {
						toShareWx(SendMessageToWX.Req.WXSceneTimeline);
					}
				}
			};
			shareDialog.findViewById(R.id.social_share_wx_session).setOnClickListener(listener);
			shareDialog.findViewById(R.id.social_share_wx_timeline).setOnClickListener(listener);
			shareDialog.findViewById(R.id.social_share_cancel).setOnClickListener(listener);
		}
		shareDialog.show();
	}

	/** 分享到微信：scene 为好友或朋友圈 */
	private void toShareWx(int scene) {
		if (!new SystemUtil(activity).isInstallWx(WX_PACKAGE_NAME)) {
			CustomToastUtils.makeText(activity, R.drawable.failtoast, "未安装微信", 200).show();
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WXEntryActivity.APP_ID, true);
		api.registerApp(WXEntryActivity.APP_ID);
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(SHARE_TEXT));
		msg.title = activity.getString(R.string.app_name);
		msg.description = SHARE_TEXT;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}

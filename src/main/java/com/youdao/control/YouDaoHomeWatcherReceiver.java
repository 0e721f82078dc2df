package com.youdao.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.control.config.LoginHelp;

/**
 * Home 键 / 最近任务监听（DefaultActivity 在 onResume 注册 ACTION_CLOSE_SYSTEM_DIALOGS）。
 * When the user leaves the app this way it marks the app as in the background with the time, which
 * DefaultActivity.toFreshTheView reads on return for its 5-minute re-login.
 */
public class YouDaoHomeWatcherReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			return;
		}
		String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
		if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)
				|| SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
			// 程序挂到后台，记录当前时刻
			LoginHelp lp = new LoginHelp(context.getApplicationContext());
			lp.saveBackApp(true);
			lp.saveRunTime(System.currentTimeMillis());
		}
	}
}

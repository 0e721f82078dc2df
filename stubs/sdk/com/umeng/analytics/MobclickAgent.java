// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: no-op, only the
// members the app calls.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

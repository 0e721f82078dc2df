// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: there is no update
// service, so every check answers "no update". The answer is posted on the main looper and goes to
// the listener set by then (the splash sets it after calling update()).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Update status "no update available" (0 would mean an update is available). */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	/** Checks only on Wi-Fi; with no update service to reach, the network makes no difference. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Listener of the update dialog's buttons; no dialog is ever shown, as there is no update. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
				}
			}
		});
	}
}

// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface: only the members the app
// calls. There is no push server; a push is the broadcast YouDaoMsgReceiver is declared for
// (ACTION_NOTIFICATION_RECEIVED with EXTRA_EXTRA and EXTRA_ALERT), sent by a test or a run.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	/** The push's custom content, a JSON string. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** The push's notification text. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private JPushInterface() {
	}

	/** Logging switch; the stand-in logs nothing. */
	public static void setDebugMode(boolean debug) {
	}

	/** Registers this install: makes sure it has its registration id. */
	public static void init(Context context) {
		getRegistrationID(context);
	}

	/**
	 * The id pushes for this install are addressed to: made once, kept in SharedPreferences, the
	 * same on every later call.
	 */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	/** Removes the notifications JPush posted itself; the stand-in posts none. */
	public static void clearAllNotifications(Context context) {
	}

	/** Usage statistics per screen; not kept by the stand-in. */
	public static void onResume(Context context) {
	}

	/** Usage statistics per screen; not kept by the stand-in. */
	public static void onPause(Context context) {
	}
}

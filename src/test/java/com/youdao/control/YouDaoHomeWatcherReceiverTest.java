/*
 * Checks the home-key path of YouDaoHomeWatcherReceiver. A close-system-dialogs broadcast with
 * reason "homekey" marks the app as backgrounded in LoginHelp and stamps the time, while another
 * reason leaves the flag off. Static state is reset first so that an earlier test's LoginHelp
 * values can't pre-set the flag. Each broadcast is delivered by idling the main looper before its
 * effect is read.
 */
package com.youdao.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.youdao.control.config.LoginHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YouDaoHomeWatcherReceiverTest {

	@Test
	public void homeKeyMarksTheAppInBackgroundForTheFiveMinuteRelogin() throws Exception {
		AppStaticState.reset();
		Application app = RuntimeEnvironment.getApplication();
		LoginHelp lp = new LoginHelp(app);
		// registered as DefaultActivity.onResume does
		app.registerReceiver(new YouDaoHomeWatcherReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Any reason other than homekey must leave the background flag unset.
		closeSystemDialogs(app, "globalactions");
		assertFalse(lp.getBackApp());

		// The two timestamps bracket the broadcast, so the stamped run time must fall between
		// them.
		long before = System.currentTimeMillis();
		closeSystemDialogs(app, "homekey");
		long after = System.currentTimeMillis();
		assertTrue(lp.getBackApp());
		assertTrue(lp.getRunTime() >= before && lp.getRunTime() <= after);
		// RunTime is at least before, so before plus 4 minutes is at most 4 minutes past it, under
		// the 5-minute limit; at after plus 6 minutes the gap is at least 6 minutes, so relogin is
		// due.
		assertFalse(reloginDue(lp, before + 4 * 60 * 1000));
		assertTrue(reloginDue(lp, after + 6 * 60 * 1000));
	}

	/** DefaultActivity.toFreshTheView's condition for sending the user back to the login page. */
	private static boolean reloginDue(LoginHelp lp, long currentTime) {
		// The comparison is strict, so a gap of exactly 5 minutes does not count.
		return lp.getBackApp() && currentTime - lp.getRunTime() > 5 * 60 * 1000;
	}

	private static void closeSystemDialogs(Application app, String reason) {
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
		// sendBroadcast only queues delivery; idling runs the receiver before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

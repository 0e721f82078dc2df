/*
 * Drives the getting-in screens from the launcher against the test backend, and checks toasts,
 * started activities and stored LoginHelp state. loginScreen follows the splash's own intent to
 * reach the login screen. home builds on loginScreen and keeps the home screen as an
 * ActivityController, so that away can pause, stop, restart and resume it around a Home-key
 * broadcast while the clock moves on. Codes the backend sends are read back from its debug/code
 * endpoint with the mobile they went to. Tests that change BaseTask.hostValue_YD set it back
 * afterwards, so later requests reach the usual backend.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.youdao.control.MainStartActivity;
import com.youdao.control.R;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.activity.login.ForgetWordPageActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.login.RegisterPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.request.BoundCarGetPassword_Request;
import com.youdao.control.request.database.GetPassWordBase;
import com.youdao.control.request.utils.BaseTask;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

/** Jobs of getting in: log in, guest, register, forgotten gesture, re-login, log out. */
public class GettingInJobsTest extends AppJobTest {

	@Test
	public void logInWithNameAndGesture() throws Exception {
		// The key is fetched before the screen starts, so the wait below can check that the screen
		// stored the same key.
		final String key = pubKey();
		String id = register(key, "zhangsan", "1235", "13800000001");
		ActivityController<LoginPageActivity> c = loginScreen();
		final LoginPageActivity login = c.get();
		// Logging in needs the public key in LoginHelp; without this wait, a gesture drawn too
		// early would have no key to use.
		waitFor("the public key", () -> key.equals(new LoginHelp(ctx).getPubKey()));
		LocusPassWordView pad = (LocusPassWordView) login.findViewById(R.id.mLocusPassWordView);

		// Clears the name field, so the next draw hits the empty-name check.
		login.findViewById(R.id.therightclears).performClick();
		draw(pad, "1235");
		assertEquals("用户名不能为空", toast());
		type(login, R.id.mine_name_edit, "zhangsan");
		draw(pad, "1236");
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		// After a refusal the pad draws its lines in #e53935; lineColour reports the colour of the
		// last line drawn.
		assertEquals(Color.parseColor("#e53935"), lineColour(pad));
		assertNull(shadowOf(login).getNextStartedActivity());

		// The key fetch of a later start fails: it must not repeat the last login's refusal.
		int toasts = ShadowToast.shownToastCount();
		// Adding "gone/" to the host makes the key request miss, and the restart below runs that
		// request again.
		BaseTask.hostValue_YD += "gone/";
		c.pause().stop().restart().resume();
		// Real time passes so the failed request can come back before the looper is drained.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		BaseTask.hostValue_YD = BaseTask.hostValue_YD.replace("gone/", "");

		draw(pad, "1235");
		waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Before a car is bound, a successful login opens the bind screen rather than the home
		// screen.
		assertTrue(open(login) instanceof TheBoundSomeActivity);

		bindCar(id, "YD0001", "123456", "13900000001");
		final Activity home = logIn("zhangsan", "1235");
		// Once a car is bound, the same login lands on the home screen, whose title shows the
		// car's plate.
		waitFor("the car", () -> "沪N82928".equals(text(home, R.id.titleName)));
	}

	@Test
	public void guestSeesTheDemoCarAndIsRefused() throws Exception {
		LoginPageActivity login = startFromLauncher();
		// ykfwbtn enters as a guest without an account.
		login.findViewById(R.id.ykfwbtn).performClick();
		HomePageMainActivity home = (HomePageMainActivity) open(login);
		assertEquals("保时捷", text(home, R.id.titleName));

		home.findViewById(R.id.theLeftImg).performClick();
		assertTrue(home.findViewById(R.id.theLeftImg).isSelected());
		home.findViewById(R.id.theCenImg).performClick();
		// In the demo car the door is open now, so starting the engine is refused with "请关闭车门" and
		// the centre stays unselected.
		assertEquals("请关闭车门", toast());
		assertFalse(home.findViewById(R.id.theCenImg).isSelected());

		home.findViewById(R.id.radio_button0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Settings rows are refused to guests with a toast, and no screen opens.
		home.findViewById(R.id.rely1).performClick();
		assertEquals("游客用户无权操作", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void registerWithCodeAndGestureTwice() throws Exception {
		LoginPageActivity login = startFromLauncher();
		login.findViewById(R.id.quick_register).performClick();
		RegisterPageActivity reg = (RegisterPageActivity) open(login);

		// Ten digits fail the phone-format check before any request is sent.
		type(reg, R.id.sjh_edit, "1380000000");
		reg.findViewById(R.id.yz_btn).performClick();
		assertEquals("手机格式不正确", toast());
		type(reg, R.id.sjh_edit, "13800000003");
		reg.findViewById(R.id.yz_btn).performClick();
		waitFor("the code", () -> toast().startsWith("验证码已发送到手机"));
		String code = post("debug/code?mobile=13800000003", null);
		// The countdown shows two digits beginning with 2, i.e. 20 to 29 seconds left.
		waitFor("the countdown", () -> text(reg, R.id.yz_btn).matches("2\\d"));
		reg.findViewById(R.id.yz_btn).performClick();
		Thread.sleep(300);
		// A tap during the countdown must not issue a new code, so the code is still the one read
		// before.
		assertEquals(code, post("debug/code?mobile=13800000003", null));

		reg.findViewById(R.id.szssbtn).performClick();
		LocusPassWordView pad = (LocusPassWordView) reg.findViewById(R.id.mLocusPassWordView);
		draw(pad, "1478");
		draw(pad, "1479");
		// Two different gestures are rejected; a third draw of 1478 then completes the entry.
		assertEquals("两次手势输入不一致!", toast());
		draw(pad, "1478");
		assertEquals("手势录入完成", text(reg, R.id.szssbtn));

		type(reg, R.id.yhm_edit, "wangwu1");
		// Picks a code that cannot match: if the real code is "000000" it types "000001",
		// otherwise "000000".
		type(reg, R.id.zsxm_edit, code.equals("000000") ? "000001" : "000000");
		reg.findViewById(R.id.register_btn).performClick();
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		type(reg, R.id.zsxm_edit, code);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // offline: refused, and the button works again once back online
		reg.findViewById(R.id.register_btn).performClick();
		// With no network the register button shows the "network unusable" string instead of
		// sending.
		waitFor("the network notice", () -> reg.getString(R.string.thenetunused).equals(toast()));
		shadowOf(cm).setActiveNetworkInfo(online);
		// The same button works again once the network is back, so a refused tap must not leave it
		// disabled.
		reg.findViewById(R.id.register_btn).performClick();
		waitFor("the account", () -> shadowOf(reg).peekNextStartedActivity() != null);
		assertTrue(open(reg) instanceof TheBoundSomeActivity);
		// The gesture set during registration is the one the backend now accepts for the new user.
		assertTrue(logIn("wangwu1", "1478") instanceof TheBoundSomeActivity);
	}

	@Test
	public void resetAForgottenGestureThroughTheUnit() throws Exception {
		String id = register(pubKey(), "lisi", "1235", "13800000002");
		bindCar(id, "YD0002", "123456", "13900000002");
		LoginPageActivity login = startFromLauncher();
		login.findViewById(R.id.quick_forgetpassword).performClick();
		ForgetWordPageActivity forget = (ForgetWordPageActivity) open(login);

		// The form needs the bound unit's id and the account's mobile; the code goes to that
		// mobile.
		type(forget, R.id.sbid_edit, "YD0002");
		type(forget, R.id.sjh_edit, "13800000002");
		forget.findViewById(R.id.yz_btn).performClick();
		waitFor("the code", () -> toast().startsWith("验证码已发送到手机"));
		LocusPassWordView pad = (LocusPassWordView) forget.findViewById(R.id.mLocusPassWordView);
		draw(pad, "7895");
		// Drawing the same gesture twice confirms it.
		draw(pad, "7895");
		assertEquals("手势录入成功!", toast());

		// a wrong code: the unit refuses, and the same gesture is confirmed again
		type(forget, R.id.zsxm_edit, "x");
		forget.findViewById(R.id.submit_btn).performClick();
		waitFor("the CZ SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertTrue(unitAnswersLastSms().contains("930"));
		assertEquals("修改密码失败\n验证码错误", toast());
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// After a refusal the pad must take the gesture again before the next submit.
		draw(pad, "7895");
		assertEquals("手势录入成功!", toast());

		type(forget, R.id.zsxm_edit, post("debug/code?mobile=13800000002", null));
		forget.findViewById(R.id.submit_btn).performClick();
		waitFor("the CZ SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		// The reset SMS goes to the SIM of the bound unit, not to the user's phone.
		assertEquals("13900000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(unitAnswersLastSms().contains("wjmm"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改密码成功", ((TextView) done.getWindow().findViewById(R.id.alertBodyID)).getText().toString());

		// The backend is asked directly, so the check does not depend on what the app stored.
		GetPassWordBase check = (GetPassWordBase) run(new BoundCarGetPassword_Request(ctx, false, map("customerId", id, "password", "7895")));
		assertEquals("7895", check.data);
		assertTrue(logIn("lisi", "7895") instanceof HomePageMainActivity);
	}

	/** The app's own classes are instrumented so that their clock is the test's: five minutes pass at once. */
	@Test
	@Config(instrumentedPackages = "com.youdao.control")
	public void comingBackAfterFiveMinutesOrWithAStaleTokenOpensLogin() throws Exception {
		bindCar(register(pubKey(), "zhaoliu", "1235", "13800000004"), "YD0004", "123456", "13900000004");
		ActivityController<HomePageMainActivity> c = home("zhaoliu", "1235");
		// One minute away is not enough to force a new login.
		away(c, 60 * 1000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// Six minutes away is past the limit, so the home screen opens the login screen and
		// finishes.
		away(c, 6 * 60 * 1000);
		assertEquals(LoginPageActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.get().isFinishing());

		// A backend that no longer knows the session answers 5555.
		final Activity home = logIn("zhaoliu", "1235");
		// Port 0 lets the server take any free port; it knows no session, so the home screen's
		// request is answered as stale.
		YdServer other = YdServer.start(0);
		try {
			BaseTask.hostValue_YD = "http://127.0.0.1:" + other.port() + "/";
			// radio_button3 triggers a request carrying the token, and the stale answer closes the
			// screen.
			home.findViewById(R.id.radio_button3).performClick();
			waitFor("the stale token's answer", () -> home.isFinishing());
			assertEquals(LoginPageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		} finally {
			other.stop();
		}
	}

	@Test
	public void logOutFromSettings() throws Exception {
		bindCar(register(pubKey(), "sunqi1", "1235", "13800000005"), "YD0005", "123456", "13900000005");
		Activity home = logIn("sunqi1", "1235");
		// The logged-in flag is set after login and cleared by the settings tab's logout button.
		assertTrue(new LoginHelp(ctx).getLoginSuccessApp());
		home.findViewById(R.id.radio_button0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.submit_btn).performClick();
		assertTrue(open(home) instanceof LoginPageActivity);
		assertTrue(home.isFinishing());
		assertFalse(new LoginHelp(ctx).getLoginSuccessApp());
	}

	// ---- helpers

	/** Launcher to the login screen, kept as a controller to take it through its lifecycle. */
	private ActivityController<LoginPageActivity> loginScreen() {
		// The splash waits before it starts the login screen; later(1500) lets that delay pass so
		// its next started intent exists.
		MainStartActivity splash = Robolectric.setupActivity(MainStartActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		later(1500);
		// setup takes the login screen through create, start and resume with the splash's intent.
		return Robolectric.buildActivity(LoginPageActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
	}

	/** Logs in and returns the home screen as a controller. */
	private ActivityController<HomePageMainActivity> home(String name, String gesture) throws Exception {
		final LoginPageActivity login = loginScreen().get();
		type(login, R.id.mine_name_edit, name);
		draw((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView), gesture);
		waitFor("the login answer", () -> shadowOf(login).peekNextStartedActivity() != null);
		ActivityController<HomePageMainActivity> c = Robolectric.buildActivity(HomePageMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		later(2000); // the car list loads 2 s after the screen shows: answered before the user goes away
		// The single bound car in the list shows the load has finished.
		waitFor("the car list", () -> ((ListView) c.get().findViewById(R.id.changethelistview)).getAdapter().getCount() == 1);
		return c;
	}

	/** The Home key, some time away, and back. */
	private void away(ActivityController<?> c, long ms) {
		// The app's receiver sees the Home key through this broadcast with reason "homekey", which
		// is how it knows the user left.
		ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop();
		// The time away passes between stop and restart, so the resume sees how long the app was
		// gone.
		later(ms);
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour the pad draws the pattern's lines in. */
	private static int lineColour(View pad) {
		// Starts at 0, which is returned when the pad draws no line.
		final int[] colour = {0};
		// A 300x300 ARGB bitmap gives the canvas a real surface; the overridden drawLine records
		// each paint and draws nothing.
		pad.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
				colour[0] = p.getColor();
			}
		});
		return colour[0];
	}
}

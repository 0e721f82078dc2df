import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import cn.evrovia.net.task.TaskCallBack;
import cn.jpush.android.api.JPushInterface;

import com.youdao.control.AppStaticState;
import com.youdao.control.MainStartActivity;
import com.youdao.control.R;
import com.youdao.control.Zc20MinToolsService;
import com.youdao.control.ZcOtherToolsService;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.encryption.Base64;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.encryption.InDes;
import com.youdao.control.request.LoginGetPubKeyRequest;
import com.youdao.control.request.UnGetCodeRequest;
import com.youdao.control.request.UnRegisterRequest;
import com.youdao.control.request.database.GetPubKeyBase;
import com.youdao.control.request.database.RegisterBase;
import com.youdao.control.request.utils.BaseTask;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

/**
 * What the job tests share: the backend stand-in (stubs/server/YdServer.java, default package, hence
 * these tests are package-less) on a free port, the app pointed at it, and a user's hands: drawing the
 * gesture, the unit answering the SMS the app sent, the push arriving.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobTest {
	protected YdServer server;
	protected Context ctx;
	/** The test's screens not destroyed yet, oldest first, and which of them are started and resumed. */
	private final List<Activity> screens = new ArrayList<Activity>();
	private final Set<Activity> started = new HashSet<Activity>(), resumed = new HashSet<Activity>();

	@Before
	public void startServer() throws Exception {
		AppStaticState.reset();
		server = YdServer.start(0);
		BaseTask.hostValue_YD = "http://127.0.0.1:" + server.port() + "/";
		BaseTask.ImageUrl = BaseTask.hostValue_YD + "upload/";
		ctx = RuntimeEnvironment.getApplication();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { screens.add(a); }
			public void onActivityStarted(Activity a) { started.add(a); }
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityPaused(Activity a) { resumed.remove(a); }
			public void onActivityStopped(Activity a) { started.remove(a); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { screens.remove(a); }
		});
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		bindable(ZcOtherToolsService.class);
		bindable(Zc20MinToolsService.class);
	}

	/** Lets bindService reach the real service, as Android would. */
	protected void bindable(Class<? extends Service> c) {
		Service s = Robolectric.setupService(c);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ctx, c), new ComponentName(ctx, c), s.onBind(new Intent(ctx, c)));
	}

	/**
	 * Closes the screens the test left open, as Android would, newest first: their timers and late
	 * answers must not reach the next test, which shares the main looper and the app's static state.
	 */
	@After
	public void stopServer() {
		later(100); // a home screen binds its services 100 ms after it is created
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i);
			a.finish();
			if (resumed.contains(a)) in.callActivityOnPause(a);
			if (started.contains(a)) in.callActivityOnStop(a);
			in.callActivityOnDestroy(a);
		}
		server.stop();
	}

	/** Runs the main looper (and the requests' threads) until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end && !done.getAsBoolean();) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out waiting for " + what, done.getAsBoolean());
	}

	/** Lets the app's delayed work (splash, countdowns) run. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the app from its launcher and returns the login screen it opens. */
	protected LoginPageActivity startFromLauncher() throws Exception {
		final String key = pubKey();
		MainStartActivity splash = Robolectric.setupActivity(MainStartActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		later(1500);
		LoginPageActivity login = (LoginPageActivity) open(splash);
		// a user draws once the loading dialog of the key fetch has gone
		waitFor("the backend's key", () -> loadingGone(login) && key.equals(new LoginHelp(ctx).getPubKey()));
		return login;
	}

	/** Whether the screen's own loading dialog has shown and gone, whatever other screens still open show. */
	protected static boolean loadingGone(Activity screen) {
		return ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> ((ContextWrapper) d.getContext()).getBaseContext() == screen && !d.isShowing());
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static Activity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from.getClass().getSimpleName(), next != null);
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Draws the gesture through the given points (digits 1..9) on the pad as a finger would. */
	protected static void draw(LocusPassWordView pad, String points) {
		if (pad.getWidth() == 0) {
			pad.layout(0, 0, 300, 300);
		}
		float side = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		float left = (pad.getWidth() - 3 * side) / 2, top = (pad.getHeight() - 3 * side) / 2;
		for (int i = 0; i <= points.length(); i++) {
			int p = points.charAt(Math.min(i, points.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.onTouchEvent(MotionEvent.obtain(0, i, action, left + side * (p % 3 + 0.5f), top + side * (p / 3 + 0.5f), 0));
		}
	}

	/** The text of the latest toast (the app's own toasts hold an icon and the text). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return "";
		if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
		ViewGroup v = (ViewGroup) t.getView();
		return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The car unit receives the last SMS the app sent; its answer arrives as a push. Returns the push. */
	protected String unitAnswersLastSms() throws Exception {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertTrue("no SMS sent", sms != null);
		String push = post("unit/sms", "mobile=" + URLEncoder.encode(sms.getDestinationAddress(), "UTF-8")
				+ "&body=" + URLEncoder.encode(sms.getText(), "UTF-8"));
		if (!push.equals("{}")) {
			push(push);
		}
		return push;
	}

	/** A JPush notification arrives, as the push service broadcasts it. */
	protected void push(String json) {
		Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		i.addCategory("com.youdao.control");
		i.setPackage(ctx.getPackageName());
		i.putExtra(JPushInterface.EXTRA_EXTRA, json);
		i.putExtra(JPushInterface.EXTRA_ALERT, "有道控车");
		ctx.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BaseTask.hostValue_YD + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String r = s.hasNext() ? s.next() : "";
		in.close();
		return r;
	}

	// ---- setting up a user the way the app's own requests do it ----

	protected static final String REG = "reg-1", TIME = "2024-05-01 10:00:00";

	protected String pubKey() throws Exception {
		return ((GetPubKeyBase) run(new LoginGetPubKeyRequest(ctx, false, map("controlkey", REG)))).publickey;
	}

	/** Registers a user through the register requests and returns the user's id. */
	protected String register(String pubKey, String name, String pwd, String mobile) throws Exception {
		run(new UnGetCodeRequest(ctx, false, map("mobile", mobile, "flag", "register", "thelast", thelast(""),
				"currentPubKey", pubKey, "controlkey", REG, "theCurrentTime", TIME)));
		return ((RegisterBase) run(registerTask(pubKey, name, pwd, mobile, post("debug/code?mobile=" + mobile, null)))).id;
	}

	/** Binds a car to the user as TheBoundSomeBDActivity's BD SMS does (plate 沪N82928); returns the push. */
	protected String bindCar(String userId, String device, String devicePwd, String sim) throws Exception {
		String head = Base64.encode(InDes.formatOriginalText("BD," + userId + "," + device + "," + devicePwd + "," + TIME + "," + REG + ",").getBytes());
		return post("unit/sms", "mobile=" + sim + "&body=" + URLEncoder.encode(URLEncoder.encode(head, "UTF-8")
				+ ",1,2,34N82928," + sim + ",c,AABBCCDDEEFF,N", "UTF-8"));
	}

	/**
	 * From the launcher: types the name, draws the gesture and returns the screen the login opens;
	 * the home screen once it shows the car's details.
	 */
	protected Activity logIn(String name, String gesture) throws Exception {
		final LoginPageActivity login = startFromLauncher();
		((EditText) login.findViewById(R.id.mine_name_edit)).setText(name);
		shadowOf(login).clearNextStartedActivities();
		draw((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView), gesture);
		waitFor("the login answer", () -> shadowOf(login).peekNextStartedActivity() != null);
		final Activity next = open(login);
		if (next instanceof HomePageMainActivity) {
			waitFor("the car", () -> ((HomePageMainActivity) next).getBodyValue() != null);
		}
		return next;
	}

	protected UnRegisterRequest registerTask(String pubKey, String name, String pwd, String mobile, String code) {
		return new UnRegisterRequest(ctx, false, map("loginName", name, "password", pwd, "mobile", mobile, "verifycode", code,
				"thelast", thelast(""), "currentPubKey", pubKey, "controlkey", REG));
	}

	protected static String thelast(String token) {
		return InDes.formatOriginalText("," + token + ",," + TIME + "," + REG + ",N-1");
	}

	protected static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Runs the task and returns its result once the callback came (done or abort). */
	protected static Object run(BaseTask task) throws Exception {
		final boolean[] called = new boolean[1];
		task.setCallBack(new TaskCallBack() {
			public void onTaskDone(int code, Object data) { called[0] = true; }
			public void onTaskAbort(int code, int err, Object data) { called[0] = true; }
		});
		task.exe();
		waitFor("the request's answer", () -> called[0]);
		assertTrue("no result", task.getResult() != null);
		return task.getResult();
	}
}

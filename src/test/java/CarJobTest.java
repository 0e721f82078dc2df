import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowAlertDialog;

import com.youdao.control.R;
import com.youdao.control.request.BoundCarSq_Request;
import com.youdao.control.request.BoundCar_EditBand_Request;

/** What the tests of adding and managing cars share on top of AppJobTest. Every user's gesture is 1-2-3-5. */
public abstract class CarJobTest extends AppJobTest {
	protected String key;
	/** The home screen fromSettings went through. */
	protected Activity home;

	@Before
	public void fetchKey() throws Exception {
		key = pubKey();
	}

	protected static String mobile(int n) { return String.format("138%08d", n); }

	protected String user(String name, int n) throws Exception { return register(key, name, "1,2,3,5", mobile(n)); }

	/** Binds unit YD100n (password 123456, SIM 139000000nn) to the user; the plate becomes 沪N8000n. Returns the car's id. */
	protected String bind(String userId, int n) throws Exception {
		String carId = new JSONObject(bindCar(userId, "YD" + (1000 + n), "123456", String.format("139%08d", n))).getString("carId");
		plate(userId, carId, String.format("34N8%04d", n));
		return carId;
	}

	/** The owner changes the car's plate (as the plate picker codes it: 34N80001 is 沪N80001) as the edit screen does. */
	protected void plate(String userId, String carId, String plate) throws Exception {
		run(new BoundCar_EditBand_Request(ctx, false, map("carId", carId, "plate", plate, "thelast", thelast(userId),
				"currentPubKey", key, "controlkey", REG)));
	}

	/** The owner authorises the mobile on the car as the SQ screen does; returns the code the server sent to it. */
	protected String authorise(String ownerId, String carId, String mobile, String nick) throws Exception {
		run(new BoundCarSq_Request(ctx, false, map("customerId", ownerId, "carId", carId, "nick", nick, "mobile", mobile,
				"thelast", thelast(ownerId), "currentPubKey", key, "controlkey", REG)));
		return post("debug/code?mobile=" + mobile, null);
	}

	/** From the launcher through the home screen to the settings tab's row and the screen it opens. */
	protected Activity fromSettings(String name, int row) throws Exception {
		home = logIn(name, "1235");
		click(home, R.id.radio_button0);
		shadowOf(home).clearNextStartedActivities();
		click(home, row);
		waitFor("the next screen", () -> shadowOf(home).peekNextStartedActivity() != null);
		return open(home);
	}

	/** The child has finished: it pauses, its result reaches the parent, which comes back to the front. */
	protected static void back(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		in.callActivityOnPause(parent);
		in.callActivityOnResume(parent);
		in.callActivityOnStop(child);
		in.callActivityOnDestroy(child);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the SMS the screen sends once it has the server time; the unit gets it and answers with a push. */
	protected String unitAnswers() throws Exception {
		waitFor("the SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		String push = unitAnswersLastSms();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		return push;
	}

	/** Picks 保时捷 Cayenne in the screen's brand picker (CarBrandFragment over ChinaCity.db: brand row 4, model row 1). */
	protected static void pickPorscheCayenne(Activity a) {
		((ListView) a.findViewById(R.id.carbrand_brand_list)).performItemClick(null, 4, 4);
		((ListView) a.findViewById(R.id.carbrand_model_list)).performItemClick(null, 1, 1);
	}

	/** Confirms the app's own alert dialog (alertdialoglayout). */
	protected static void confirm() {
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitToast(String text) throws InterruptedException {
		waitFor("toast " + text, () -> text.equals(toast()));
	}
}

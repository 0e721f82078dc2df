/*
 * Covers the home screen's remote-control jobs for a user with one bound car, unit YD0001 on SIM.
 * loggedIn must run first, because it sets home and userId, which the helpers read. A command goes
 * out as an SMS caught by Robolectric's SmsManager shadow: tap waits for it, and
 * unitAnswersLastSms plays the unit's answer. unitGets posts a command to the backend as if
 * another phone had sent it, and push delivers the resulting push to the app. The tests reach into
 * private fields such as sp and mlCount through reflection to check sounds or cut waits short.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.youdao.control.MainStartActivity;
import com.youdao.control.OutLineService;
import com.youdao.control.R;
import com.youdao.control.Zc20MinToolsService;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.MyCarGjListActivity;
import com.youdao.control.activity.map.MyBaiduMapDismantleActivity;
import com.youdao.control.activity.map.MyBaiduMapSomeActivity;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.ui.override.paswd.LocusPassWordView;
import com.youdao.control.wxapi.WXEntryActivity;

/** The home screen and remote control over SMS, maps, trips, alarms, sharing. */
public class HomeRemoteJobTest extends AppJobTest {
	/**
	 * The unit's SIM; commands go to it, and the backend's unit endpoints are keyed by it.
	 */
	static final String SIM = "13900000001";
	HomePageMainActivity home;
	String userId;

	/** A registered user with a bound car logs in and the home screen shows the car. */
	HomePageMainActivity loggedIn() throws Exception {
		userId = register(pubKey(), "zhangsan", "1,2,3,5", "13800000001");
		bindCar(userId, "YD0001", "123456", SIM);
		home = (HomePageMainActivity) logIn("zhangsan", "1235");
		// later(200) gives the home screen time to bind its services before the tests tap
		// anything.
		later(200); // the services bind
		return home;
	}

	/** Taps a control; the app asks the server time and sends the command SMS. Returns the SMS text. */
	String tap(int id) throws Exception {
		Object before = last();
		home.findViewById(id).performClick();
		// Compared by identity: each send stores a new params object, so a changed reference means
		// a new SMS. A tap that sends none makes waitFor fail.
		waitFor("the SMS", () -> last() != before);
		return last().getText();
	}

	static ShadowSmsManager.TextSmsParams last() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The unit at SIM gets a command from this user that the app did not send (another phone). */
	String unitGets(String cmd) throws Exception {
		// The command fields are joined with a trailing comma, passed through
		// InDes.formatOriginalText, and Base64-encoded.
		String s = Base64.encode(InDes.formatOriginalText(cmd + "," + userId + ",YD0001," + TIME + "," + REG + ",").getBytes());
		// The encoded text is URL-encoded twice, so one layer still wraps it once the form body
		// has been decoded.
		return post("unit/sms", "mobile=" + SIM + "&body=" + URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8"));
	}

	String text(int id) { return ((TextView) home.findViewById(id)).getText().toString(); }

	boolean played(int raw) throws Exception {
		// Reads the activity's private SoundPool sp, so its shadow can tell which raw resources
		// were played.
		Field f = HomePageMainActivity.class.getDeclaredField("sp");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(home)).wasResourcePlayed(raw);
	}


	@Test
	public void carStatusAndItsRefreshByPush() throws Exception {
		loggedIn();
		assertEquals("沪N82928", text(R.id.titleName));
		assertEquals("电源电量: 12v", text(R.id.thexhvalue));
		assertEquals("25℃", text(R.id.thedlvalue));
		// The temperature text must be drawn in exactly 0xFF008B00 for 25℃.
		assertEquals(0xFF008B00, ((TextView) home.findViewById(R.id.thedlvalue)).getCurrentTextColor());
		assertEquals("电子围栏:关闭", text(R.id.thedzwlvalue));
		assertEquals("zhangsan 关闭发动机", text(R.id.theTopValue));
		assertEquals(View.GONE, home.findViewById(R.id.theWindowsText).getVisibility());
		waitFor("the brand logo", () -> ((ImageView) home.findViewById(R.id.thebrandlogo)).getDrawable() != null);

		// A window opened from another phone: the unit's push refreshes the screen.
		push(unitGets("KC"));
		waitFor("the open window", () -> home.findViewById(R.id.theWindowsText).getVisibility() == View.VISIBLE);
		assertEquals("zhangsan", text(R.id.theWindowsText));
		assertTrue(home.findViewById(R.id.theRightImg).isSelected());
	}

	@Test
	public void engineStartThenStopWithTheGesture() throws Exception {
		loggedIn();
		tap(R.id.theCenImg);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog opened by the tap stays up until the unit's answer arrives.
		assertTrue(unitAnswersLastSms().contains("\"engineStatus\":1"));
		assertFalse(progress.isShowing());
		waitFor("the started engine", () -> text(R.id.theTopValue).equals("zhangsan 启动发动机"));
		assertTrue(home.findViewById(R.id.theCenImg).isSelected());
		assertTrue(played(R.raw.carstart));

		Object before = last();
		// With the engine running, the centre button asks for the gesture before it sends
		// anything.
		home.findViewById(R.id.theCenImg).performClick();
		View pad = home.findViewById(R.id.themmlayout);
		assertEquals(View.VISIBLE, pad.getVisibility());
		draw((LocusPassWordView) home.findViewById(R.id.mLocusPassWordView), "1596");
		assertEquals("密码不正确", text(R.id.thetopva));
		// A wrong gesture sends no SMS, so the last params object is still the same one.
		assertSame(before, last());
		draw((LocusPassWordView) home.findViewById(R.id.mLocusPassWordView), "1235");
		waitFor("the XH SMS", () -> last() != before);
		// A correct gesture hides the pad and sends the stop command.
		assertEquals(View.GONE, pad.getVisibility());
		unitAnswersLastSms();
		waitFor("the stopped engine", () -> text(R.id.theTopValue).equals("zhangsan 关闭发动机"));
	}

	@Test
	public void doorsAndWindowsAndTheRefusedStart() throws Exception {
		loggedIn();
		tap(R.id.theLeftImg);
		unitAnswersLastSms();
		waitFor("the open door", () -> home.findViewById(R.id.theDoorText).getVisibility() == View.VISIBLE);
		assertEquals("zhangsan", text(R.id.theDoorText));
		assertTrue(played(R.raw.door));
		Object before = last();
		home.findViewById(R.id.theCenImg).performClick();
		assertEquals("请先关闭车门", toast());
		// An open door blocks the start inside the app, and no SMS is sent.
		assertSame(before, last());

		tap(R.id.theRightImg);
		unitAnswersLastSms();
		waitFor("the open window", () -> home.findViewById(R.id.theWindowsText).getVisibility() == View.VISIBLE);
		assertTrue(played(R.raw.window));
		tap(R.id.theLeftImg);
		unitAnswersLastSms();
		waitFor("the closed door", () -> !home.findViewById(R.id.theLeftImg).isSelected());

		// Someone opens the door from another phone: the start the app still sends fails at the unit.
		unitGets("KM");
		tap(R.id.theCenImg);
		unitAnswersLastSms();
		assertEquals("操作失败\n车门处于开启状态", toast());
	}

	@Test
	public void locateShowsTheCarOnTheMap() throws Exception {
		loggedIn();
		tap(R.id.theTopImg);
		// The answer to the GPS command makes the home screen open the map screen.
		assertTrue(unitAnswersLastSms().contains("\"controlkey\":\"GPS\""));
		MyBaiduMapSomeActivity map = (MyBaiduMapSomeActivity) open(home);
		assertEquals("YD0001", map.getIntent().getStringExtra("deviceId"));
		TextView address = (TextView) map.findViewById(R.id.theTitleLocName);
		waitFor("the address", () -> address.getVisibility() == View.VISIBLE);
		// The address shown must be the marker's point as formatted by place.
		assertEquals(address.getText().toString(), place(map));

		// Without coordinates (as the older home screens open it) the map asks the server where the car is.
		map = Robolectric.buildActivity(MyBaiduMapSomeActivity.class,
				new Intent(ctx, MyBaiduMapSomeActivity.class).putExtra("deviceId", "YD0001")).setup().get();
		final MyBaiduMapSomeActivity asked = map;
		waitFor("the marker", () -> !markers(asked).isEmpty());
		// The marker's latitude must be within 0.01 of 31.2304.
		assertEquals(31.2304, ((Marker) markers(asked).get(0)).getPosition().latitude, 0.01);
	}

	static List<Overlay> markers(Activity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays();
	}

	/** The one marker's point as the geocoder stand-in names it. */
	static String place(Activity map) {
		// place asserts that the map holds exactly one overlay, so an extra overlay fails the
		// check.
		assertEquals(1, markers(map).size());
		LatLng p = ((Marker) markers(map).get(0)).getPosition();
		// Locale.US keeps the decimal point a dot and gives six decimals for each coordinate.
		return String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude);
	}

	@Test
	public void switchTheCarAndSyncTheLocalBluetoothList() throws Exception {
		loggedIn();
		// A car of this user's that is gone since the last sync is still in the local list.
		LocalBlueAddressDao db = new LocalBlueAddressDao(ctx);
		BlueAddressBase gone = new BlueAddressBase();
		// Id 999 is not among the user's cars on the server, so the sync should remove it.
		gone.id = "999";
		gone.customerid = userId;
		gone.blueaddress = "00:11:22:33:44:55";
		db.insertAlbum(gone);
		// A second car, bound as TheBoundSomeBDActivity's BD SMS does.
		String head = Base64.encode(InDes.formatOriginalText("BD," + userId + ",YD0002,654321," + TIME + "," + REG + ",").getBytes());
		// The head is URL-encoded twice and the trailing fields once, then the whole body once
		// more. The unit's Bluetooth address is given as 112233445566, without separators.
		post("unit/sms", "mobile=13900000002&body=" + URLEncoder.encode(URLEncoder.encode(head, "UTF-8")
				+ ",2,4,34N12345,13900000002,c,112233445566,N", "UTF-8"));

		home.findViewById(R.id.radio_button3).performClick();
		ListView cars = (ListView) home.findViewById(R.id.changethelistview);
		assertEquals(View.VISIBLE, cars.getVisibility());
		// After the second binding, the car list has two rows.
		waitFor("both cars", () -> cars.getAdapter().getCount() == 2);
		// Picking row 1 switches to the second car; its plate code 34N12345 shows as 沪N12345.
		cars.performItemClick(null, 1, 1);
		waitFor("the other car", () -> text(R.id.titleName).equals("沪N12345"));
		assertEquals(View.GONE, cars.getVisibility());
		assertEquals("YD0002", home.getBodyValue().deviceId);

		// The sync leaves just the user's two cars and drops entry 999.
		waitFor("the local list", () -> db.selectList(userId).size() == 2 && db.selectBy("999", userId) == null);
		// The address sent as 112233445566 is stored with colons as 11:22:33:44:55:66.
		assertEquals("11:22:33:44:55:66", db.selectBy(home.getBodyValue().id, userId).blueaddress);
	}

	@Test
	public void dailyTripsByDayWithAddresses() throws Exception {
		loggedIn();
		// A start followed by a stop at the unit makes one trip for today.
		unitGets("QD");
		unitGets("XH");
		home.findViewById(R.id.theBottomImg).performClick();
		MyCarGjListActivity trips = (MyCarGjListActivity) open(home);
		ListView list = (ListView) trips.findViewById(R.id.invitelistview);
		waitFor("today's trip", () -> rows(list) == 1);
		waitFor("the start address", () -> !row(list, R.id.thestartloc_v).isEmpty() && !row(list, R.id.theendloc_v).isEmpty());
		// The address is the point's coordinates with six decimals each, as the map's address
		// lookup gives it.
		assertTrue(row(list, R.id.thestartloc_v).matches("\\d+\\.\\d{6},\\d+\\.\\d{6}"));
		assertEquals("zhangsan", row(list, R.id.theRightPersonal));

		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Tapping the row's count expands every point's address; four lines must appear, none of
		// them "null".
		first.findViewById(R.id.thetest_tjzs_value).performClick();
		waitFor("every point's address", () -> row(list, R.id.thetest_tj_value).split("\n").length == 4
				&& !row(list, R.id.thetest_tj_value).contains("null"));

		String today = ((TextView) trips.findViewById(R.id.thecentext)).getText().toString();
		// seclayout1 steps one day back and seclayout2 one day forward, so two taps bring back the
		// same date text.
		trips.findViewById(R.id.seclayout1).performClick();
		waitFor("yesterday, no trip", () -> rows(list) == 0);
		trips.findViewById(R.id.seclayout2).performClick();
		waitFor("today again", () -> rows(list) == 1);
		assertEquals(today, ((TextView) trips.findViewById(R.id.thecentext)).getText().toString());

		trips.findViewById(R.id.thecentext).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 0 is shown as 01.
		picker.updateDate(2020, 0, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020-01-05", ((TextView) trips.findViewById(R.id.thecentext)).getText().toString());
		waitFor("no trip that day", () -> rows(list) == 0);
	}

	static int rows(ListView list) {
		// The header rows are subtracted so that only trip rows are counted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	static String row(ListView list, int id) {
		// Builds the view for the first row after the headers and reads one of its text fields.
		return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void powerCutAlertOpensWhereAndWhen() throws Exception {
		loggedIn();
		// The backend's power-cut endpoint produces the alarm push for the unit on SIM.
		push(post("unit/powercut", "mobile=" + SIM));
		waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) alert.findViewById(R.id.alertBodyID)).getText().toString().startsWith("车载设备电源被切断"));
		// The alert's submit button opens the map of where the power was cut.
		alert.findViewById(R.id.btn_submit).performClick();
		MyBaiduMapDismantleActivity map = (MyBaiduMapDismantleActivity) open(home);
		TextView title = (TextView) map.findViewById(R.id.theTitleLocName);
		// When the map has no marker the title shows "?" as the place; otherwise it shows the
		// marker's formatted point.
		waitFor("the place", () -> title.getText().toString().contains("地点：" + (markers(map).isEmpty() ? "?" : place(map))));
		assertTrue(title.getText().toString().matches("(?s).*时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void idleEngineProtectionSendsXH() throws Exception {
		Zc20MinToolsService idle = Robolectric.setupService(Zc20MinToolsService.class);
		// The binder of this service instance is registered for the service's intent, so the app's
		// bindService connects to the instance the test controls.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ctx, Zc20MinToolsService.class), new ComponentName(ctx, Zc20MinToolsService.class), idle.onBind(null));
		loggedIn();
		home.findViewById(R.id.radio_button0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View protect = home.findViewById(R.id.therightbhbtn);
		// Idle protection in settings is switched on only if it is not already on, since another
		// tap would switch it off.
		if (!protect.isSelected()) protect.performClick();
		home.findViewById(R.id.radio_button0).performClick();

		tap(R.id.theCenImg);
		unitAnswersLastSms();
		waitFor("the started engine", () -> home.findViewById(R.id.theCenImg).isSelected());
		// Starting the engine hands the current car's id to the idle service.
		assertEquals(home.getBodyValue().id, idle.getCurrentCarId());

		// Twenty minutes pass: the service's count is down to its last second.
		Field count = Zc20MinToolsService.class.getDeclaredField("mlCount");
		count.setAccessible(true);
		// Setting the private count mlCount to 1 leaves one tick before the service acts, instead
		// of a twenty-minute wait.
		count.setInt(idle, 1);
		waitFor("the idle prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) alert.findViewById(R.id.alertBodyID)).getText().toString().contains("超过20分钟"));
		Object before = last();
		// Confirming the idle prompt sends the stop command XH by SMS.
		alert.findViewById(R.id.btn_submit).performClick();
		waitFor("the XH SMS", () -> last() != before);
		assertTrue(unitAnswersLastSms().contains("\"controlkey\":\"XH\""));
	}

	@Test
	public void alarmPushInTheBackgroundPostsANotification() throws Exception {
		loggedIn();
		ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing the home screen after the Home-key broadcast makes the app treat the push as
		// arriving in the background.
		new Instrumentation().callActivityOnPause(home); // the home key: the screen goes to the background
		push(unitGets("KM"));
		Notification n = notified();
		// A door alarm sounds the door raw resource.
		assertEquals("android.resource://com.youdao.control/" + R.raw.door, String.valueOf(n.sound));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomePageMainActivity.class.getName(), open.getComponent().getClassName());
		// The notification reopens the home screen with isTheCurrent "2", and that screen reloads
		// the car with its door open.
		assertEquals("2", open.getStringExtra("isTheCurrent"));
		HomePageMainActivity back = Robolectric.buildActivity(HomePageMainActivity.class, open).setup().get();
		waitFor("the car again", () -> back.getBodyValue() != null && back.getBodyValue().doorStatus == 1);

		push(post("unit/powercut", "mobile=" + SIM));
		// A power cut sounds the warnsoul resource.
		assertEquals("android.resource://com.youdao.control/" + R.raw.warnsoul, String.valueOf(notified().sound));

		// Not logged in (the login screen shows): the notification opens the splash.
		startFromLauncher();
		ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		push(unitGets("KC"));
		n = notified();
		// With the login screen showing, the notification opens the splash instead of the home
		// screen.
		assertEquals(MainStartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Runs the OutLineService the last push started and returns the notification it posts. */
	Notification notified() throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Intent last = started;
		// Drains the queue of started services and keeps the last one, which should be the service
		// the newest push started.
		while (started != null) { last = started; started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); }
		assertEquals(OutLineService.class.getName(), last.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means the count of 1 awaited below can only be this run's notification.
		nm.cancelAll();
		// Runs the service with the intent it was started with, as startId 1 and flags 0.
		Robolectric.buildService(OutLineService.class, last).create().startCommand(0, 1);
		waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void shareToWeChatAndItsAnswer() throws Exception {
		loggedIn();
		home.findViewById(R.id.tilteBtnRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.social_share_wx_session).performClick();
		// Without a package named com.tencent.mm installed, sharing is refused with "未安装微信".
		assertEquals("未安装微信", toast());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(ctx.getPackageManager()).installPackage(wx);
		int sent = StandInWXAPI.getSentRequests().size();
		home.findViewById(R.id.tilteBtnRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.social_share_wx_timeline).performClick();
		// Once the package is installed, the timeline button sends exactly one more request.
		assertEquals(sent + 1, StandInWXAPI.getSentRequests().size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.getSentRequests().get(sent);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		// WeChat answers the app's WXEntryActivity.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		// The response takes the request's transaction, so the entry activity can match it to the
		// share.
		resp.transaction = req.transaction;
		Bundle b = new Bundle();
		resp.toBundle(b);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(ctx, WXEntryActivity.class).putExtras(b)).setup().get();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// WXEntryActivity shows "发送成功" and finishes once it has handled the response.
		assertTrue(entry.isFinishing());
	}
}

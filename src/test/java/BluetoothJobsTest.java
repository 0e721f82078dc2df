/*
 * Plays the car unit's side of the Bluetooth link against the real screens, so that the app's
 * packets and the unit's replies can be checked. unitLinks must run before unitReads or unitSends,
 * because it fills gatt, notify and app from the GATT connection the app opened to ADDR. From then
 * on, every packet the app writes lands in written through a wrapping callback. unitReads rebuilds
 * one command from the packets and empties the list. unitSends pushes the unit's reply straight
 * into the app's callback and drains the main looper, so the screen has reacted by the time the
 * next assertion runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.youdao.control.R;
import com.youdao.control.ZcOtherToolsService;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.TheBlueLoginMainActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

/**
 * Bluetooth control mode on the home screen, the offline Bluetooth login and the settings that go
 * over Bluetooth. The car unit is played through Robolectric's GATT shadow: it accepts the link,
 * reads the packets the app writes and notifies its replies as the unit sends them.
 */
public class BluetoothJobsTest extends AppJobTest {
	/**
	 * Bluetooth address of the bound unit; the app opens its GATT connection to this address once
	 * the local address list is synced.
	 */
	private static final String ADDR = "AA:BB:CC:DD:EE:FF";
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	/**
	 * Notify characteristic of the unit's service; unitSends carries the unit's replies on it.
	 */
	private BluetoothGattCharacteristic notify;
	/** The app's side of the link, and every packet it wrote that the unit has not read yet. */
	private BluetoothGattCallback app;
	/**
	 * Filled by the wrapping callback installed in unitLinks and cleared by unitReads after each
	 * decoded command.
	 */
	private final List<String> written = new ArrayList<String>();
	/**
	 * Id the backend gave the registered user; the commands the app writes carry it as their
	 * second field.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		// Robolectric's shadow adapter is enabled here so that the app finds Bluetooth on and
		// tries to connect.
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The stored gesture "1,2,3,5" is the one every test draws as "1235" on the pad.
		userId = register(pubKey(), "wangwu", "1,2,3,5", "13800000021");
		bindCar(userId, "YD0021", "123456", "13900000021"); // sub-board Bluetooth AABBCCDDEEFF
	}

	@Test
	public void homeScreenControlsTheCarOverBluetooth() throws Exception {
		HomePageMainActivity home = homeAfterSync();
		TextView link = (TextView) home.findViewById(R.id.thelyicon);
		// "未连接" means not connected; the app has only asked for the link, and the unit has not
		// accepted it yet.
		assertEquals("未连接", link.getText().toString());
		unitLinks();
		assertEquals("已连接", link.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.thebleimageshow).getVisibility());

		home.findViewById(R.id.theCenImg).performClick();
		assertTrue(loading().isShowing());
		// The command must be QD, then the user id and unit YD0021, then a timestamp, then a word
		// field, then 0.
		assertTrue(unitReads().matches("QD," + userId + ",YD0021,[-0-9: ]+,\\w+,0"));
		// The reply arrives while the progress dialog is still up; handling it closes the dialog
		// and marks the engine as started.
		unitSends("1,ok,010");
		assertFalse(loading().isShowing());
		assertEquals("发动机已启动", ((TextView) home.findViewById(R.id.theTopValue)).getText().toString());
		assertTrue(home.findViewById(R.id.theCenImg).isSelected());

		home.findViewById(R.id.theRightImg).performClick();
		assertTrue(unitReads().startsWith("KC,"));
		// A "no" reply leaves the window button unselected and shows the failure toast instead.
		unitSends("5,no,010");
		assertEquals("开窗失败", toast());
		assertFalse(home.findViewById(R.id.theRightImg).isSelected());
		home.findViewById(R.id.theLeftImg).performClick();
		assertTrue(unitReads().startsWith("QK,"));
		unitSends("3,ok,110");
		assertTrue(home.findViewById(R.id.theLeftImg).isSelected());

		// no reply: the wait ends after 10 s
		home.findViewById(R.id.theCenImg).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.themmlayout).getVisibility());
		draw((LocusPassWordView) home.findViewById(R.id.mLocusPassWordView), "1235");
		assertTrue(unitReads().startsWith("XH,"));
		long t = System.currentTimeMillis();
		// Real time is used here, not the shadow clock: the loop sleeps 100 ms, drains the main
		// looper, and gives up after 12 s.
		while (loading().isShowing() && System.currentTimeMillis() - t < 12000) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading().isShowing());
		// More than 8 s must have passed, so the dialog has to stay up for most of the 10 s
		// timeout rather than close at once.
		assertTrue(System.currentTimeMillis() - t > 8000);

		// Tapping the link label while connected drops the link and hides the Bluetooth icon.
		link.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未连接", link.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.thebleimageshow).getVisibility());
	}

	@Test
	public void offlineBluetoothLogin() throws Exception {
		TheBlueLoginMainActivity ble = blueLoginAfterSync();
		// A null active network makes the app treat itself as offline, so the login has to go over
		// Bluetooth.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // offline
		ExpandableListView list = (ExpandableListView) ble.findViewById(R.id.listcur);
		// The one group is the stored account whose car the synced local DB holds.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		pickCar(list);
		assertEquals("正在尝试连接...", toast());
		unitLinks();
		assertEquals(View.VISIBLE, ble.findViewById(R.id.thesetlayout).getVisibility());
		draw((LocusPassWordView) ble.findViewById(R.id.mLocusPassWordView), "1235");
		// The login command DL carries the user id, the drawn gesture, the unit id, a timestamp, a
		// word field and 0.
		assertTrue(unitReads().matches("DL," + userId + ",1235,YD0021,[-0-9: ]+,\\w+,0"));
		// The JSON reply is split over two notifications, so the app has to join the pieces before
		// it parses them.
		unitSends("{\"resultCode\":\"0\",\"temp");
		unitSends("erature\":\"30\",\"fence\":\"1\",\"doorStatus\":\"1\",\"engineStatus\":\"0\",\"windowStatus\":\"1\"}");

		HomePageMainActivity home = (HomePageMainActivity) open(ble);
		// The statuses in the reply set the screen: doorStatus 1 selects the left image,
		// engineStatus 0 leaves the centre unselected, and windowStatus 1 selects the right image.
		assertEquals("30℃", ((TextView) home.findViewById(R.id.thedlvalue)).getText().toString());
		assertTrue(home.findViewById(R.id.theLeftImg).isSelected());
		assertFalse(home.findViewById(R.id.theCenImg).isSelected());
		assertTrue(home.findViewById(R.id.theRightImg).isSelected());
		// The link indicator is only checked after the home screen has had 150 ms to pick up the
		// open connection.
		later(150);
		assertEquals("已连接", ((TextView) home.findViewById(R.id.thelyicon)).getText().toString());
		// Offline, the stored token is the user id the Bluetooth login returned.
		assertEquals(userId, new LoginHelp(ctx).getToken());
		home.findViewById(R.id.theCenImg).performClick(); // offline: the device id is the one the login handed over
		assertTrue(unitReads().startsWith("QD," + userId + ",YD0021,"));
	}

	@Test
	public void refusedBluetoothLoginAndDeletingTheStoredAccount() throws Exception {
		TheBlueLoginMainActivity ble = blueLoginAfterSync();
		ExpandableListView list = (ExpandableListView) ble.findViewById(R.id.listcur);
		pickCar(list);
		unitLinks();
		// 1236 is not the user's gesture, so the unit's reply carries resultCode 1.
		draw((LocusPassWordView) ble.findViewById(R.id.mLocusPassWordView), "1236");
		assertTrue(unitReads().startsWith("DL," + userId + ",1236,"));
		unitSends("{\"resultCode\":\"1\"}");
		assertEquals("登陆失败", toast());
		// A refused login starts no activity and leaves the Bluetooth login screen where it is.
		assertTrue(shadowOf(ble).getNextStartedActivity() == null);

		// After the title's right button is tapped, each row offers its delete layout.
		ble.findViewById(R.id.titleNameRight).performClick();
		View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		row.findViewById(R.id.thedeletelayout).performClick();
		// Confirming the dialog removes the account from the list and its car entries from the
		// local DB.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_submit).performClick();
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		LocalBlueAddressDao db = new LocalBlueAddressDao(ctx);
		assertEquals(0, db.selectList(userId).size());
		// The DAO is closed here because this test opened it itself.
		db.destroy();
	}

	@Test
	public void settingsThatGoOverBluetooth() throws Exception {
		HomePageMainActivity home = homeAfterSync();
		// radio_button0 is the settings tab; draining the looper lets the tab switch finish before
		// its buttons are looked up.
		home.findViewById(R.id.radio_button0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View windows = home.findViewById(R.id.therighgcsmhbtn), gsm = home.findViewById(R.id.therighcqbtn);
		windows.performClick();
		// The windows setting works only over Bluetooth, so before the unit links it is refused
		// with a toast.
		assertEquals("蓝牙未连接,操作失败", toast());
		// not linked: the GSM restart goes to the unit by SMS, then waits a minute
		gsm.performClick();
		confirm();
		assertTrue(unitAnswersLastSms().contains("\"controlkey\":\"CQ\""));
		gsm.performClick();
		// A second GSM restart within the minute is refused with a toast, and no command is sent.
		assertEquals("操作过于频繁\n一分钟之后再尝试重启", toast());

		unitLinks();
		windows.performClick();
		confirm();
		// The AG command ends in 1, the value that turns the setting on.
		assertTrue(unitReads().matches("AG," + userId + ",YD0021,.*,1"));
		assertFalse(windows.isSelected());
		unitSends("7,ok");
		// The button is selected, and the setting stored, only once the unit's "7,ok" arrives.
		assertTrue(windows.isSelected());
		assertTrue(new LoginHelp(ctx).getGcSmValue());

		// Moving the stored GSM time 60 s back makes the minute look spent, so the app allows the
		// restart again.
		new LoginHelp(ctx).saveGsmTime(System.currentTimeMillis() / 1000 - 60); // a minute later
		// The SMS record is cleared so that the null check at the end proves the restart did not
		// also go out by SMS.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		gsm.performClick();
		confirm();
		assertTrue(unitReads().startsWith("CQ,"));
		unitSends("A,ok");
		assertEquals("重启成功", toast());
		// With the link up, the restart travels only as the Bluetooth CQ command.
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null);
	}

	/** Logs in; after 2 s the home screen syncs the car list into the local Bluetooth-address DB. */
	private HomePageMainActivity homeAfterSync() throws Exception {
		HomePageMainActivity home = (HomePageMainActivity) logIn("wangwu", "1235");
		later(2100);
		// The sync shows up as the app opening a GATT connection to ADDR, since it connects to the
		// addresses the local DB holds.
		waitFor("the local DB sync", () -> !shadowOf(adapter.getRemoteDevice(ADDR)).getBluetoothGatts().isEmpty());
		return home;
	}

	/** After a session that synced the local DB, the user logs out and opens the Bluetooth login from the avatar. */
	private TheBlueLoginMainActivity blueLoginAfterSync() throws Exception {
		HomePageMainActivity home = homeAfterSync();
		home.findViewById(R.id.radio_button0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.submit_btn).performClick();
		LoginPageActivity login = (LoginPageActivity) open(home);
		login.findViewById(R.id.imageavatar).performClick();
		TheBlueLoginMainActivity ble = (TheBlueLoginMainActivity) open(login);
		// The 20 ms let the Bluetooth login screen load the stored accounts before the caller
		// reads its list.
		later(20);
		return ble;
	}

	/** Opens the account and taps its car. */
	private static void pickCar(ExpandableListView list) {
		// The list is given a size first, because performItemClick on an unlaid-out
		// ExpandableListView cannot work out its rows.
		list.layout(0, 0, 480, 800);
		// Clicking group 0 at flat position 0 expands it, which puts its first child at flat
		// position 1.
		list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
		assertEquals("沪N82928", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
				.findViewById(R.id.thectext)).getText().toString());
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 0);
	}

	private static void confirm() {
		// Clicks the submit button of the newest dialog, so a dialog opened after the confirm
		// dialog would be hit in its place.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_submit).performClick();
	}

	private static Dialog loading() {
		// Returns the newest dialog of any kind; the tests call it just after a tap that opens the
		// progress dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** The unit in range accepts the link the app asked for and offers its service. */
	private void unitLinks() {
		// Uses the first GATT connection the app opened to ADDR.
		gatt = shadowOf(adapter.getRemoteDevice(ADDR)).getBluetoothGatts().get(0);
		BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000fcf0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(new BluetoothGattCharacteristic(ZcOtherToolsService.UUID_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(ZcOtherToolsService.UUID_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		s.addCharacteristic(notify);
		// The service holds a write and a notify characteristic whose UUIDs come from
		// ZcOtherToolsService, so the app's discovery finds the ones it looks for.
		shadowOf(gatt).addDiscoverableService(s);
		shadowOf(gatt).notifyConnection(ADDR);
		// Draining the looper lets the app handle the connection before its callback is taken
		// over.
		shadowOf(Looper.getMainLooper()).idle();
		app = shadowOf(gatt).getGattCallback();
		// The wrapper records each written value and then forwards it; it also forwards connection
		// changes, so disconnecting still reaches the app. Other callbacks are left out: unitSends
		// calls app directly.
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(new String(c.getValue()));
				app.onCharacteristicWrite(g, c, status);
			}

			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				app.onConnectionStateChange(g, status, state);
			}
		});
	}

	/** The unit reads the packets the app writes 150 ms apart, checks each CRC and decodes the command. */
	private String unitReads() {
		StringBuilder msg = new StringBuilder();
		later(10);
		// n starts at 1 and is reset from the first packet's header, so the loop runs once for
		// each packet the app says it sent.
		for (int i = 0, n = 1; i < n; i++) {
			if (i > 0) later(150);
			// Packet i+1 must already be written when its turn comes, since the app writes its
			// packets 150 ms apart.
			assertEquals("packets written by now", i + 1, written.size());
			String p = written.get(i);
			// Packet layout: two hex digits of index, two hex digits of total count, the payload,
			// then four hex digits of CRC. For example, a first packet of two begins with "0002".
			assertEquals(i, Integer.parseInt(p.substring(0, 2), 16));
			n = Integer.parseInt(p.substring(2, 4), 16);
			String part = p.substring(4, p.length() - 4);
			// The CRC is taken over the payload text only; the header digits are not included.
			assertEquals(crc(part), Integer.parseInt(p.substring(p.length() - 4), 16));
			msg.append(part);
		}
		written.clear();
		later(100); // the unit acts before the sender's next turn: a next command must not start a second sender
		// The joined payloads give the encoded command, which YdServer.unBase64Des turns back into
		// a line such as "QD,...".
		return YdServer.unBase64Des(msg.toString());
	}

	private static int crc(String s) {
		// CRC-16 with polynomial 0x1021 and start value 0xFFFF, MSB first; each char is shifted
		// into the high byte. An empty payload returns 0xFFFF, which is written as "FFFF".
		int crc = 0xFFFF;
		for (char c : s.toCharArray()) {
			crc ^= c << 8;
			for (int b = 0; b < 8; b++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
		}
		return crc;
	}

	/** The unit notifies a reply on its characteristic. */
	private void unitSends(String text) {
		byte[] b = text.getBytes();
		notify.setValue(b);
		// Calls the app's callback directly with the three-argument onCharacteristicChanged,
		// bypassing the wrapper installed in unitLinks.
		app.onCharacteristicChanged(gatt, notify, b);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

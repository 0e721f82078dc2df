/*
 * Drives the home screen's settings, help and services tabs, logging in as a user with a bound car
 * or as a guest. Each test checks switches, toasts, lists and dialogs, plus the intents and SMS
 * the screens send. home registers and binds that user once per test and logs in again on every
 * call, so a second call within a test shows what a fresh login loads. texts flattens a view tree
 * into the strings a user would read, and most list and dialog checks compare against it. pinch
 * builds the two-finger gesture for the photo viewer by hand.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.activity.TheBoundSomeDDActivity;
import com.youdao.control.activity.TheBoundSomeDDDetailActivity;
import com.youdao.control.activity.TheBoundSomeDDListActivity;
import com.youdao.control.activity.TheServerWorkActivity;
import com.youdao.control.activity.TheBoundSomeShowImageActivity;
import com.youdao.control.activity.TheBoundSomeWzActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.login.ResetPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.request.BoundCarDDDetail_Request;
import com.youdao.control.request.BoundCarDD_Request;
import com.youdao.control.request.adapter.GetDDDetailAdapter;
import com.youdao.control.request.utils.BaseTask;
import com.youdao.control.ui.override.paswd.LocusPassWordView;
import com.youdao.control.ui.override.photoview.PhotoView;
import com.youdao.control.ui.override.wheelView.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the home screen's tabs: settings, help and services. */
public class TabJobsTest extends AppJobTest {
	/**
	 * JUnit makes a new instance for each test method, so this starts false in every test and
	 * registration happens once per test.
	 */
	private boolean registered;

	/** A user with a bound car logs in; the home screen with the given tab open. */
	protected HomePageMainActivity home(String gesture, int tab) throws Exception {
		if (!registered) {
			// register returns the new user's id, which bindCar uses to bind unit YD0005 with SIM
			// 13900000005.
			bindCar(register(pubKey(), "wangwu", gesture, "13800000005"), "YD0005", "123456", "13900000005");
			registered = true;
		}
		// The gesture is the login password, so after a gesture change the new one must be passed.
		final HomePageMainActivity home = (HomePageMainActivity) logIn("wangwu", gesture);
		home.findViewById(tab).performClick();
		// Gives the tab switch a moment to settle before the caller reads its views.
		later(10);
		return home;
	}

	/** The texts the user sees in the view (visible TextViews, in order). */
	protected static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		// A hidden or gone view adds nothing, and the recursion stops there, so its children are
		// skipped too.
		if (v.getVisibility() != View.VISIBLE) return l;
		if (v instanceof TextView) l.add(((TextView) v).getText().toString());
		// Depth-first in child order: a group holding [title, group[a, b]] yields [title, a, b].
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/** Two fingers on the view's middle, from the given distance apart to the other. */
	protected static void pinch(View v, int from, int to) {
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The two pointers need distinct ids, 0 and 1.
		pp[1].id = 1;
		// Seven events: first finger down, second finger down (pointer index 1 encoded in the
		// action), three moves, second finger up, first finger up.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// d is half the finger gap; the factor clamp(i - 1, 0, 3) / 3 is 0 for i = 0 and 1,
			// then 1/3, 2/3, 1 and stays 1, so from = 180, to = 300 gives 90, 90, 110, 130, 150,
			// 150, 150.
			float d = (from + (to - from) * Math.max(0, Math.min(3, i - 1)) / 3f) / 2;
			MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			pc[0].x = cx - d; pc[0].y = cy; pc[1].x = cx + d; pc[1].y = cy;
			// Only the first and last events carry one pointer; the pointer-up event still reports
			// both fingers.
			int n = i == 0 || i == actions.length - 1 ? 1 : 2;
			// Events are 20 ms apart from time 0, with both fingers on the view's horizontal
			// centre line.
			v.onTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	// ---- settings

	@Test
	public void switchesAreSavedAndSoundReachesTheServer() throws Exception {
		HomePageMainActivity home = home("1235", R.id.radio_button0);
		View sound = home.findViewById(R.id.therightbtnn);
		assertTrue(sound.isSelected());
		// Sound starts selected; one click turns it off while the other three switches are clicked
		// once each.
		sound.performClick();
		home.findViewById(R.id.therightbhbtn).performClick();
		home.findViewById(R.id.therighgzdkmbtn).performClick();
		home.findViewById(R.id.therighgzgyqdbtn).performClick();
		later(100);
		// The switches are read back from LoginHelp, where they were stored.
		LoginHelp lp = new LoginHelp(ctx);
		assertFalse(lp.getSoundValue());
		assertTrue(lp.getBhValue() && lp.getZDKMValue() && lp.getZDQDValue());

		// a new login takes the sound flag from the server; the other switches show what was saved
		home = home("1235", R.id.radio_button0);
		assertFalse(home.findViewById(R.id.therightbtnn).isSelected());
		assertTrue(home.findViewById(R.id.therightbhbtn).isSelected());
		assertTrue(home.findViewById(R.id.therighgzdkmbtn).isSelected());
		assertTrue(home.findViewById(R.id.therighgzgyqdbtn).isSelected());
	}

	@Test
	public void changeTheLoginGesture() throws Exception {
		HomePageMainActivity home = home("1235", R.id.radio_button0);
		home.findViewById(R.id.rely5).performClick();
		ResetPageActivity reset = (ResetPageActivity) open(home);
		LocusPassWordView pad = (LocusPassWordView) reset.findViewById(R.id.mLocusPassWordView);
		// After each refusal the same step is asked again: old gesture after a wrong old one, new
		// after one equal to the old, confirmation after a mismatch.
		draw(pad, "7895");
		assertEquals("旧密码不正确", toast());
		draw(pad, "1235");
		draw(pad, "1235");
		assertEquals("新密码和旧密码相同", toast());
		draw(pad, "7895");
		draw(pad, "7896");
		assertEquals("确认密码输入不正确", toast());
		draw(pad, "7895");
		// The new gesture goes out by SMS to the SIM bound in home.
		waitFor("the XG SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("13900000005", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The text returned for the last SMS must contain czmm.
		assertTrue(unitAnswersLastSms().contains("czmm"));
		assertEquals("重置密码成功", toast());
		assertTrue(reset.isFinishing());

		LoginPageActivity login = startFromLauncher();
		((TextView) login.findViewById(R.id.mine_name_edit)).setText("wangwu");
		draw((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView), "1235");
		// The old gesture is now refused at login, and the call below shows the new one works.
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		home("7895", R.id.radio_button0);
	}

	@Test
	public void guestsAreRefused() throws Exception {
		LoginPageActivity login = startFromLauncher();
		// ykfwbtn enters as a guest.
		login.findViewById(R.id.ykfwbtn).performClick();
		HomePageMainActivity home = (HomePageMainActivity) open(login);
		// settings: bind, authorise, certify, my cars, gesture; services: accident report, order
		for (int[] tab : new int[][] {{R.id.radio_button0, R.id.rely1, R.id.rely2, R.id.rely3, R.id.rely4, R.id.rely5},
				{R.id.radio_button2, R.id.rely1, R.id.rely2}}) {
			home.findViewById(tab[0]).performClick();
			later(10);
			for (int i = 1; i < tab.length; i++) {
				// Toasts are reset before each click, so toast() reads the one this click raised.
				ShadowToast.reset();
				home.findViewById(tab[i]).performClick();
				assertEquals("游客用户无权操作", toast());
			}
		}
		// No entry may have started a screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---- help

	@Test
	public void helpFromTheServerOrTheCacheByVersionAndTheCall() throws Exception {
		HomePageMainActivity home = home("1235", R.id.radio_button1);
		// first stays unchanged for use in the lambda, while list is looked up again later.
		ExpandableListView first = (ExpandableListView) home.findViewById(R.id.listcur), list = first;
		waitFor("the help", () -> first.getExpandableListAdapter().getGroupCount() == 3);
		later(10);
		assertEquals("[警告, 常见问题, 联系客服]", texts(list).toString());
		// Positions count visible rows: 1 expands the second group, then 2, its first question,
		// shows the answer.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		later(10);
		assertEquals("[警告, 常见问题, 如何绑定车辆?, 在\"添加车辆\"中选择绑定车辆,输入设备账号、密码、车载手机号和副板蓝牙地址后提交。, 授权多久有效?, 忘记手势密码怎么办?, 联系客服]",
				texts(list).toString());
		// The tap at position 5 must start a call to the service number.
		list.performItemClick(null, 5, 5);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13000000000", call.getDataString());

		// the same version: the tab opened again reads the cache, with the backend out of reach
		String host = BaseTask.hostValue_YD;
		// Nothing listens on port 1 of the loopback, so any help shown next must come from the
		// cache.
		BaseTask.hostValue_YD = "http://127.0.0.1:1/";
		home.findViewById(R.id.radio_button1).performClick();
		home.findViewById(R.id.radio_button1).performClick();
		later(10);
		// The list view is looked up again after the tab is reopened.
		list = (ExpandableListView) home.findViewById(R.id.listcur);
		list.performItemClick(null, 0, 0);
		later(10);
		// Group 0 from the cache shows its two children.
		assertEquals("[警告, 发动机启动前, 远程启动后, 常见问题, 联系客服]", texts(list).toString());

		// a login that finds another help version fetches it again
		BaseTask.hostValue_YD = host;
		LoginHelp lp = new LoginHelp(ctx);
		// Storing version 0 makes it differ from the server's, so the next login fetches the help
		// again.
		lp.savePubVersion4Help("0");
		home("1235", R.id.radio_button1);
		waitFor("the new help", () -> "1".equals(new LoginHelp(ctx).getPubVersion4Help()));
	}

	// ---- services

	@Test
	public void accidentReportWithAGalleryPhoto() throws Exception {
		HomePageMainActivity home = home("1235", R.id.radio_button2);
		home.findViewById(R.id.rely1).performClick();
		TheBoundSomeWzActivity wz = (TheBoundSomeWzActivity) open(home);
		// The phone field is prefilled with the user's registered mobile.
		assertEquals("13800000005", ((TextView) wz.findViewById(R.id.sjh_edit)).getText().toString());
		wz.findViewById(R.id.submit_btn).performClick();
		assertEquals("证件照片不能为空", toast());

		wz.findViewById(R.id.theimageleft).performClick();
		wz.findViewById(R.id.from_gallery).performClick();
		// The gallery choice starts an ACTION_GET_CONTENT for a result, which the test answers
		// itself.
		Intent pick = shadowOf(wz).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 40x30 red PNG is written so the activity has a decodable file behind the returned
		// URI.
		File photo = new File(ctx.getCacheDir(), "accident.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(wz).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		wz.findViewById(R.id.submit_btn).performClick();
		// thealertlayout becoming visible marks the saved report.
		waitFor("the report saved", () -> wz.findViewById(R.id.thealertlayout).getVisibility() == View.VISIBLE);

		wz.findViewById(R.id.theimageright).performClick();
		TheBoundSomeShowImageActivity show = (TheBoundSomeShowImageActivity) open(wz);
		PhotoView pv = (PhotoView) show.findViewById(R.id.imageView);
		assertNotNull(pv.getDrawable());
		// The finger gap grows by 300 / 180, about 1.67, and the check asks only for a scale above
		// 1.2.
		pinch(pv, 180, 300);
		assertTrue(pv.getScale() > 1.2f);
	}

	@Test
	public void orderFromAddACarThenMyOrdersPagedAndTheDetail() throws Exception {
		String key = pubKey(), id = register(key, "zhaoliu", "1235", "13800000006");
		// Thirty orders are placed up front, so with the one made in the UI there are 31, one more
		// than a page.
		for (int i = 0; i < 30; i++) {
			run(new BoundCarDD_Request(ctx, false, map("mgOrderDetaile", "1*1*380*0*1", "customerid", id, "receiver", "赵六",
					"receiverPhone", "13800000006", "receiverAddress", "上海", "currentPubKey", key, "thelast", thelast(id), "controlkey", REG)));
		}
		// This user has no bound car, so login lands on the add-car screen rather than home.
		TheBoundSomeActivity add = (TheBoundSomeActivity) logIn("zhaoliu", "1235");
		add.findViewById(R.id.rely3).performClick();
		TheServerWorkActivity work = (TheServerWorkActivity) open(add);
		work.findViewById(R.id.rely2).performClick();
		TheBoundSomeDDActivity dd = (TheBoundSomeDDActivity) open(work);
		later(10);
		dd.findViewById(R.id.layout1).performClick();
		((ListView) dd.findViewById(R.id.carbrand_brand_list)).performItemClick(null, 3, 3);
		((ListView) dd.findViewById(R.id.carbrand_model_list)).performItemClick(null, 0, 0);
		// The brand at list position 3 with its first model costs 420 each.
		assertEquals("宝马-3系 420元", ((TextView) dd.findViewById(R.id.ppcx_text_value)).getText() + " " + ((TextView) dd.findViewById(R.id.dj_text_value)).getText());
		dd.findViewById(R.id.layout2).performClick();
		WheelView wheel = (WheelView) dd.findViewById(R.id.selectewheelView1);
		// measure(0, 0) gives the wheel a height before any layout, to size the drag by.
		wheel.measure(0, 0);
		// An upward drag of a fifth of the wheel's height and a release in place, a second between
		// events, must leave 自动 chosen.
		float[] ys = {300, 300 - wheel.getMeasuredHeight() / 5, 300 - wheel.getMeasuredHeight() / 5};
		for (int i = 0; i < ys.length; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, i * 1000L, i == 0 ? MotionEvent.ACTION_DOWN : i == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		}
		later(1000);
		dd.findViewById(R.id.bottom_t_right_id).performClick();
		assertEquals("自动", ((TextView) dd.findViewById(R.id.ybsx_text_value)).getText().toString());
		((TextView) dd.findViewById(R.id.sl_text_value)).setText("2");
		((TextView) dd.findViewById(R.id.lxr_text_value)).setText("赵六");
		((TextView) dd.findViewById(R.id.lxdh_text_value)).setText("1380000000");
		((TextView) dd.findViewById(R.id.shdz_text_value)).setText("上海市人民路1号");
		dd.findViewById(R.id.submit_btn).performClick();
		// 1380000000 has only ten digits, so the phone check refuses it.
		assertEquals("手机格式不正确", toast());
		((TextView) dd.findViewById(R.id.lxdh_text_value)).setText("13800000006");
		dd.findViewById(R.id.submit_btn).performClick();
		// The success dialog is the latest one holding btn_cancle.
		waitFor("the order", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle) != null);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals("[下单成功!, 我知道了]", texts(ok.getWindow().getDecorView()).toString());
		ok.findViewById(R.id.btn_cancle).performClick();

		// my orders: the newest first, 30 a page, the next page when the last row shows
		TheBoundSomeDDListActivity list = (TheBoundSomeDDListActivity) open(dd);
		ListView rows = (ListView) list.findViewById(R.id.invitelistview);
		waitFor("my orders", () -> rows.getAdapter().getCount() == 30);
		later(10);
		String newest = texts(rows.getChildAt(0)).toString();
		// The newest order is the one made in the UI: 2 at 420 gives 840.
		assertTrue(newest, newest.contains("总价：840元"));
		rows.setSelection(29);
		// Selecting row 29 brings in the 31st order.
		waitFor("the next page", () -> rows.getAdapter().getCount() == 31);
		rows.setSelection(0);
		later(10);
		// The row's view is passed, so the click carries the view shown at position 0.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TheBoundSomeDDDetailActivity detail = (TheBoundSomeDDDetailActivity) open(list);
		ListView lines = (ListView) detail.findViewById(R.id.invitelistview);
		waitFor("the detail", () -> lines.getAdapter().getCount() == 2);
		later(10);
		String shown = texts(lines).toString();
		assertTrue(shown, shown.startsWith("[车辆品牌：宝马, 数量：2, 单价：420元") && shown.contains("总价：840元"));
		// the gearbox index and the model reached the server with the order
		String orderId = newest.substring(newest.indexOf("订单号：") + 4, newest.indexOf(','));
		GetDDDetailAdapter held = (GetDDDetailAdapter) run(new BoundCarDDDetail_Request(ctx, false, map("id", orderId, "customerId", id,
				"currentPubKey", key, "thelast", thelast(id), "controlkey", REG)));
		// cartype 1 is the index of 自动 as picked on the wheel.
		assertEquals(1, held.albumList.get(0).cartype);
		assertEquals("3系", held.albumList.get(0).model);
	}
}

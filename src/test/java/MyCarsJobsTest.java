/*
 * Drives the car-management screens end to end. Each test sets up a user with bound cars and opens
 * the car list from the settings tab, then taps a row into the details screen and from there a
 * sub-screen, checking toasts, field texts and some backend replies. myCars, list, rows and
 * details chain in that order. list returns only once the list view holds real rows, so callers
 * can index rows at once. Steps that need the car unit to reply call unitAnswers after the submit,
 * and each edit test returns to the details screen through back before checking its refreshed
 * fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.youdao.control.R;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.request.BoundCarRz_Request;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.BindCarHistroyItemBase;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

/** Jobs: my cars, a car's details, and managing it (plate, brand, unit password and SIM, one-key start, unbind, history). */
public class MyCarsJobsTest extends CarJobTest {
	/**
	 * Id of the user myCars creates, set on each myCars call; listPagesAndRefreshes later renames
	 * a car as this user.
	 */
	private String zhao;

	/** zhao's cars (units 1..n) and his list, from the settings tab. */
	private Activity myCars(int n) throws Exception {
		zhao = user("zhao", 1);
		// Units are numbered from 1, so n = 31 binds units 1 through 31.
		for (int i = 1; i <= n; i++) bind(zhao, i);
		// R.id.rely4 is the settings-tab entry that opens this list.
		return list(fromSettings("zhao", R.id.rely4));
	}

	private static Activity list(Activity list) throws InterruptedException {
		// Waiting on loaded rather than on the adapter count alone keeps the placeholder header
		// from passing as data.
		waitFor("the list", () -> loaded(rows(list)));
		return list;
	}

	/**
	 * historyByDate reads the same id directly on the history screen.
	 */
	private static ListView rows(Activity list) { return (ListView) list.findViewById(R.id.invitelistview); }

	/** Rows shown in place of the "暂无数据" header. */
	private static boolean loaded(ListView lv) { return lv.getHeaderViewsCount() == 0 && lv.getAdapter().getCount() > 0; }

	/** Taps the car's row in the list and returns its details screen, loaded. */
	private static Activity details(Activity list, int row) throws Exception {
		// The row index is passed as both position and id, with no view, so only the list's
		// item-click handling sees the tap.
		rows(list).performItemClick(null, row, row);
		Activity jb = open(list);
		// A non-empty plate field marks that the details screen has been filled.
		waitFor("the car's details", () -> text(jb, R.id.cp_text_value).length() > 0);
		return jb;
	}

	private static void pull(PullToRefresh p) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 60, 900, 900};
		for (int i = 0; i < ys.length; i++) {
			// For i = 0 the action is DOWN, for the last (i = 3) UP, and MOVE in between; all
			// share downTime t, with event times t to t+3 at x = 100.
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i, a, 100, ys[i], 0));
		}
	}

	@Test
	public void listPagesAndRefreshes() throws Exception {
		// Thirty-one cars is one more than the first page, so the list starts with 30 rows and the
		// 31st comes only with the next page.
		Activity list = myCars(31);
		ListView lv = rows(list);
		assertEquals(30, lv.getAdapter().getCount());
		// Selecting index 29, the last loaded row, is what brings in the second page.
		lv.setSelection(29);
		waitFor("the second page", () -> lv.getAdapter().getCount() == 31);
		// Renames the first car on the server without the list knowing, so only a refresh can show
		// the new plate.
		plate(zhao, ((BindCarItemBase) lv.getAdapter().getItem(0)).id, "34N90001");
		lv.setSelection(0);
		// Idling the main looper applies the selection of row 0 before the drag starts.
		shadowOf(Looper.getMainLooper()).idle();
		pull((PullToRefresh) list.findViewById(R.id.pullDownView));
		waitFor("the refreshed list", () -> ((BindCarItemBase) lv.getAdapter().getItem(0)).platename.equals("沪N90001"));
	}

	@Test
	public void authorisedUserSeesDetailsReadOnly() throws Exception {
		// A fresh owner and car as locals; this test does not go through myCars.
		String zhao = user("zhao", 1), car = bind(zhao, 1);
		// authorise returns the code the invitee redeems; mobile(2) and user("qian", 2) share the
		// index 2.
		String code = authorise(zhao, car, mobile(2), "小钱");
		String qian = user("qian", 2);
		// qian redeems the code as rdNum together with the unit's device id, which makes the car
		// appear in his own list.
		run(new BoundCarRz_Request(ctx, false, map("deviceId", "YD1001", "rdNum", code, "customerid", qian, "bluetoothAddress", "",
				"thelast", thelast(qian), "currentPubKey", key, "controlkey", REG)));
		Activity jb = details(list(fromSettings("qian", R.id.rely4)), 0);
		assertEquals("沪N80001", text(jb, R.id.cp_text_value));
		assertEquals("奥迪A6L", text(jb, R.id.ppcx_text_value));
		assertEquals("YD1001", text(jb, R.id.sbzhrz_text_value));
		// The unit password and SIM entries that changeUnitPassword and changeUnitSim open, the
		// history entry, layoutx7 and the unbind button are all hidden.
		for (int id : new int[] {R.id.layoutx5, R.id.layoutx5_, R.id.layoutx6, R.id.layoutx7, R.id.submit_btn}) {
			assertEquals(View.GONE, jb.findViewById(id).getVisibility());
		}
		click(jb, R.id.layout1);
		click(jb, R.id.layout2);
		// Plate and brand rows stay visible, but tapping them starts no screen.
		assertNull(shadowOf(jb).getNextStartedActivity());
		// nor can qian authorise others: he owns no car
		click(home, R.id.rely2);
		waitToast("您还没有绑定车辆,不能授权");
	}

	@Test
	public void editPlate() throws Exception {
		Activity jb = details(myCars(1), 0);
		click(jb, R.id.layout1);
		Activity edit = open(jb);
		// The prefix is split over two text views; the editable field holds only the digits.
		assertEquals("沪N", text(edit, R.id.thetextvvv) + text(edit, R.id.thetextvv1));
		assertEquals("80001", text(edit, R.id.some_text_value));
		// Four digits fail a check that toasts at once, so toast() is read directly; the accepted
		// edit instead waits with waitToast.
		type(edit, R.id.some_text_value, "8000");
		click(edit, R.id.submit_btn);
		assertEquals("请正确输入车牌号", toast());
		type(edit, R.id.some_text_value, "90001");
		click(edit, R.id.submit_btn);
		waitToast("修改成功");
		back(jb, edit);
		waitFor("the new plate", () -> text(jb, R.id.cp_text_value).equals("沪N90001"));
	}

	@Test
	public void editBrandAndModel() throws Exception {
		Activity jb = details(myCars(1), 0);
		click(jb, R.id.layout2);
		Activity edit = open(jb);
		assertEquals("奥迪A6L", text(edit, R.id.some_text_value2));
		click(edit, R.id.submit_btn);
		// Submitting the unchanged brand text only prompts to choose a brand.
		assertEquals("请选择品牌", toast());
		click(edit, R.id.layoutx4);
		pickPorscheCayenne(edit);
		assertEquals("保时捷-Cayenne", text(edit, R.id.some_text_value2));
		click(edit, R.id.submit_btn);
		waitToast("修改成功");
		back(jb, edit);
		// The edit screen joins brand and model with a hyphen, while the details screen shows them
		// without one.
		waitFor("the new brand", () -> text(jb, R.id.ppcx_text_value).equals("保时捷Cayenne"));
	}

	@Test
	public void changeUnitPassword() throws Exception {
		Activity jb = details(myCars(1), 0);
		click(jb, R.id.layoutx5);
		Activity pwd = open(jb);
		LocusPassWordView pad = (LocusPassWordView) pwd.findViewById(R.id.mLocusPassWordView);
		// A wrong gesture leaves the pad shown and puts an error text above it.
		draw(pad, "1236");
		assertEquals("密码不正确", text(pwd, R.id.thetopva));
		draw(pad, "1235");
		// The right gesture hides the pad layout and leaves the password form.
		assertEquals(View.GONE, pwd.findViewById(R.id.themmlayout).getVisibility());
		type(pwd, R.id.ysb_text_value, "111111");
		click(pwd, R.id.submit_btn);
		// The expected toast ends in a space, and the comparison is exact.
		assertEquals("旧密码不正确 ", toast());
		type(pwd, R.id.ysb_text_value, "123456");
		type(pwd, R.id.xsb_text_value, "654321");
		type(pwd, R.id.xsbmm_text_value, "654320");
		click(pwd, R.id.submit_btn);
		assertEquals("两次密码输入不一致", toast());
		type(pwd, R.id.xsbmm_text_value, "654321");
		click(pwd, R.id.submit_btn);
		// The change is confirmed only after the unit replies, so the success toast is read after
		// unitAnswers.
		unitAnswers();
		assertEquals("修改成功", toast());
		back(jb, pwd);
		// Checks the new password against the backend directly; an rc of 0 in the reply is what
		// counts as a match.
		assertTrue(post("phone/mg/api/yc/updatepwdcs", "deviceId=YD1001&devicePwd=654321").contains("\"rc\":\"0\""));
	}

	@Test
	public void changeUnitSim() throws Exception {
		Activity jb = details(myCars(1), 0);
		click(jb, R.id.layoutx5_);
		Activity sim = open(jb);
		type(sim, R.id.ysb_text_value, "13900000001");
		click(sim, R.id.submit_btn);
		// With only the unchanged number typed, the unchanged-number check fires before the device
		// password is looked at.
		assertEquals("手机号没有改变", toast());
		type(sim, R.id.ysb_text_value, "13912345678");
		type(sim, R.id.xsb_text_value, "111111");
		click(sim, R.id.submit_btn);
		assertEquals("设备密码不正确", toast());
		type(sim, R.id.xsb_text_value, "123456");
		click(sim, R.id.submit_btn);
		unitAnswers();
		assertEquals("修改成功", toast());
		back(jb, sim);
		waitFor("the new SIM", () -> text(jb, R.id.sbzh_text_value).equals("13912345678"));
	}

	@Test
	public void oneKeyStartOnAndOff() throws Exception {
		Activity jb = details(myCars(1), 0);
		View button = jb.findViewById(R.id.therighbtnyj);
		assertTrue(!button.isSelected());
		click(jb, R.id.therighbtnyj);
		// Switching on asks for confirmation, switching off does not, so only the first click is
		// followed by confirm.
		confirm();
		unitAnswers();
		// The button's selected state follows the unit's reply, so it is awaited rather than
		// asserted.
		waitFor("one-key start on", button::isSelected);
		click(jb, R.id.therighbtnyj);
		unitAnswers();
		waitFor("one-key start off", () -> !button.isSelected());
	}

	@Test
	public void unbindRepicksTheCurrentCarThenAddsOne() throws Exception {
		Activity list = myCars(2);
		// The home title shows the current car, here the plate of unit 1.
		assertEquals("沪N80001", text(home, R.id.titleName));
		unbind(list, 0);
		waitFor("the list without the car", () -> rows(list).getAdapter().getCount() == 1);
		click(list, R.id.titleBtnLeft);
		back(home, list);
		// Unbinding the current car makes home pick the remaining one.
		waitFor("the other car at home", () -> text(home, R.id.titleName).equals("沪N80002"));
		click(home, R.id.radio_button0);
		click(home, R.id.rely4);
		// Reopening from settings gives a fresh list activity, loaded before use.
		Activity list2 = list(open(home));
		unbind(list2, 0);
		// With no car left the list starts another screen instead of staying empty; that screen is
		// the add-car screen and home finishes.
		waitFor("no car left", () -> shadowOf(list2).peekNextStartedActivity() != null);
		assertTrue(open(list2) instanceof TheBoundSomeActivity);
		assertTrue(home.isFinishing());
	}

	/** Unbinds the car of the row from its details screen; the unit answers and the list reloads. */
	private void unbind(Activity list, int row) throws Exception {
		Activity jb = details(list, row);
		click(jb, R.id.submit_btn);
		confirm();
		unitAnswers();
		back(list, jb);
		// Gives the list a second to reload after the details screen closes.
		later(1000);
	}

	@Test
	public void historyByDate() throws Exception {
		Activity jb = details(myCars(1), 0);
		click(jb, R.id.layoutx6);
		Activity history = open(jb);
		ListView lv = (ListView) history.findViewById(R.id.invitelistview);
		waitFor("the messages", () -> loaded(lv));
		assertEquals("修改车辆信息", ((BindCarHistroyItemBase) lv.getAdapter().getItem(0)).content);
		// The title's right button reveals the date field thetextv.
		click(history, R.id.titleBtnRight);
		assertEquals(View.VISIBLE, history.findViewById(R.id.thetextv).getVisibility());
		click(history, R.id.thetextv);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Yesterday is chosen; the cars were bound during this test, so that day is expected to
		// have no messages.
		c.add(Calendar.DATE, -1);
		// Calendar.MONTH is zero-based, the same as DatePickerDialog's month argument.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A count of 1 with one header means only the placeholder header remains.
		waitFor("no messages that day", () -> lv.getAdapter().getCount() == 1 && lv.getHeaderViewsCount() == 1);
		// %tF gives yyyy-MM-dd, the form the date field must show.
		assertEquals(String.format("%tF", c), text(history, R.id.thetextv));
	}
}

/*
 * Robolectric job tests that walk the add-car flows through the app's real screens against the
 * backend that AppJobTest starts. They cover the chooser shown after login, binding a car as owner
 * with its plate, brand, unit and phone checks, and certifying with an authorisation code from the
 * chooser or from settings. Each step types or clicks on views, runs the main looper, and then
 * checks a toast, a screen's text, or a backend request's result. After a submit that involves the
 * unit, unitAnswers is called before the outcome is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import com.youdao.control.R;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.activity.TheServerWorkActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.request.CarMess_Request;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.ui.override.wheelView.WheelView;

/** Jobs: choose how to add a car, bind one as its owner, certify as an authorised user. */
public class AddCarJobsTest extends CarJobTest {

	@Test
	public void chooseHowToAddACar() throws Exception {
		user("wangwu", 11);
		// A user without a car lands on the chooser rather than the home screen, as the next line
		// asserts.
		Activity chooser = logIn("wangwu", "1235");
		assertTrue(chooser instanceof TheBoundSomeActivity);
		click(chooser, R.id.rely3);
		assertTrue(open(chooser) instanceof TheServerWorkActivity);
		// The chooser stays open under the service screen, so the back button on its title bar can
		// still be clicked afterwards.
		assertTrue(!chooser.isFinishing());
		click(chooser, R.id.titleBtnLeft);
		assertTrue(open(chooser) instanceof LoginPageActivity);
	}

	@Test
	public void bindAsOwner() throws Exception {
		// zhao binds first, so the unit YD1001 is already taken when wangwu tries it below.
		bind(user("zhao", 1), 1);
		String wangwu = user("wangwu", 11);
		Activity chooser = logIn("wangwu", "1235");
		click(chooser, R.id.rely1);
		Activity bd = open(chooser);
		click(bd, R.id.theclickplatelayout);
		((WheelView) bd.findViewById(R.id.selectewheelView1)).setCurrentItem(8);
		((WheelView) bd.findViewById(R.id.selectewheelView2)).setCurrentItem(13);
		// Confirms the two wheel picks; positions 8 and 13 give the prefix that the next line
		// asserts.
		click(bd, R.id.bottom_t_right_id);
		assertEquals("沪N", text(bd, R.id.thetextvvv) + text(bd, R.id.thetextvv1));
		type(bd, R.id.cp_text_value, "8292");
		// A four-digit number fails the plate check; five digits get past it to the brand check,
		// so the checks run plate, then brand, then phone.
		click(bd, R.id.submit_btn);
		assertEquals("请正确输入车牌号", toast());
		type(bd, R.id.cp_text_value, "82928");
		click(bd, R.id.submit_btn);
		assertEquals("请选择品牌", toast());
		click(bd, R.id.layout2);
		pickPorscheCayenne(bd);
		assertEquals("保时捷-Cayenne", text(bd, R.id.ppcx_text_value));
		assertEquals(View.GONE, bd.findViewById(R.id.pp_layout).getVisibility());
		type(bd, R.id.sbzh_text_value, "YD1001");
		type(bd, R.id.sbmm_text_value, "123456");
		// Ten digits fail the phone check; the eleven-digit number below passes.
		type(bd, R.id.czhm_text_value, "1390000001");
		click(bd, R.id.submit_btn);
		assertEquals("车载手机号不正确", toast());
		type(bd, R.id.czhm_text_value, "13900000011");
		type(bd, R.id.fblydz_text_value, "AA:BB:CC:DD:EE:01");
		click(bd, R.id.submit_btn);
		// the unit YD1001 is zhao's car
		unitAnswers();
		assertEquals("绑定失败\n设备id重复", toast());
		type(bd, R.id.sbzh_text_value, "YD1011");
		click(bd, R.id.submit_btn);
		unitAnswers();
		// A successful bind makes the bind screen start the home screen, whose title joins the
		// prefix and the number.
		Activity home = open(bd);
		waitFor("the new car on the home screen", () -> text(home, R.id.titleName).equals("沪N82928"));
		// what the unit and the server now hold for the car the app keeps as current
		MyCar_DetailBase car = (MyCar_DetailBase) run(new CarMess_Request(ctx, false, map("carId", new LoginHelp(ctx).getCarId(),
				"thelast", thelast(wangwu), "currentPubKey", key, "controlkey", REG)));
		// The brand and model are joined without a space, so "保时捷" plus "Cayenne" reads
		// "保时捷Cayenne".
		assertEquals("保时捷Cayenne 13900000011 AA:BB:CC:DD:EE:01", car.brandname + car.modelname + " " + car.mobileD + " " + car.bluetoothAddress);
	}

	@Test
	public void certifyAsAuthorisedUser() throws Exception {
		String zhao = user("zhao", 1);
		// zhao binds car 1 and authorises mobile(2); the returned code is what qian must type.
		String code = authorise(zhao, bind(zhao, 1), mobile(2), "小钱");
		user("qian", 2);
		Activity chooser = logIn("qian", "1235");
		click(chooser, R.id.rely2);
		Activity rz = open(chooser);
		type(rz, R.id.sbbm_text_value, "YD1001");
		// Picks a code that surely differs from the real one: "000001" when the real code is
		// "000000", otherwise "000000".
		type(rz, R.id.yzm_text_value, code.equals("000000") ? "000001" : "000000");
		click(rz, R.id.submit_btn);
		// The wrong-code toast comes after the backend answers, so the test waits for it instead
		// of reading it at once.
		waitToast("验证码错误");
		type(rz, R.id.yzm_text_value, code);
		click(rz, R.id.submit_btn);
		unitAnswers();
		Activity home = open(rz);
		waitFor("the car on the home screen", () -> text(home, R.id.titleName).equals("沪N80001"));
	}

	@Test
	public void certifyFromSettingsShowsTheCard() throws Exception {
		String zhao = user("zhao", 1);
		String code = authorise(zhao, bind(zhao, 1), mobile(2), "小钱");
		bind(user("qian", 2), 2);
		Activity rz = fromSettings("qian", R.id.rely3);
		// Before certifying, the home screen shows qian's own bound car.
		assertEquals("沪N80002", text(home, R.id.titleName));
		type(rz, R.id.sbbm_text_value, "YD1001");
		type(rz, R.id.yzm_text_value, code);
		click(rz, R.id.submit_btn);
		unitAnswers();
		// On success the certify screen turns into a card with the certified car's plate, model
		// and unit.
		waitFor("the success card", () -> text(rz, R.id.cp_text_value).equals("沪N80001"));
		assertEquals("认证成功", toast());
		assertEquals("奥迪A6L", text(rz, R.id.ppcx_text_value));
		assertEquals("YD1001", text(rz, R.id.sbzh_text_value));
		click(rz, R.id.submit_btn);
		back(home, rz);
		// the home screen comes back with the certified car
		waitFor("zhao's car at home", () -> text(home, R.id.titleName).equals("沪N80001"));
		// After coming back, the first tab is not marked selected, so the click below has to
		// select it.
		assertTrue(!home.findViewById(R.id.radio_button0).isSelected());

		// a car one is authorised for cannot be bound as one's own
		click(home, R.id.radio_button0);
		click(home, R.id.rely1);
		Activity bd = open(home);
		// The bind screen first loads qian's cars; the test types only after its loading dialog
		// has gone.
		waitFor("qian's cars", () -> loadingGone(bd));
		type(bd, R.id.cp_text_value, "82928");
		click(bd, R.id.layout2);
		pickPorscheCayenne(bd);
		type(bd, R.id.sbzh_text_value, "YD1001");
		click(bd, R.id.submit_btn);
		assertEquals("已经认证过车辆,不能绑定", toast());
	}
}

/*
 * Calls the app's request classes directly through run and checks their parsed results, with no
 * screen involved. pubKey is fetched before each test and sent with every request as
 * currentPubKey, together with a thelast value built for the user. One test registers, logs in,
 * binds a car and lists it; the other checks refusals for a wrong code, a wrong gesture and a
 * stale token.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.UnGetCodeRequest;
import com.youdao.control.request.UnLoginRequest;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.LoginBase;

import org.junit.Before;
import org.junit.Test;

/**
 * The app's own request classes against the backend stand-in (stubs/server/YdServer.java, default
 * package, hence this test is package-less too), started in-process on a free port.
 */
public class ServerRoundTripTest extends AppJobTest {
	private String pubKey;

	@Before
	public void setUp() throws Exception {
		pubKey = pubKey();
	}

	@Test
	public void registerLogInAndBindACar() throws Exception {
		assertTrue(pubKey.length() > 100);
		String id = register(pubKey, "zhangsan", "1,2,3,5", "13800000001");
		LoginBase login = (LoginBase) run(login("zhangsan", "1,2,3,5"));
		assertEquals(id, login.id);
		// Before any car is bound the login reports an empty bindstatus.
		assertEquals("", login.bindstatus);

		// BD as TheBoundSomeBDActivity sends it to the unit's SIM; the unit pushes bdcl and the car.
		String push = bindCar(id, "YD0001", "123456", "13900000001");
		assertTrue(push, push.contains("\"controlkey\":\"bdcl\""));

		BindCarListAdapter cars = (BindCarListAdapter) run(new BindCarListRequest(ctx, false,
				map("customerId", id, "offset", "0", "thelast", thelast(id), "currentPubKey", pubKey, "controlkey", REG)));
		assertEquals(1, cars.albumList.size());
		assertEquals("沪N82928", cars.albumList.get(0).platename);
		// Logging in with the gesture written as 1235 returns the bound car's id as carId.
		assertEquals(cars.albumList.get(0).id, ((LoginBase) run(login("zhangsan", "1235"))).carId);
	}

	@Test
	public void refusesWrongCodeGestureAndToken() throws Exception {
		run(new UnGetCodeRequest(ctx, false, map("mobile", "13800000002", "flag", "register", "thelast", thelast(""),
				"currentPubKey", pubKey, "controlkey", REG, "theCurrentTime", TIME)));
		String code = post("debug/code?mobile=13800000002", null);
		// Picks a code that must differ from the one sent: 000001 if the real code is 000000, else
		// 000000.
		CommonResult bad = (CommonResult) run(registerTask(pubKey, "lisi", "1,5,9", "13800000002", code.equals("000000") ? "000001" : "000000"));
		assertFalse(bad.isSuccess);
		assertEquals("验证码错误", bad.msg);

		String id = register(pubKey, "lisi", "1,5,9", "13800000002");
		// The gesture 1,5,8 differs from the registered 1,5,9 in its last point.
		assertFalse(((CommonResult) run(login("lisi", "1,5,8"))).isSuccess);
		CommonResult stale = (CommonResult) run(new BindCarListRequest(ctx, false,
				map("customerId", id, "offset", "0", "thelast", thelast("999"), "currentPubKey", pubKey, "controlkey", REG)));
		// A thelast built for another customer id gets error code 5555.
		assertEquals(5555, stale.errorCode);
	}

	private UnLoginRequest login(String name, String pwd) {
		// The device and mac values are fixed, so every login here comes from the same device.
		return new UnLoginRequest(ctx, false, map("loginName", name, "password", pwd, "deviceID", REG, "mac", "IMEI1"));
	}
}

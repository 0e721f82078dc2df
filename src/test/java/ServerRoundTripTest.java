import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.LoginGetPubKeyRequest;
import com.youdao.control.request.UnGetCodeRequest;
import com.youdao.control.request.UnLoginRequest;
import com.youdao.control.request.UnRegisterRequest;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetPubKeyBase;
import com.youdao.control.request.database.LoginBase;
import com.youdao.control.request.database.RegisterBase;
import com.youdao.control.request.utils.BaseTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.evrovia.net.task.TaskCallBack;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's own request classes against the backend stand-in (stubs/server/YdServer.java, default
 * package, hence this test is package-less too), started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerRoundTripTest {
	private static final String REG = "reg-1", TIME = "2024-05-01 10:00:00";
	private YdServer server;
	private Context ctx;
	private String pubKey;

	@Before
	public void setUp() throws Exception {
		server = YdServer.start(0);
		BaseTask.hostValue_YD = "http://127.0.0.1:" + server.port() + "/";
		BaseTask.ImageUrl = BaseTask.hostValue_YD + "upload/";
		ctx = RuntimeEnvironment.getApplication();
		pubKey = ((GetPubKeyBase) run(new LoginGetPubKeyRequest(ctx, false, map("controlkey", REG)))).publickey;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerLogInAndBindACar() throws Exception {
		assertTrue(pubKey.length() > 100);
		String id = register("zhangsan", "1,2,3,5", "13800000001");
		LoginBase login = (LoginBase) run(login("zhangsan", "1,2,3,5"));
		assertEquals(id, login.id);
		assertEquals("", login.bindstatus);

		// BD as TheBoundSomeBDActivity sends it to the unit's SIM; the unit pushes bdcl and the car.
		String head = Base64.encode(InDes.formatOriginalText("BD," + id + ",YD0001,123456," + TIME + "," + REG + ",").getBytes());
		String push = post("unit/sms", "mobile=13900000001&body=" + URLEncoder.encode(URLEncoder.encode(head, "UTF-8")
				+ ",1,2,34N82928,13900000001,c,AABBCCDDEEFF,N", "UTF-8"));
		assertTrue(push, push.contains("\"controlkey\":\"bdcl\""));

		BindCarListAdapter cars = (BindCarListAdapter) run(new BindCarListRequest(ctx, false,
				map("customerId", id, "offset", "0", "thelast", thelast(id), "currentPubKey", pubKey, "controlkey", REG)));
		assertEquals(1, cars.albumList.size());
		assertEquals("沪N82928", cars.albumList.get(0).platename);
		assertEquals(cars.albumList.get(0).id, ((LoginBase) run(login("zhangsan", "1235"))).carId);
	}

	@Test
	public void refusesWrongCodeGestureAndToken() throws Exception {
		run(new UnGetCodeRequest(ctx, false, map("mobile", "13800000002", "flag", "register", "thelast", thelast(""),
				"currentPubKey", pubKey, "controlkey", REG, "theCurrentTime", TIME)));
		String code = post("debug/code?mobile=13800000002", null);
		CommonResult bad = (CommonResult) run(registerTask("lisi", "1,5,9", "13800000002", code.equals("000000") ? "000001" : "000000"));
		assertFalse(bad.isSuccess);
		assertEquals("验证码错误", bad.msg);

		String id = register("lisi", "1,5,9", "13800000002");
		assertFalse(((CommonResult) run(login("lisi", "1,5,8"))).isSuccess);
		CommonResult stale = (CommonResult) run(new BindCarListRequest(ctx, false,
				map("customerId", id, "offset", "0", "thelast", thelast("999"), "currentPubKey", pubKey, "controlkey", REG)));
		assertEquals(5555, stale.errorCode);
	}

	private String register(String name, String pwd, String mobile) throws Exception {
		run(new UnGetCodeRequest(ctx, false, map("mobile", mobile, "flag", "register", "thelast", thelast(""),
				"currentPubKey", pubKey, "controlkey", REG, "theCurrentTime", TIME)));
		return ((RegisterBase) run(registerTask(name, pwd, mobile, post("debug/code?mobile=" + mobile, null)))).id;
	}

	private UnRegisterRequest registerTask(String name, String pwd, String mobile, String code) {
		return new UnRegisterRequest(ctx, false, map("loginName", name, "password", pwd, "mobile", mobile, "verifycode", code,
				"thelast", thelast(""), "currentPubKey", pubKey, "controlkey", REG));
	}

	private UnLoginRequest login(String name, String pwd) {
		return new UnLoginRequest(ctx, false, map("loginName", name, "password", pwd, "deviceID", REG, "mac", "IMEI1"));
	}

	private static String thelast(String token) {
		return InDes.formatOriginalText("," + token + ",," + TIME + "," + REG + ",N-1");
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Runs the task and returns its result once the callback came (done or abort). */
	private static Object run(BaseTask task) throws Exception {
		final boolean[] called = new boolean[1];
		task.setCallBack(new TaskCallBack() {
			public void onTaskDone(int code, Object data) { called[0] = true; }
			public void onTaskAbort(int code, int err, Object data) { called[0] = true; }
		});
		task.exe();
		for (int i = 0; i < 500 && !called[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no callback", called[0]);
		assertNotNull(task.getResult());
		return task.getResult();
	}

	private String post(String path, String body) throws Exception {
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
}

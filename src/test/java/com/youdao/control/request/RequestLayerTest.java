/*
 * Tests the HTTP request layer and the packet helper against a local HttpServer. Each test sets
 * answer before sending. The handler records the raw and decoded form body and replies with
 * answer, using status 500 for the /err path. BaseTask.hostValue_YD and ImageUrl are static and
 * are repointed at the server's port before each test, so every BaseTask reaches it. The three
 * tests cover how SyncHttpRequestSender maps outcomes to error codes, a BindCarListRequest round
 * trip through its callback, and rebuilding a message from CrcUtil packets while recomputing each
 * CRC.
 */
package com.youdao.control.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;
import cn.evrovia.net.task.TaskCallBack;

import com.sun.net.httpserver.HttpServer;
import com.youdao.control.R;
import com.youdao.control.encryption.CrcUtil;
import com.youdao.control.encryption.InDes;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;
import com.youdao.control.request.utils.MyDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestLayerTest {

	private HttpServer server;
	private String answer;
	private final Map<String, String> form = new HashMap<String, String>();
	private String rawForm;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Reads the whole body byte by byte into rawForm before parsing.
			for (int c; (c = in.read()) != -1;) b.write(c);
			rawForm = b.toString("UTF-8");
			for (String kv : rawForm.split("&")) {
				String[] p = kv.split("=", 2);
				// A pair without "=" is stored with an empty value.
				form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
			byte[] out = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/err") ? 500 : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// Every BaseTask built afterwards posts here; requestReachesCallBack later points it at a
		// closed port, and the next test sets it again.
		BaseTask.hostValue_YD = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		BaseTask.ImageUrl = BaseTask.hostValue_YD + "upload/";
	}

	@After
	public void stopServer() {
		// Stops with no delay so the port is released between tests.
		server.stop(0);
	}

	@Test
	public void senderCodes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		answer = "hello";
		PostRequest req = new PostRequest(1, BaseTask.hostValue_YD + "ok");
		req.setParams("a", "x+y");
		// A null value is left out of the body entirely, as rawForm shows.
		req.setParams("skip", null);
		req.setParams("b", "中");
		BaseResponse r = SyncHttpRequestSender.normalSender(ctx).send(req);
		// Success is reported with a negative error code, and the body is returned as text.
		assertTrue(r.getErrorCode() < 0);
		assertEquals("hello", r.getBody());
		// Values are URL-encoded as UTF-8: "+" becomes %2B and 中 its three bytes %E4%B8%AD.
		assertEquals("a=x%2By&b=%E4%B8%AD", rawForm);

		// An HTTP 500 gives code 2 and a refused connection gives code 1.
		assertEquals(2, SyncHttpRequestSender.normalSender(ctx).send(new PostRequest(1, BaseTask.hostValue_YD + "err")).getErrorCode());
		assertEquals(1, SyncHttpRequestSender.normalSender(ctx).send(new PostRequest(1, closedPortUrl())).getErrorCode());
		// With no active network the sender also returns 1, even for a request that just
		// succeeded.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(1, SyncHttpRequestSender.normalSender(ctx).send(req).getErrorCode());
	}

	/** BindCarListRequest (task 7): done, server refusal and no connection reach the callback. */
	@Test
	public void requestReachesCallBack() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives RSA blocks of 128 bytes, which serverReads decrypts one by one.
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		String plain = ",0123456789abcdef0123456789abcdef0123456789abcdef,,2015-08-19 04:42:30,1a0018970a3e2b6c,N";
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", "9");
		param.put("offset", "0");
		// The plain text is sent in formatted form under thelast, and the server receives it as
		// thelastaction.
		param.put("thelast", InDes.formatOriginalText(plain));
		// The public key travels Base64-encoded so the request can encrypt for the test's private
		// key.
		param.put("currentPubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object[]> calls = new ArrayList<Object[]>();
		BindCarListRequest task = new BindCarListRequest(activity, true, param);
		task.setCallBack(new TaskCallBack() {
			public void onTaskDone(int taskCode, Object data) { calls.add(new Object[] { taskCode, data }); }
			public void onTaskAbort(int taskCode, int errorCode, Object errData) { calls.add(new Object[] { taskCode, errorCode, errData }); }
		});

		answer = "{\"rc\":\"0\",\"hascarId\":\"5\",\"data\":[{\"id\":\"5\",\"plate\":\"A12345\",\"pictureUrl\":\"brand/m_82_100.jpg\"}]}";
		Object[] call = run(task, calls);
		assertEquals(7, call[0]);
		BindCarListAdapter list = (BindCarListAdapter) call[1];
		assertEquals("A12345", list.albumList.get(0).plate);
		// The relative picture path is prefixed with ImageUrl, which is the server root plus
		// upload/.
		assertEquals(BaseTask.hostValue_YD + "upload/brand/m_82_100.jpg", list.albumList.get(0).pictureUrl);
		assertEquals("9", form.get("customerId"));
		assertEquals(plain, serverReads(form.get("thelastaction"), keys));
		MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
		// The task's progress dialog, with its loading text, is no longer showing once the
		// callback has run.
		assertFalse(dialog.isShowing());
		assertEquals("正在加载...", ((TextView) dialog.findViewById(R.id.dialog_progressbar_text)).getText().toString());

		// A refusal body with resultCode reaches onTaskAbort with errorCode 0 and data 1, and the
		// parsed code is kept in getResult.
		answer = "{\"resultCode\":\"5555\",\"resultMessage\":\"token invalid\"}";
		task.resetParam(param, false);
		call = run(task, calls);
		assertArrayEquals(new Object[] { 7, 0, 1 }, call);
		assertEquals(5555, ((CommonResult) task.getResult()).errorCode);

		// With the host at a closed port, the same task aborts with errorCode 16 and no data.
		BaseTask.hostValue_YD = closedPortUrl();
		assertArrayEquals(new Object[] { 7, 16, null }, run(task, calls));
	}

	/** Packets of at most 20 chars, each with its index, count and a valid CRC, join back. */
	@Test
	public void crcPackets() {
		// The message has 28 characters; a packet holds at most 20, of which 4 are header and 4
		// are CRC, leaving 12, so the payloads 12 + 12 + 4 fill three packets.
		String msg = "UUVzK2x5dmJ0WlE9PQ%3D%3D,1,2";
		String[] packets = CrcUtil.getSomeGroupValue(msg);
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < packets.length; i++) {
			String p = packets[i];
			assertTrue(p.length() <= 20);
			// The header is the packet index, then the packet count, two hex digits each, e.g.
			// "0003" for the first of three.
			assertEquals(String.format("%02X%02X", i, packets.length), p.substring(0, 4));
			String part = p.substring(4, p.length() - 4);
			// CRC-16 with polynomial 0x1021 and start value 0xFFFF over the payload characters,
			// compared as four uppercase hex digits.
			int crc = 0xFFFF;
			for (char c : part.toCharArray()) {
				crc ^= c << 8;
				for (int k = 0; k < 8; k++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
			}
			assertEquals(String.format("%04X", crc), p.substring(p.length() - 4));
			joined.append(part);
		}
		assertEquals(3, packets.length);
		assertEquals(msg, joined.toString());
		// A 9-character message fits in one packet: the header 0001, the payload, then 29B1, the
		// standard check value of this CRC for "123456789".
		assertEquals("0001123456789" + "29B1", CrcUtil.getSomeGroupValue("123456789")[0]);
	}

	private static Object[] run(BaseTask task, List<Object[]> calls) throws InterruptedException {
		int before = calls.size();
		task.exe();
		// Waits up to 500 × 10 ms, idling the main looper each time so that callbacks posted to it
		// run; exactly one new call must arrive.
		for (int i = 0; i < 500 && calls.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before + 1, calls.size());
		return calls.get(before);
	}

	private static String closedPortUrl() throws Exception {
		// Binding port 0 and then closing it yields a port with nothing listening, so connections
		// to it are refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort() + "/";
	}

	/** What the backend does with thelastaction (CONTRACTS.md). */
	private static String serverReads(String value, KeyPair keys) throws Exception {
		// Undoes URL encoding only when the value carries escapes.
		if (value.contains("%")) value = URLDecoder.decode(value, "UTF-8");
		// Only the part before the first comma holds the RSA ciphertext.
		byte[] rsa = Base64.getDecoder().decode(value.split(",")[0]);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		ByteArrayOutputStream des = new ByteArrayOutputStream();
		// Each 128-byte RSA block decrypts separately, and the pieces join into the Base64 text of
		// a DES ciphertext.
		for (int off = 0; off < rsa.length; off += 128) des.write(c.doFinal(rsa, off, 128));
		// A length over 128 confirms the value spans more than one RSA block.
		assertTrue(rsa.length > 128);
		Cipher d = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The DES layer uses ECB with PKCS5 padding and the key given here.
		d.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ydkc2015".getBytes(), "DES"));
		return new String(d.doFinal(Base64.getDecoder().decode(des.toString("US-ASCII"))), "UTF-8");
	}
}

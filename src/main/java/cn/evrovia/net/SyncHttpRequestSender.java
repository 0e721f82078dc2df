package cn.evrovia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Sends a PostRequest on the calling thread and waits for the answer. send never returns null
 * and never throws: every failure is a code of the BaseResponse. If the sending thread is
 * interrupted (the task was cancelled) the answer is code 3.
 */
public class SyncHttpRequestSender {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Context ctx;
	private HttpURLConnection conn;

	private SyncHttpRequestSender(Context ctx) {
		this.ctx = ctx;
	}

	public static SyncHttpRequestSender normalSender(Context ctx) {
		return new SyncHttpRequestSender(ctx);
	}

	public BaseResponse send(PostRequest req) {
		BaseResponse response;
		try {
			if (!isNetworkOn()) {
				response = new BaseResponse(BaseResponse.CODE_NO_CONNECTION, null);
			} else {
				response = post(req);
			}
		} catch (ConnectException e) {
			response = new BaseResponse(BaseResponse.CODE_NO_CONNECTION, null);
		} catch (UnknownHostException e) {
			response = new BaseResponse(BaseResponse.CODE_NO_CONNECTION, null);
		} catch (NoRouteToHostException e) {
			response = new BaseResponse(BaseResponse.CODE_NO_CONNECTION, null);
		} catch (Exception e) {
			response = new BaseResponse(BaseResponse.CODE_IO, null);
		}
		if (Thread.currentThread().isInterrupted()) {
			response = new BaseResponse(BaseResponse.CODE_CANCELLED, null);
		}
		return response;
	}

	private BaseResponse post(PostRequest req) throws IOException {
		byte[] body = req.getFormBody().getBytes("UTF-8");
		conn = (HttpURLConnection) new URL(req.getUrl()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return new BaseResponse(BaseResponse.CODE_HTTP_STATUS, null);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return new BaseResponse(BaseResponse.CODE_OK, new String(buf.toByteArray(), charsetOf(conn.getContentType())));
	}

	/** The charset named in the Content-Type, else UTF-8. */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private boolean isNetworkOn() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return true;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Closes the connection of the last send. */
	public void destroy() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}
}

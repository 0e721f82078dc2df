package cn.evrovia.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个 POST 请求: 地址和表单字段. Fields keep the order of the setParams calls; a field whose
 * value is null is left out of the body.
 */
public class PostRequest {

	private int requestId;
	private String url;
	private List<String[]> params = new ArrayList<String[]>();

	public PostRequest(int requestId, String url) {
		this.requestId = requestId;
		this.url = url;
	}

	public void setParams(String name, String value) {
		if (value != null) {
			params.add(new String[] { name, value });
		}
	}

	public int getRequestId() {
		return requestId;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The body as application/x-www-form-urlencoded UTF-8 text, e.g. "a=1&b=x%2By".
	 */
	String getFormBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}
}

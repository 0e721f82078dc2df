package cn.evrovia.net;

/**
 * 请求的结果. errorCode: negative = HTTP 200 and the body was read; 1 = no connection (no
 * network, refused, unknown host); 2 = HTTP status other than 200; 3 = cancelled; 4 = IO error
 * or timeout.
 */
public class BaseResponse {

	public static final int CODE_OK = -1;
	public static final int CODE_NO_CONNECTION = 1;
	public static final int CODE_HTTP_STATUS = 2;
	public static final int CODE_CANCELLED = 3;
	public static final int CODE_IO = 4;

	private int errorCode;
	private String body;

	BaseResponse(int errorCode, String body) {
		this.errorCode = errorCode;
		this.body = body;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getBody() {
		return body;
	}
}

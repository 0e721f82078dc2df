package com.youdao.control.encryption;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding) in one line, without line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

package com.youdao.control.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of a command or signature text with the key shared by the app, the backend and the car
 * unit: DES/ECB/PKCS5Padding over the UTF-8 bytes, the cipher text as one-line Base64.
 */
public class InDes {

	private static final String KEY = "ydkc2015";

	/** @return the cipher text, or "" if encryption failed. */
	public static String formatOriginalText(String plain) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes("US-ASCII"))));
			return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
}

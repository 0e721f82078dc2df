package com.youdao.control.encryption;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a text for the backend with its RSA public key (the key sendpublickey returns).
 */
public class EncrypRSA {

	/**
	 * @param publicKey Base64 of the X.509 SubjectPublicKeyInfo
	 * @param text the text, e.g. an InDes result
	 * @return Base64 (one line) of the RSA/ECB/PKCS1Padding blocks, each of at most
	 *         (modulus bytes - 11) input bytes; "" on any failure
	 */
	public static String getKey(String publicKey, String text) {
		try {
			byte[] der = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			byte[] data = text.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int off = 0; off < data.length; off += block) {
				out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
			}
			return Base64.encode(out.toByteArray());
		} catch (Exception e) {
			return "";
		}
	}
}

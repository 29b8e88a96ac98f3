/*
 * Hex-encodes the AES/ECB/PKCS5 ciphertext of a text and reverses it. Both directions build the
 * key through keySpec, so they must get the same key text to round-trip.
 */
package com.caltaren.kessy.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the login password with the key that the terminal server sends in its PING reply,
 * written as hex text so that it fits in the comma-separated LOGIN message.
 */
public class AESUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		byte[] bytes = cipher.doFinal(content.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking to 0–255 gives exactly two digits per byte; with padding, a 6-byte password
			// fills one 16-byte block and becomes 32 hex characters.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static String decrypt(String content, String key) throws Exception {
		byte[] bytes = new byte[content.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each hex pair becomes one byte, e.g. "FF" parses to 255 and is cast to -1; text that
			// is not hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		return new String(cipher.doFinal(bytes), "UTF-8");
	}

	/** The key text, cut or padded with '0' to the 16 bytes of AES-128. */
	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] raw = new byte[16];
		byte[] given = key.getBytes("UTF-8");
		for (int i = 0; i < raw.length; i++) {
			// e.g. the key "abc" becomes those three bytes followed by thirteen '0' bytes.
			raw[i] = i < given.length ? given[i] : (byte) '0';
		}
		return new SecretKeySpec(raw, "AES");
	}
}

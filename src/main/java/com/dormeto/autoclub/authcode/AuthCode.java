/*
 * Encodes a string with a key into an authcode-style token. The key is MD5-hashed and split into
 * two sub-keys. A random salt and the first sub-key seed an RC4-style keystream. The second
 * sub-key yields a check value placed before the text. The XORed bytes are Base64-encoded and
 * returned after the salt.
 */
package com.dormeto.autoclub.authcode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * authcode编码：随机4位盐值加RC4式的密钥流，结果为盐值加不带填充的base64
 */
public class AuthCode {

	private static final int SALT_LENGTH = 4;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String authcodeEncode(String source, String key) {
		key = md5(key);
		// md5 always returns 32 hex characters, so the two halves are 16 characters each, whatever
		// the key's length.
		String keyA = md5(key.substring(0, 16));
		String keyB = md5(key.substring(16, 32));
		// substring(28) keeps the last 4 hex characters, so every result starts with a 4-character
		// salt that changes per call.
		String salt = md5(Long.toString(RANDOM.nextLong())).substring(32 - SALT_LENGTH);
		// keyA and the digest are both 32 hex characters, so cryptKey is always 64 ASCII bytes.
		byte[] cryptKey = (keyA + md5(keyA + salt)).getBytes(StandardCharsets.US_ASCII);

		// 头部：10位的有效期（0为永久）和16位的校验，后面是原文
		byte[] text = ("0000000000" + md5(source + keyB).substring(0, 16) + source)
				.getBytes(StandardCharsets.UTF_8);

		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// cryptKey holds ASCII hex digits, all positive bytes, so the sum stays non-negative
			// and j stays in 0..255; i % 64 cycles the key.
			j = (j + box[i] + cryptKey[i % cryptKey.length]) % 256;
			swap(box, i, j);
		}
		byte[] result = new byte[text.length];
		for (int i = 0, a = 0, j = 0; i < text.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			swap(box, a, j);
			// Each text byte is XORed with one keystream byte, so the output is exactly as long as
			// the UTF-8 header plus source.
			result[i] = (byte) (text[i] ^ box[(box[a] + box[j]) % 256]);
		}
		return salt + Base64.encodeToString(result, Base64.NO_WRAP | Base64.NO_PADDING);
	}

	private static void swap(int[] box, int i, int j) {
		int t = box[i];
		box[i] = box[j];
		box[j] = t;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each signed byte into 0..255, so it prints as exactly two hex
				// digits; for example, -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this only turns the checked exception into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}

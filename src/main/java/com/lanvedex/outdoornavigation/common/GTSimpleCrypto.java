/*
 * Encrypts a string with AES in CBC mode under a key derived from a seed, and reverses it. encrypt
 * puts a fresh random 16-byte IV in front of the cipher text and hex-encodes both; decrypt splits
 * them again, so both calls need the same seed.
 */
package com.lanvedex.outdoornavigation.common;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps stored passwords and tokens unreadable in settings.xml. The key is derived from the seed;
 * each result is a random IV followed by the AES cipher text, written as hex digits, so it is
 * XML-safe.
 */
public class GTSimpleCrypto {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String aSeed, String aCleartext) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(aSeed), new IvParameterSpec(iv));
		// PKCS5 padding rounds up to whole 16-byte blocks: a 3-byte cleartext gives 16 cipher
		// bytes, so 32 bytes with the IV and 64 hex digits.
		byte[] encrypted = cipher.doFinal(aCleartext.getBytes("UTF-8"));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return toHex(result);
	}

	public static String decrypt(String aSeed, String aEncrypted) throws Exception {
		byte[] data = fromHex(aEncrypted);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, getKey(aSeed), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec getKey(String aSeed) throws Exception {
		// The first 16 bytes of the seed's SHA-256 digest form a 128-bit AES key, so the same seed
		// always yields the same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(aSeed.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	private static String toHex(byte[] aBytes) {
		StringBuilder sb = new StringBuilder(aBytes.length * 2);
		for (byte b : aBytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private static byte[] fromHex(String aHex) {
		// Input shorter than one IV (32 digits) or of odd length is rejected before any parsing.
		if (aHex.length() < IV_LENGTH * 2 || aHex.length() % 2 != 0)
			throw new IllegalArgumentException("not an encrypted value");
		byte[] result = new byte[aHex.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(aHex.substring(2 * i, 2 * i + 2), 16);
		return result;
	}
}

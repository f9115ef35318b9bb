/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16 bytes as 32 lowercase hex digits,
 * or null if hashing fails.
 */
package com.prinerex.plugin.sdk.utils;

import java.security.MessageDigest;

public class MD5Generate {

	/**
	 * 字符串的MD5，32位小写十六进制
	 */
	public static String getMD5Pass(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff prints a negative byte as two digits, so -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

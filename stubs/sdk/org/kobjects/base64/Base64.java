// Stand-in for the kobjects Base64 codec that ships with ksoap2: standard alphabet with "="
// padding, handed on to java.util.Base64. Decoding skips whitespace and line breaks and throws
// IllegalArgumentException on any other character outside the alphabet.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s.replaceAll("\\s+", ""));
	}
}

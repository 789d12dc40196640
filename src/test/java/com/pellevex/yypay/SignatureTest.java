/*
 * Checks Signature.getSign. The signature must not depend on field order, must skip empty values,
 * and must change when the key or a value changes. The last assertion compares it with md5 of the
 * expected string.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

	@Test
	public void signCoversSortedNonEmptyFieldsAndTheKey() throws Exception {
		String sign = Signature.getSign("K", new JSONObject().put("b", "2").put("a", "1"));
		assertEquals("field order", sign, Signature.getSign("K", new JSONObject().put("a", "1").put("b", "2")));
		assertEquals("empty value", sign, Signature.getSign("K", new JSONObject().put("a", "1").put("b", "2").put("c", "")));
		assertNotEquals("key", sign, Signature.getSign("L", new JSONObject().put("a", "1").put("b", "2")));
		assertNotEquals("value", sign, Signature.getSign("K", new JSONObject().put("a", "1").put("b", "3")));
		// MD5 of "a=1&b=2&key=K", upper case
		assertEquals(md5("a=1&b=2&key=K"), sign);
	}

	/**
	 * Hex-encodes the MD5 digest of the UTF-8 bytes in upper case, two digits per byte, so the
	 * 16-byte digest gives 32 characters.
	 */
	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}

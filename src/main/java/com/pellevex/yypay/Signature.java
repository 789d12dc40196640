/*
 * getSign orders the object's keys, builds the string to sign and hashes it in one static call.
 */
package com.pellevex.yypay;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Request signature: the fields with a non-empty value, sorted by name, joined as
 * "a=1&b=2&key=KEY", then MD5 in upper-case hex.
 */
public class Signature {

	public static String getSign(String key, JSONObject json) throws Exception {
		List<String> names = new ArrayList<String>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			names.add(it.next());
		}
		// Natural String order compares char codes, so upper-case names sort before lower-case
		// ones.
		Collections.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			String value = json.get(name).toString();
			// The sign field is skipped, so an object that already carries one gets the same
			// result. JSONObject.NULL prints as "null" and is kept.
			if (!"sign".equals(name) && value.length() > 0) {
				sb.append(name).append("=").append(value).append("&");
			}
		}
		sb.append("key=").append(key);
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The & 0xff makes each byte non-negative; 16 digest bytes give 32 hex characters.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}

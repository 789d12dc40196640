package com.pellevex.yypay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RestClient {

	/**
	 * Reads the stream to its end as UTF-8 text.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Utils.CopyStream(is, os);
		return os.toString("UTF-8");
	}
}

/*
 * Performs a blocking HTTP GET and returns the whole response body as UTF-8 text.
 */
package com.fenreren.ars.sharedcar.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class NetHelper {

	/**
	 * GET请求url，返回UTF-8文本。
	 */
	public static String httpStringGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// HttpURLConnection throws an IOException here for 4xx and 5xx responses, so callers
			// get an exception and never an error body.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} finally {
			// Runs even when reading fails, so the connection is always released.
			conn.disconnect();
		}
	}
}

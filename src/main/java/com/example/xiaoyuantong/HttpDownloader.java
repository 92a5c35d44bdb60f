/*
 * Fetches text over HTTP GET. download opens the connection and checks the status, and read turns
 * any stream into trimmed UTF-8 text; XytUtil.formUpload also uses read for its reply.
 */
package com.example.xiaoyuantong;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文本
 */
public class HttpDownloader {

	/**
	 * GET，返回 UTF-8 文本（去掉首尾空白），出错时返回 ""
	 */
	public static String download(String urlStr) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, such as a redirect or 404, gives the same empty string as
			// a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// read closes the stream it is given, so callers must not use it afterwards.
		in.close();
		return out.toString("UTF-8").trim();
	}
}

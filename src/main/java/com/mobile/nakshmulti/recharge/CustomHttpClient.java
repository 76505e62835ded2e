package com.mobile.nakshmulti.recharge;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the gateway and tariff requests over HTTP(S).
 */
public class CustomHttpClient {

	/**
	 * Performs an HTTP GET request to the specified url.
	 * @param url the url with its query
	 * @return the body of the response
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				sb.append(buffer, 0, n);
			}
			in.close();
			return sb.toString();
		} finally {
			connection.disconnect();
		}
	}
}

package com.mobile.nakshmulti.recharge;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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

	/**
	 * Sends a command to the recharge gateway for the given mobile number.
	 * @param url the gateway's request URL, up to its query
	 * @return the gateway's reply, or "Error in sending request." when it fails
	 */
	public static String sendGatewayRequest(String url, String mobileNumber, String message) {
		String parameter = Apputils.RECHARGE_REQUEST_URL_PARAMETERS;
		parameter = parameter.replaceAll("<message>", URLEncoder.encode(message));
		parameter = parameter.replaceAll("<mobile_number>", mobileNumber);
		try {
			return executeHttpGet(url + parameter);
		} catch (Exception e) {
			e.printStackTrace();
			return "Error in sending request.";
		}
	}
}

/*
 * Holds shared settings for the recharge screens: preference key names, URL templates with
 * angle-bracket placeholders, and mutable static fields that fragments fill from preferences
 * before a request is sent. arrayToString joins the non-blank strings of an array with commas.
 */
package com.mobile.nakshmulti.recharge;

public class Apputils {
	public static final String USERID_PREFERENCE = "userid";
	public static final String PASSWORD_PREFERENCE = "password";
	public static final String REMEMBERME_PREFERENCE = "rememberme";

	public static final String GATEWAY_NUMBERS_LIST_PREFERENCE = "all_gatewaynumbers";
	public static final String GATEWAY_NUMBER_PREFERENCE = "gatewaynumber";
	/**
	 * Mutable and shared: FragmentComplaint overwrites this and RECHARGE_REQUEST_PIN in
	 * onCreateView, then reads both later when it sends.
	 */
	public static String RECHARGE_REQUEST_MOBILENO = "5550100100";
	public static String RECHARGE_REQUEST_PIN = "";
	
	public static final String GTALK_USERID_PREFERENCE = "gtalkuser";
	public static final String GTALK_PASSWORD_PREFERENCE = "gtalkpass";
	public static final String GTALK_RECIPIENT_PREFERENCE = "gtalkrecipient";
	
	public static final String MODE_PREFERENCE = "modevalue";
	
	public static int pagepos=0;
	
	public static final String Plan_Api="https://www.freecharge.in/rest/plans/<opr>/<cir>/Mobile";
    public static final String Operator_Api="https://www.freecharge.in/rest/operators/mapping/V/<mobno>";
    public static final String RECHARGE_REQUEST_URL = "http://203.0.113.57:4029/SmsRechargeRequest?";

	public static final String RECHARGE_REQUEST_URL_PARAMETERS = "Mob=<mobile_number>&message=<message>&source=GPRSAPP";
	
	/**
	 * Skips null and empty entries and puts a comma only between kept values, so {"", "a", null,
	 * "b"} gives "a,b" and an empty array gives "".
	 */
	public static String arrayToString(String[] data) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length; i++) {
			if(i == 0) {
				if(data[i]!=null && !(data[i].equals("")))
					sb.append(data[i]);
			}
			else {
				if(data[i]!=null && !(data[i].equals("")))
					sb.append((sb.length() > 0 ? "," : "") + data[i]);
			}

		}
		return sb.toString();
	}
}

package com.mobile.nakshmulti.recharge;

/**
 * A contact of the phone book: its name and phone number.
 */
public class ContactBean {
	private String name;
	private String phoneNo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}

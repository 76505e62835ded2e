package com.mobile.nakshmulti.recharge;

import android.text.InputFilter;

/**
 * Keeps the text of a field to at most max characters.
 */
public class InputFilterMinMaxLength extends InputFilter.LengthFilter {

	public InputFilterMinMaxLength(int min, int max) {
		super(max);
	}
}

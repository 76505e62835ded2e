/*
 * Builds the about screen as a single TextView with 24-pixel padding that shows the about_text
 * string. It is made with the context held in MainActivity.contMain, and each build stores 7 in
 * the shared Apputils.pagepos.
 */
package com.mobile.nakshmulti.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shows the about text of the app.
 */
public class FragmentAbout extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Apputils.pagepos = 7;

		TextView textabout = new TextView(MainActivity.contMain);
		textabout.setPadding(24, 24, 24, 24);
		textabout.setText(R.string.about_text);
		return textabout;
	}
}

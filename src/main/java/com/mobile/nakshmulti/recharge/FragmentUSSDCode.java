/*
 * Shows the operators in a two-column grid, drawn by MenuArrayAdapterRecharge from the same name
 * and image arrays that FragmentRecharge uses. Tapping a cell dials the balance code at that grid
 * position. Each build stores 6 in the shared Apputils.pagepos.
 */
package com.mobile.nakshmulti.recharge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shows the mobile operators; tapping one dials its
 * balance enquiry USSD code.
 */
public class FragmentUSSDCode extends SherlockFragment {

	// in the order of FragmentRecharge.mobileProviderArray
	static final String[] balanceCodes = { "*125#", "*123#", "*123#", "*111#", "*130#", "*131#",
			"*222*2#", "*444#", "*367#", "*222*2#", "*123#", "*141#" };

	private Context contfrgussd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contfrgussd = MainActivity.contMain;
		Apputils.pagepos = 6;

		GridView gridussd = new GridView(contfrgussd);
		gridussd.setNumColumns(2);
		gridussd.setAdapter(new MenuArrayAdapterRecharge(contfrgussd, FragmentRecharge.mobileProviderArray,
				FragmentRecharge.mobileProviderArrayImages, ""));
		gridussd.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes balanceCodes directly, so that array must stay in step
				// with the provider array and hold a code for every position; for example,
				// position 3 dials *111#. Uri.encode turns each # into %23, because a bare # would
				// end the number part of the tel: URI. ACTION_CALL places the call at once instead
				// of opening the dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(balanceCodes[position])));
				startActivity(callIntent);
			}
		});
		return gridussd;
	}
}

package com.mobile.nakshmulti.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This is the adapter class that needs to be set to a grid.
 * Each row shows a label and, when no gate is given, an icon.
 */
public class MenuArrayAdapterRecharge extends ArrayAdapter<String> {

	private final Context context;
	private final String[] values;
	private final String gate;
	private final Integer[] valuesimages;

	public MenuArrayAdapterRecharge(Context context, String[] values,
			Integer[] valuesimages, String gate) {
		super(context, R.layout.gridview_row, values);
		this.context = context;
		this.values = values;
		this.valuesimages = valuesimages;
		this.gate = gate;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.gridview_row, parent, false); 
		
		TextView textView = (TextView) rowView.findViewById(R.id.textViewgrid);
		ImageView imageview = (ImageView) rowView
				.findViewById(R.id.imageViewrecharge);
		textView.setText(values[position]);

		// show the icon only when no gate is set
		if (gate.equalsIgnoreCase("")) {
			imageview.setImageResource(valuesimages[position]);
		} else {

			imageview.setVisibility(View.GONE);
		}

		return rowView;
	}

	// a spinner opens its list through this: show the same row there
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}

/*
 * Supplies the rows of the drawer list: each position shows title[position] beside icon[position]
 * in a drawer_list_item row. The row count comes from the titles alone, so the icon array needs at
 * least as many entries as title.
 */
package com.mobile.nakshmulti.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The drawer's adapter: one row per title with its icon.
 */
public class MenuListAdapter extends BaseAdapter {

	private final Context context;
	private final String[] title;
	private final int[] icon;

	public MenuListAdapter(Context context, String[] title, int[] icon) {
		this.context = context;
		this.title = title;
		this.icon = icon;
	}

	public int getCount() {
		return title.length;
	}

	public Object getItem(int position) {
		return title[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row handed back by the list is reused and only filled again. A new row is inflated
		// only when none is offered, and it is not attached to the parent, since the list adds it
		// itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(title[position]);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(icon[position]);
		return convertView;
	}
}

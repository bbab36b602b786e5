/*
 * Shows payout records as list rows, one row per string map in the list passed to the constructor.
 * getView builds every row from scratch and fills it from the map keys task_name,
 * task_description, amount and dated. getItem and getItemId carry no data (null and 0), so rows
 * are reached only by position.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelretor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PayoutsAdapter extends BaseAdapter {
	/**
	 * Stores the caller's list reference, and getCount reads its size on each call.
	 */
	private ArrayList<HashMap<String, String>> category;
	Context context;

	public PayoutsAdapter(Context c,
			ArrayList<HashMap<String, String>> category) {
		context = c;
		this.category = category;
	}

	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on every call and never reuses the recycled view passed in. Passing
		// parent with attachToRoot false applies the parent's layout params without attaching the
		// row.
		view = li.inflate(R.layout.payout_adapter, parent, false);
		TextView tv = (TextView) view.findViewById(R.id.payout_adapter_name);
		TextView desc = (TextView) view.findViewById(R.id.payout_adapter_desc);
		TextView amount = (TextView) view
				.findViewById(R.id.payout_adapter_amount);
		TextView date = (TextView) view.findViewById(R.id.payout_adapter_date);
		tv.setText(category.get(position).get("task_name"));
		desc.setText(category.get(position).get("task_description"));
		// Prefixes the amount with the rupee sign. If the map has no "amount" key, string
		// concatenation turns the null into the text "रु null".
		amount.setText("रु " + category.get(position).get("amount"));
		date.setText(category.get(position).get("dated"));
		return view;
	}
}

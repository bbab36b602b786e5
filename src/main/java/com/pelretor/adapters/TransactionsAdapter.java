/*
 * Shows transaction records as list rows, one per string map in the list passed to the
 * constructor. Each row is inflated fresh and filled from the keys title, description, amount,
 * dated and type. The type value picks the arrow drawable and the label colour.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionsAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> category;
	Context context;

	public TransactionsAdapter(Context c,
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
		// A new row is inflated on every call and the recycled view passed in is ignored.
		view = li.inflate(R.layout.all_transations_aapter, parent, false);
		TextView tv = (TextView) view
				.findViewById(R.id.transaction_adapter_name);
		TextView desc = (TextView) view
				.findViewById(R.id.transaction_adapter_desc);
		final ImageView timage = (ImageView) view
				.findViewById(R.id.adapter_green);
		TextView amount = (TextView) view
				.findViewById(R.id.transaction_adapter_amount);
		TextView date = (TextView) view
				.findViewById(R.id.transaction_adapter_date);
		TextView type = (TextView) view
				.findViewById(R.id.transaction_adapter_type);
		tv.setText(category.get(position).get("title"));
		desc.setText(category.get(position).get("description"));
		// Rupee sign is prefixed, so an amount of "250" displays as "रु 250".
		amount.setText("रु " + category.get(position).get("amount"));
		date.setText(category.get(position).get("dated"));
		// The type label is set to GONE for every row, before either branch below runs.
		type.setVisibility(View.GONE);
		// Only the exact lowercase string "credit" takes the green branch. Any other value goes to
		// the red branch, and a map with no "type" key makes equals run on null and throw.
		if (category.get(position).get("type").equals("credit")) {
			timage.setBackgroundResource(R.drawable.green_arrow);
			type.setTextColor(0xFF00ff00);
		} else {
			type.setText("Wihdraw");
			timage.setBackgroundResource(R.drawable.red_arrow);
			type.setTextColor(Color.RED);
		}
		return view;
	}
}

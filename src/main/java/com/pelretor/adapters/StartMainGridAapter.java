/*
 * Shows one row per DealOffers entry, and each row holds a title plus a nested two-column
 * GridView. That inner grid gets its own GridAapter built from the entry's getOffers() list.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.utils.DealOffers;

import java.util.List;

public class StartMainGridAapter extends BaseAdapter {
	Context context;
	List<DealOffers> dealOfferslist;

	public StartMainGridAapter(Context context,
			List<DealOffers> dealOfferslist) {
		this.dealOfferslist = dealOfferslist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dealOfferslist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every call inflates a fresh row, so the nested grid and its adapter are rebuilt whenever
		// a row is drawn.
		view = li.inflate(R.layout.dealoffer_main_adapter, parent, false);
		TextView title = (TextView) view.findViewById(R.id.ss);
		title.setText(dealOfferslist.get(position).getId());
		GridView dealoffergrid = (GridView) view.findViewById(R.id.deal_main_grid);
		// The column count is fixed at two in code for each inner grid, whatever the layout file
		// says.
		dealoffergrid.setNumColumns(2);
		dealoffergrid.setAdapter(new GridAapter(context, dealOfferslist.get(position).getOffers()));
		return view;
	}
}

/*
 * Displays a list of transaction records, one string map per record, as rows in an adapter-backed
 * list view; each row shows the amount, the capitalised status and the date.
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

public class AllTransactionsAdapter extends BaseAdapter {
    Context context;
    /**
     * Each map is read by the keys "amount", "status" and "dated"; the adapter keeps the caller's
     * list reference, so getCount follows that list's current size.
     */
    private ArrayList<HashMap<String, String>> category;

    public AllTransactionsAdapter(Context context, ArrayList<HashMap<String, String>> category) {
        this.context = context;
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
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position, and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.transations_aapter, parent, false);

        // The views are bound by the ids as given: the amount goes to transaction_adapter_rank,
        // the status to transaction_adapter_name and the date to transaction_adapter_address.
        TextView ammount = (TextView) row.findViewById(R.id.transaction_adapter_rank);
        TextView rank = (TextView) row.findViewById(R.id.transaction_adapter_name);
        TextView date = (TextView) row.findViewById(R.id.transaction_adapter_address);

        // The amount text is shown after a fixed two-character prefix and a space.
        ammount.setText("\u0930\u0941 " + category.get(position).get("amount"));
        // The first letter of the status is upper-cased, so "pending" becomes "Pending"; an empty
        // status makes charAt(0) throw, and a null status makes the StringBuilder constructor
        // throw.
        StringBuilder builder = new StringBuilder(category.get(position).get("status"));
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        rank.setText(builder.toString());
        date.setText(category.get(position).get("dated"));


        return row;
    }
}

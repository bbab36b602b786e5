/*
 * Shows task records as rows with a title, description, amount, end date and an icon chosen by the
 * task's type; the data is a caller-supplied list of string maps that the adapter reads by
 * position.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CompletedTasksAdapter extends BaseAdapter {
    Context context;
    /**
     * Maps are read by the keys "title", "description", "amount", "end_data" and "type"; the list
     * is held by reference, not copied.
     */
    ArrayList<HashMap<String, String>> category;

    public CompletedTasksAdapter(Context context, ArrayList<HashMap<String, String>> category) {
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh tasks_adapter row rather than reusing convertView.
        View row = inflater.inflate(R.layout.tasks_adapter, parent, false);


        TextView title = (TextView) row.findViewById(R.id.task_adapter_name);
        TextView desc = (TextView) row.findViewById(R.id.task_adapter_desc);
        TextView amount = (TextView) row.findViewById(R.id.task_adapter_amount);
        TextView expdate = (TextView) row.findViewById(R.id.task_adapter_exp_date);
        ImageView img = (ImageView) row.findViewById(R.id.task_adapter_image);

        // Capture position and set results to the TextViews
        title.setText(category.get(position).get("title"));
        desc.setText(category.get(position).get("description"));
        // The amount is prefixed with the same fixed two-character label and space used in the
        // transactions list.
        amount.setText("\u0930\u0941 " + category.get(position).get("amount"));
        // The expiry date comes from the key spelled "end_data".
        expdate.setText(category.get(position).get("end_data"));
        // The type selects the icon: "app" gives install_icon, "video" gives play_icon, "like"
        // gives like_icon1, and any other value leaves the layout's own image. A map without
        // "type" makes equals throw a NullPointerException.
        String type = category.get(position).get("type");
        if (type.equals("app")) {
            img.setImageResource(R.drawable.install_icon);
        } else if (type.equals("video")) {
            img.setImageResource(R.drawable.play_icon);
        } else if (type.equals("like")) {
            img.setImageResource(R.drawable.like_icon1);
        }
        return row;
    }
}

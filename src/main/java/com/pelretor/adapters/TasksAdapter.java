/*
 * Takes each row from the parent adapter and adds a tap handler that opens the task's "link" value
 * with ACTION_VIEW, so the system picks the app.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Open tasks, shown as CompletedTasksAdapter shows them; a tap opens the task's link.
 */
public class TasksAdapter extends CompletedTasksAdapter {

    public TasksAdapter(Context context, ArrayList<HashMap<String, String>> category) {
        super(context, category);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The listener is replaced on every getView call, so a recycled row always opens the link
        // of its current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(category.get(position).get("link"))));
            }
        });
        return row;
    }
}

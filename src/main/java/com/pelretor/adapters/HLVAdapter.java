/*
 * Turns a list of string maps into hlv_item rows. Each row's text and picture come from that
 * entry's map, and Glide loads the picture asynchronously with a placeholder until it arrives.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelretor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PartyActivity's horizontal list: each entry's picture ("img_image") and name ("img_name").
 */
public class HLVAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is held by reference, so later changes to it show once the view reloads
     * the adapter.
     */
    ArrayList<HashMap<String, String>> items;

    public HLVAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated; both paths set the name and
        // image below, so no earlier entry's content is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hlv_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.hlv_image);
        TextView name = (TextView) convertView.findViewById(R.id.hlv_name);
        name.setText(items.get(position).get("img_name"));
        // DiskCacheStrategy.ALL keeps the downloaded data and the resized result on disk, so
        // scrolling back to a row can load it from the cache.
        Glide.with(context).load(items.get(position).get("img_image")).placeholder(R.drawable.placeholder_1)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        return convertView;
    }
}

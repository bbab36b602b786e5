/*
 * Shows a list of Offers objects as grid cells with an image, tagline, name, price and old price.
 * A tap copies chosen fields of the offer into a string map and opens OfferDetail with it under
 * "Arraylist", the same extra key HomeAdapter and FavAdapter use, so OfferDetail receives a map
 * from all three.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelretor.R;
import com.pelretor.activities.OfferDetail;
import com.pelretor.utils.Offers;

import java.util.HashMap;
import java.util.List;

public class GridAapter extends BaseAdapter {
    /**
     * DealsOfferAdapter builds this list from a reply and hands it over; it is read by position
     * and never changed here.
     */
    List<Offers> list;
    Context context;
    public GridAapter(Context context, List<Offers> list) {
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        android.view.LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each cell inflates a new dealoffer_grid_adapter view, and the incoming view is not
        // reused.
        View row = inflater.inflate(R.layout.dealoffer_grid_adapter, viewGroup,false);
        ImageView img = (ImageView)row.findViewById(R.id.adapter_img);
        TextView title = (TextView)row.findViewById(R.id.adapter_title);
        TextView desc = (TextView)row.findViewById(R.id.adapter_desc);
        TextView price = (TextView)row.findViewById(R.id.adapter_price);
        TextView oldprice = (TextView)row.findViewById(R.id.adapter_old_price);

        Glide.with(context)
                .load(list.get(position).getAttachment())
                .into(img);
        // The cell title shows the tagline and the description line shows the offer name.
        title.setText(list.get(position).getTagline());
        desc.setText(list.get(position).getName());
        // Prices are shown exactly as received, with no currency prefix, unlike the task and
        // transaction rows.
        price.setText(list.get(position).getAmount());
        oldprice.setText(list.get(position).getOldprice());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, OfferDetail.class);
                // The offer is read from the list when the tap happens, at the position captured
                // when the cell was built.
                Offers off = list.get(position);
                // The keys differ in part from HomeAdapter's maps: the city goes under "city", not
                // "city_name". Category, store name, old price and coupon code are not copied,
                // while the website URL goes under "url" as in HomeAdapter.
                HashMap<String, String> map = new HashMap<>();
                map.put("city", off.getCityname());
                map.put("description", off.getDescription());
                map.put("tagline",off.getTagline());
                map.put("id", off.getId());
                map.put("amount", off.getAmount());
                map.put("name", off.getName());
                map.put("attachment", off.getAttachment());
                map.put("location",off.getLocation());
                map.put("lat", off.getLatitude());
                map.put("url", off.getUrl());
                map.put("lng", off.getLongitude());
                map.put("likes",off.getLikes());
                map.put("views", off.getViews());
                in.putExtra("Arraylist", map);
                context.startActivity(in);
            }
        });

        return row;
    }
}

/*
 * Lists the members of a user's network, each row showing a circle-cropped profile picture, name,
 * mobile number, rank and team size, read from a caller-supplied list of string maps.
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
import com.pelretor.R;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class NetworkAdapter extends BaseAdapter {
    Context context;
    /**
     * Maps are read by "name", "mobile", "mlm_user_rank", "total_team_size" and "profile_pic"; the
     * list is held by reference.
     */
    ArrayList<HashMap<String, String>> category;

    public NetworkAdapter(Context context, ArrayList<HashMap<String, String>> category) {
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
        // A new network_adapter row is inflated for every position.
        View row = inflater.inflate(R.layout.network_adapter, parent, false);


        ImageView img = (ImageView) row.findViewById(R.id.network_adapter_user_img);
        TextView name = (TextView) row.findViewById(R.id.network_adapter_name);
        // The variables are bound crosswise to their names: addres holds network_adapter_mobile
        // and shows the mobile number, while mobile holds network_adapter_address and shows the
        // team size.
        TextView addres = (TextView) row.findViewById(R.id.network_adapter_mobile);
        TextView mobile = (TextView) row.findViewById(R.id.network_adapter_address);
        TextView rank = (TextView) row.findViewById(R.id.network_adapter_rank);

        // Capture position and set results to the TextViews
        name.setText(category.get(position).get("name"));
        addres.setText(category.get(position).get("mobile"));
        rank.setText(category.get(position).get("mlm_user_rank"));
        mobile.setText(category.get(position).get("total_team_size"));

        // The profile picture URL is loaded through Glide and cropped to a circle using Glide's
        // bitmap pool.
        Glide.with(context).load(category.get(position).get("profile_pic")).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).into(img);
        return row;
    }
}

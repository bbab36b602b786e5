/*
 * Shows the logged-in user's payout history in a pull-to-refresh list. init posts an initial load
 * to the SwipeRefreshLayout so the spinner appears at once, and every pull calls payoutsList
 * again. payoutsList checks connectivity, posts the user id, and on a "true" status turns each
 * payout_data element into a map of task_name, task_description, amount and dated before
 * installing a new PayoutsAdapter. Offline, the spinner is only stopped.
 */
package com.pelretor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.adapters.PayoutsAdapter;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayoutHistory extends Fragment {

    View rootView;
    ListView list;
    SwipeRefreshLayout swipe;
    /**
     * Rebuilt on each load; holds one four-key map per payout and backs the current adapter.
     */
    private ArrayList<HashMap<String, String>> category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payout_list, null);
        init();
        return rootView;
    }

    public void init() {
        list = (ListView) rootView.findViewById(R.id.payout_list);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

        // Posting waits until the layout is attached, so setRefreshing visibly shows the spinner;
        // this first load runs once per view creation.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
                payoutsList();
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                payoutsList();
            }
        });

        titleSet("Payouts");
    }

    private void titleSet(String titletext) {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView) mToolbar.getRootView().findViewById(R.id.title_text);
        title.setText(titletext);
    }


    private void payoutsList() {

        if (CommonUtils.isOnline(getActivity())) {
            // A new list per call, so an adapter from an earlier load keeps its own list.
            category = new ArrayList<>();

            try {
                JSONObject obj = new JSONObject();
                // The user id is sent as an int, 0 if none is stored.
                obj.put("userId", getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));

                new ApH("https://app-server.example/api/v1/payout_history", obj).result(new OnApihit() {
                    @Override
                    public void result(String Responce) {
                        Log.e("AA", Responce);
                        category.clear();
                        // The spinner stops before parsing, so it stops even when the reply is
                        // malformed.
                        swipe.setRefreshing(false);
                        JSONObject obb;
                        try {
                            obb = new JSONObject(Responce);
                            if (obb.getString("status").equals("true")) {
                                JSONArray arr = new JSONArray(obb.getString("payout_data"));
                                // An empty array toasts but still reaches setAdapter, so the list
                                // is emptied on screen.
                                if (arr.length() == 0)
                                    new CommonUtils().toast(getActivity(), "Sorry no data found.");
                                // A row missing any of the four keys throws, skipping setAdapter
                                // and leaving the previous list displayed.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = new JSONObject(arr.getString(i));
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("task_name", obj.getString("task_name"));
                                    map.put("task_description", obj.getString("task_description"));
                                    map.put("amount", obj.getString("amount"));
                                    map.put("dated", obj.getString("dated"));
                                    category.add(map);
                                }
                                list.setAdapter(new PayoutsAdapter(getActivity(), category));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the spinner stops without a message and the list keeps its old rows.
            swipe.setRefreshing(false);
        }
    }

}

/*
 * Shows all of the logged-in user's transactions in a pull-to-refresh list. onCreateView only
 * inflates the layout; init runs from onResume, so each resume looks up the views again, posts a
 * fresh load and registers the refresh listener. getTransactions posts the user id and, on a
 * "true" status, maps each transaction_data element to seven string keys for a new
 * TransactionsAdapter.
 */
package com.pelretor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelretor.R;
import com.pelretor.adapters.TransactionsAdapter;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsAll extends Fragment {

    View rootView;
    ListView list;
    SwipeRefreshLayout swipe;
    /**
     * One seven-key map per transaction, rebuilt on every load.
     */
    private ArrayList<HashMap<String, String>> category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View lookups are left to init, which onResume calls.
        rootView = inflater.inflate(R.layout.transactions_list_2, null);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs init on each resume, so the list reloads every time the page becomes active
        // again.
        init();
    }

    private void init() {
        list = (ListView) rootView.findViewById(R.id.transactions_list);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

        // Posted so the spinner shows once the layout is attached.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
                getTransactions();
            }
        });

        // The layout holds a single refresh listener, so re-registering on each resume replaces
        // the previous one.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTransactions();
            }
        });

    }

    private void getTransactions() {
        if (CommonUtils.isOnline(getActivity())) {
            // A new list per call; an earlier adapter keeps its own list.
            category = new ArrayList<>();

            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));

                new ApH("https://app-server.example/api/v1/transactions", obj).result(new OnApihit() {
                    @Override
                    public void result(String Responce) {
                        Log.e("AA", Responce);
                        category.clear();
                        // Stopped before parsing, so a bad reply still ends the spinner.
                        swipe.setRefreshing(false);
                        JSONObject obb;
                        try {
                            obb = new JSONObject(Responce);
                            if (obb.getString("status").equals("true")) {
                                JSONArray arr = new JSONArray(obb.getString("transaction_data"));
                                // An empty array toasts and still installs an empty adapter,
                                // clearing the list.
                                if (arr.length() == 0)
                                    new CommonUtils().toast(getActivity(), "Sorry no data found.");
                                // A row missing any of the seven keys throws, skipping setAdapter
                                // so the old rows stay.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = new JSONObject(arr.getString(i));
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("user_id", obj.getString("user_id"));
                                    map.put("id", obj.getString("id"));
                                    map.put("title", obj.getString("title"));
                                    map.put("description", obj.getString("description"));
                                    map.put("amount", obj.getString("amount"));
                                    map.put("type", obj.getString("type"));
                                    map.put("dated", obj.getString("dated"));
                                    category.add(map);
                                }
                                list.setAdapter(new TransactionsAdapter(getActivity(), category));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the spinner stops and the list keeps its old rows without a message.
            swipe.setRefreshing(false);
        }

    }
}

/*
 * Shows the logged-in user's withdrawal history in a pull-to-refresh list. Each time the fragment
 * resumes, init binds the views, starts the refresh spinner and calls getTransactions, and a pull
 * gesture calls getTransactions again. getTransactions sends the stored user id to the
 * withdraw_history endpoint through ApH. The OnApihit callback rebuilds category from the returned
 * withdraw_data rows and sets a new AllTransactionsAdapter on the list. init reads its views
 * through v, so onCreateView must run first, which the Fragment lifecycle does before onResume.
 */
package com.pelretor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelretor.R;
import com.pelretor.adapters.AllTransactionsAdapter;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsDebit extends Fragment {
    SwipeRefreshLayout swipe;
    /**
     * Rows handed to the adapter, one map per withdrawal with the keys user_id, amount, status,
     * dated and id; a new list is created on every online fetch.
     */
    private ArrayList<HashMap<String, String>> category;
    ListView list;
    View v;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in v because init finds every view through it; with a null parent, layout params
        // from container are not applied to the root.
        v= inflater.inflate(R.layout.transactions_list,null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because init runs on every resume, the history reloads whenever the fragment comes back
        // to the foreground.
        init();
    }

    private void init() {
        list=((ListView)v.findViewById(R.id.transactions_list));
        swipe=(SwipeRefreshLayout)v.findViewById(R.id.swipe);
        // Posting to the view's queue runs the spinner start and the first fetch after the current
        // lifecycle call returns, rather than inline.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
                getTransactions();
            }
        });
        // On a pull gesture SwipeRefreshLayout shows its own spinner, so only the fetch is needed
        // here.
        swipe. setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getTransactions();
                // Fetching data from server


            }
        });

    }
    private void getTransactions(){

        // When offline, no request is made: the spinner is stopped and the current list is left as
        // it is.
        if (CommonUtils.isOnline(getActivity())){
            category = new ArrayList<HashMap<String, String>>();
            try {
                String Url= "https://backend.example/api/v1/withdraw_history";
                JSONObject obj=new JSONObject();
                // The user id comes from the login preferences and falls back to 0 if none is
                // stored.
                obj.put("userId",  getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID,0));
                new ApH(Url,obj).result(new OnApihit() {
                    @Override
                    public void result(String Responce) {
                        category.clear();
                        // The spinner is stopped before parsing, so it stops even when the body is
                        // not valid JSON.
                        swipe.setRefreshing(false);
                        try{
                            JSONObject obb=new JSONObject(Responce);
                            // Any status other than the string "true" leaves the list unchanged
                            // and shows no message.
                            if(obb.getString("status").equals("true")) {
                                // getString returns the array's JSON text, which is parsed again
                                // into a JSONArray; each element is re-parsed the same way below.
                                JSONArray arr=new JSONArray(obb.getString("withdraw_data"));
                                // On an empty array the toast is shown, the loop is skipped, and
                                // an adapter over the empty list still replaces the old rows.
                                if(arr.length()==0){
                                    new CommonUtils().toast(getActivity(),"Sorry no data found.");

                                }
                                for(int i=0;i<arr.length();i++) {
                                    JSONObject obj=new JSONObject(arr.getString(i));
                                    HashMap<String,String> map=new HashMap<String, String>();
                                    map.put("user_id",obj.getString("user_id"));
                                    map.put("amount",obj.getString("amount"));
                                    map.put("status",obj.getString("status"));
                                    map.put("dated",obj.getString("dated"));
                                    map.put("id",obj.getString("id"));
                                    category.add(map);

                                }
                                // A fresh adapter is set on every response instead of updating the
                                // old one.
                                list.setAdapter(new AllTransactionsAdapter(getActivity(),category));
                            }
                        }catch (Exception e){

                        }

                    }
                });

            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            swipe.setRefreshing(false);
        }
    }
}

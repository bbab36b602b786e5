/*
 * Shows the user's referral network. It has a header with team size, career level and direct
 * count, and a list of members below it. The first load starts from a posted runnable that also
 * turns on the spinner, and pull-to-refresh repeats it. A load, when the device is online, sends
 * the stored user id to the my_network endpoint through ApH. The callback shows and animates the
 * header, fills the three counters, and turns network_data into string maps for a new
 * NetworkAdapter. Every load replaces the category list.
 */
package com.pelretor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.adapters.NetworkAdapter;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network extends Fragment {
	private ArrayList<HashMap<String, String>> category;
	ListView list;
	SwipeRefreshLayout swipe;
	View rootView;
	TextView teamsize, position, directs;
	LinearLayout positionlayout;
	Animation enterAnimation;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.network_screen, null);
		init();
		return rootView;
	}

	public void init() {
		list = (ListView) rootView.findViewById(R.id.tasks_list);
		titleSet("My Network");
		swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		teamsize = (TextView) rootView.findViewById(R.id.mynetwork_size);
		position = (TextView) rootView.findViewById(R.id.mynetwork_position);
		positionlayout = (LinearLayout) rootView
				.findViewById(R.id.network_screen_layout);
		directs = (TextView) rootView.findViewById(R.id.mynetwork_directs);
		// The enter animation is loaded once here and replayed on the header at every response.
		enterAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.act_enter);
		// Posting runs the first load after attachment; the spinner is switched on by hand because
		// setRefreshing does not call onRefresh.
		swipe.post(new Runnable() {
			@Override
			public void run() {
				swipe.setRefreshing(true);
				loadNetwork();
			}
		});
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNetwork();
			}
		});
	}

	private void titleSet(String titletext) {
		Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		TextView title = (TextView) mToolbar.getRootView().findViewById(
				R.id.title_text);
		title.setText(titletext);
	}

	private void loadNetwork() {
		if (CommonUtils.isOnline(getActivity())) {
			// Each load starts from an empty list, so a refresh replaces members rather than
			// adding to them.
			category = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject obj = new JSONObject();
				// The user id goes out as an int and defaults to 0 when none is stored.
				obj.put("userId", getActivity()
						.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE)
						.getInt(Global.USER_ID, 0));
				new ApH("https://app.example/api/v1/my_network", obj)
						.result(new OnApihit() {
							@Override
							public void result(String Responce) {
								// The header is made visible and animated as soon as any response
								// arrives, before the status is checked, so it also appears when
								// the status is not "true".
								positionlayout.setVisibility(View.VISIBLE);
								positionlayout.startAnimation(enterAnimation);
								swipe.setRefreshing(false);
								try {
									JSONObject obb = new JSONObject(Responce);
									// Only status "true" updates the counters and the list.
									// Otherwise the previous values stay on screen.
									if (obb.getString("status").equals("true")) {
										// Each counter is shown with a fixed label, so a team_size
										// of "12" displays as "Total Team: 12".
										teamsize.setText("Total Team: "
												+ obb.getString("team_size"));
										position.setText("My Position: "
												+ obb.getString("career_level"));
										directs.setText("My Directs: "
												+ obb.getString("total_direct"));
										JSONArray arr = new JSONArray(
												obb.getString("network_data"));
										// An empty network_data array shows a toast, but the loop
										// and setAdapter still run and install an empty list.
										if (arr.length() == 0) {
											new CommonUtils()
													.toast(getActivity(),
															"Sorry no data found.");
										}
										for (int i = 0; i < arr.length(); i++) {
											// Each element is read as a string and re-parsed, then
											// copied into a map under the same five key names.
											JSONObject obj = new JSONObject(
													arr.getString(i));
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("name",
													obj.getString("name"));
											map.put("mobile",
													obj.getString("mobile"));
											map.put("profile_pic",
													obj.getString("profile_pic"));
											map.put("mlm_user_rank",
													obj.getString("mlm_user_rank"));
											map.put("total_team_size",
													obj.getString("total_team_size"));
											category.add(map);
										}
										// A missing field or bad JSON throws before this line, and
										// the catch below drops it silently, so the old adapter
										// stays.
										list.setAdapter(new NetworkAdapter(
												getActivity(), category));
									}
								} catch (Exception e) {
								}
							}
						});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// Offline, no request is made, and only the spinner is stopped.
			swipe.setRefreshing(false);
		}
	}
}

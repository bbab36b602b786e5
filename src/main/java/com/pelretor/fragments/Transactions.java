/*
 * Hosts two transaction pages, all transactions and withdrawals, in a ViewPager with a TabLayout,
 * and sets the toolbar title to "Transactions". init styles the tabs, fills the pager, and only
 * then links the TabLayout so each tab takes its label from the adapter. The pages live under this
 * fragment's child fragment manager.
 */
package com.pelretor.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.adapters.ViewPagerAdapter;

public class Transactions extends Fragment {

    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.transactions_screen, null);
        init();
        return rootView;
    }

    public void init() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs1);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // Accent background with light-grey unselected and white selected labels under a white
        // indicator.
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The indicator height is in pixels, not dp.
        tabLayout.setSelectedTabIndicatorHeight(3);
        tabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
        setupViewPager(viewPager);
        // Called after the adapter is set, since the tabs are created from its pages and titles.
        tabLayout.setupWithViewPager(viewPager);
        titleSet("Transactions");
    }

    private void titleSet(String titletext) {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView) mToolbar.getRootView().findViewById(R.id.title_text);
        title.setText(titletext);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new TransactionsAll(), "All Transactions");
        // The second tab's label is shown exactly as written here.
        adapter.addFragment(new TransactionsDebit(), "My Withdrawls");
        viewPager.setAdapter(adapter);

    }

}

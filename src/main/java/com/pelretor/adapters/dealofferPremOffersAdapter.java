/*
 * Serves a fixed pair of drawable banners as pager pages. Each page is a full-size, centre-cropped
 * ImageView that is built on demand and removed when the pager drops it.
 */
package com.pelretor.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelretor.R;

/**
 * Home's pager of premium-offer banners.
 */
public class dealofferPremOffersAdapter extends PagerAdapter {
    private final int[] banners = {R.drawable.placeholder_1, R.drawable.placeholde_2};

    @Override
    public int getCount() {
        return banners.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView banner = new ImageView(container.getContext());
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.setImageResource(banners[position]);
        container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's view itself as its key, so an identity check matches
        // a view to its key.
        return view == object;
    }
}

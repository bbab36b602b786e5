package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by the registry): the menu layout lies over the
 * activity's content, hidden until showMenu and hidden again by showContent.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true);
    }

    public void setMenu(int layout) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showContent(boolean animate) {
        setVisibility(GONE);
    }
}

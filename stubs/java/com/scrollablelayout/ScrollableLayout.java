package com.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for ScrollableLayout (not served by the registry): a vertical layout whose header stays
 * above the scrollable container the helper is told about.
 */
public class ScrollableLayout extends LinearLayout {
    private final Helper helper = new Helper();

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Helper getHelper() {
        return helper;
    }

    public static class Helper {
        private View container;

        public void setCurrentScrollableContainer(View container) {
            this.container = container;
        }
    }
}

/*
 * A Gallery subclass that adds no behaviour; its two-argument constructor lets layout XML inflate
 * it.
 */
package com.pelretor.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * PartyActivity's horizontally scrolling list of entries.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

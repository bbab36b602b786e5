/*
 * Adds one hidden, indeterminate bar to the activity's content view when constructed; show and
 * hide only switch its visibility.
 */
package com.pelretor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar centred over the activity's content while a request runs.
 */
public class ProgressBarHandler {
    private final ProgressBar progressBar;

    public ProgressBarHandler(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // The context must be an Activity with its content view set, or the cast or addView fails;
        // each new handler adds another bar.
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        progressBar.setVisibility(View.GONE);
    }
}

package com.pelretor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "Please wait..." progress dialog screens show while a call runs.
 */
public class Loader extends ProgressDialog {

    public Loader(Context context) {
        super(context);
        setMessage("Please wait...");
        setCancelable(false);
    }
}

/*
 * Builds the save-offer form map from the logged-in user id in the login preferences (0 when none)
 * and the given offer id.
 */
package com.pelretor.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Form parameters of the calls sent through NetworkRequestClass.
 */
public class AsynWebReqUtils {

    public static HashMap<String, String> getSaveOffer(Context context, String offerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "" + context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
        params.put("offerId", offerId);
        return params;
    }
}

package com.pelretor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelretor.R;

/**
 * Helpers every screen shares: the network and terms checks, alerts, toasts, the side menu and the
 * full-size image dialog.
 */
public class CommonUtils {

    /**
     * True when a network is connected; otherwise the user is told so.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        new CommonUtils().toast(context, "Please check your internet connection");
        return false;
    }

    /**
     * True when the screen's terms box is ticked; otherwise the user is asked to accept the terms.
     */
    public static boolean termsCheck(Context context) {
        CheckBox terms = (CheckBox) ((Activity) context).findViewById(R.id.terms_check);
        if (terms.isChecked()) {
            return true;
        }
        setAlertDialogBox(context, "Please accept the Terms & Conditions");
        return false;
    }

    /**
     * An OK alert. The app's theme is applied, as a receiver's context (ReffererReceiver) has none.
     */
    public static void setAlertDialogBox(Context context, String message) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme))
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Builds the side menu over the activity's content; SideBarFunction wires its rows.
     */
    public static SlidingMenu setSlidingMenu(Activity activity) {
        SlidingMenu menu = new SlidingMenu(activity);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.side_menu);
        return menu;
    }

    public void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void imageDialogue(Context context, String url) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        dialog.setContentView(image);
        Glide.with(context).load(url).placeholder(R.drawable.placeholder_1).into(image);
        dialog.setCancelable(true);
        dialog.show();
    }
}

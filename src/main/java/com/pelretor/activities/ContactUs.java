/*
 * Collects a subject and message from the user and passes them, with the stored login name and
 * mobile number, to whichever mail app the user picks from the system chooser. onCreate inflates
 * the layout, then titleSet sets up the shared toolbar and sliding menu, and then init binds the
 * form fields. init registers the activity itself as the send button's listener, so onClick
 * handles every press of that button.
 */
package com.pelretor.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.R;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.SideBarFunction;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class ContactUs extends AppCompatActivity implements View.OnClickListener {

    EditText name, email, subject, description;
    Button send;
    SlidingMenu menu;
    Toolbar mToolbar;
    TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_activit);
        // titleSet must run after setContentView, because it looks up the toolbar and its icons in
        // the inflated layout; if they are not found, the casts give null and the setVisibility
        // calls throw.
        titleSet("Contact Us");
        init();


    }

    private void init() {
        name = (EditText) findViewById(R.id.contact_name);
        email = (EditText) findViewById(R.id.contact_email);
        description = (EditText) findViewById(R.id.contact_message);
        subject = (EditText) findViewById(R.id.contact_subject);
        send = (Button) findViewById(R.id.contact_send);

        send.setOnClickListener(this);
    }

    /**
     * Sets up the toolbar for a sub-screen: the menu, location and logo icons are hidden, and the
     * back arrow and text title are shown. The back arrow calls onBackPressed. The sliding menu
     * built by CommonUtils is handed to SideBarFunction along with this activity.
     */
    private void titleSet(String titletext) {
        menu = CommonUtils.setSlidingMenu(this);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);

        // The icons are searched from the window's root view, so they are found even if they sit
        // outside the toolbar itself.
        View view = mToolbar.getRootView();
        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        ImageView img = (ImageView) view.findViewById(R.id.title_back);
        ImageView location = (ImageView) view.findViewById(R.id.place_pick_button);
        ImageView logo = (ImageView) view.findViewById(R.id.title_image);
        title = (TextView) view.findViewById(R.id.title_text);
        menubutton.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        location.setVisibility(View.GONE);
        logo.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);

        new SideBarFunction(menu,this);

        title.setText(titletext);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.contact_send:
                // Only subject and message are required; the name and email fields bound in init
                // are never read. The test is length zero, so a subject of a single space passes.
                if(subject.getText().toString().length() ==0||description.getText().toString().length()==0){
                    CommonUtils.setAlertDialogBox(ContactUs.this,"Please enter Subject and Message");
                }else {
                    SharedPreferences sp = getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);


                    // Both texts come from the login preferences; with nothing stored, getString
                    // returns "", so a subject "Hi" becomes " with subject to Hi".
                    String subjecttext = sp.getString(Global.USER_MOBILE, "") + " with subject to " + subject.getText().toString();
                    String message = "Message by: " + sp.getString(Global.USER_NAME, "") + " with " + description.getText().toString();

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // EXTRA_EMAIL expects an array of recipient addresses, even when there is only
                    // one.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            "info@offers-backend.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, subjecttext);
                    i.putExtra(Intent.EXTRA_TEXT, message);
                    // createChooser lets the user pick a mail app. If no activity can handle the
                    // intent, ActivityNotFoundException is caught and a toast is shown instead of
                    // crashing.
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(ContactUs.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            default:
                break;
        }
    }
}

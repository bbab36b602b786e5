/*
 * Shows the question_screen layout and turns the shared toolbar into a titled back bar: the menu
 * button and logo are hidden, and the back arrow and a "Questions" title are shown.
 */
package com.pelretor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.R;

/**
 * The screen Assembly_screen's like button opens, under a toolbar with a back button.
 */
public class QuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_screen);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's views are looked up from the window's root view, so they are found
        // wherever they sit in the hierarchy.
        View view = mToolbar.getRootView();
        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        ImageView img = (ImageView) view.findViewById(R.id.title_back);
        ImageView logo = (ImageView) view.findViewById(R.id.title_image);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        menubutton.setVisibility(View.GONE);
        logo.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("Questions");
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow works like the system back key, so both leave this screen the
                // same way.
                onBackPressed();
            }
        });
    }
}

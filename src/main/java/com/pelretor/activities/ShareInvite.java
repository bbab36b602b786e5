/*
 * Activity that only displays the share_invite layout and adds no behaviour of its own.
 */
package com.pelretor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelretor.R;

public class ShareInvite extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_invite);

    }
}

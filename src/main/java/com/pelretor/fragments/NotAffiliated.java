/*
 * Lets the user join the affiliate network under a sponsor id that is typed in, filled from a QR
 * scan, or replaced by the fixed id "company" when the checkbox is ticked. init wires the views:
 * the join button's listener settles the id into sponsorId and calls sponsorAdd, which posts it
 * together with the logged-in user id. On a "true" status the returned url is saved in the login
 * preferences and Home replaces this activity; otherwise the server's msg is toasted. A scan
 * result comes back through onActivityResult under request code 0 and is written into the id
 * field.
 */
package com.pelretor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotAffiliated extends Fragment implements View.OnClickListener {

    View rootView;
    Button button, scanqr;
    Loader pd;
    CheckBox checkBox;
    EditText sponidedit;
    /**
     * Set by the join button's listener just before sponsorAdd runs; sponsorAdd reads this field,
     * not the edit text.
     */
    String sponsorId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.invite_task, null);
        init();
        return rootView;
    }

    private void init() {
        pd = new Loader(getActivity());
        button = (Button) rootView.findViewById(R.id.invite_sponc_join);
        checkBox = (CheckBox) rootView.findViewById(R.id.invite_check_id);
        sponidedit = (EditText) rootView.findViewById(R.id.invite_sponc_id);
        scanqr = (Button) rootView.findViewById(R.id.invite_sponc_scan);
        scanqr.setOnClickListener(this);

        // Ticking locks the field and shows "company"; unticking empties it, so an id typed or
        // scanned before ticking is lost.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sponidedit.setEnabled(false);
                    sponidedit.setText("company");

                } else {
                    sponidedit.setEnabled(true);
                    sponidedit.setText("");
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticked, the typed text must be non-empty; it is not trimmed, so a field
                // holding only spaces passes. Ticked, "company" is used whatever the field shows.
                if (!checkBox.isChecked()) {
                    sponsorId = sponidedit.getText().toString();
                    if (!sponsorId.equals("")) {
                        sponsorAdd();
                    } else {
                        new CommonUtils().toast(getActivity(), "Please Enter Id");
                    }
                } else {
                    sponsorId = "company";
                    sponsorAdd();
                }
            }
        });

        titleSet("Sponsor");
    }

    private void sponsorAdd() {
        Log.e("AA", sponsorId);
        // The loader is dismissed only inside the response callback.
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();
            // The stored user id is sent as a string by joining it to "", so a stored 42 is sent
            // as "42", and 0 if none is stored.
            params.put("userId", "" + getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
            // The key is spelled "sponserId"; renaming it changes the request body.
            params.put("sponserId", sponsorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request runs asynchronously and its reply arrives in result.
        new ApH("https://app-server.example/api/v1/be_affiliate", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                pd.dismiss();
                Log.e("Response", Responce);
                JSONObject obj;
                try {
                    obj = new JSONObject(Responce);
                    // Only the exact string "true" counts as success; any other status shows the
                    // server's msg instead.
                    if (obj.getString("status").equals("true")) {
                        // commit writes synchronously, so the url is stored before Home starts.
                        getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString(Global.USER_SHAREDATA, obj.getString("url")).commit();
                        new CommonUtils().toast(getActivity(), "Congratulations! You have joined our Affiliation Network.");
                        startActivity(new Intent(getActivity(), Home.class));
                        // Finishing the host activity keeps Back from returning to this screen
                        // after joining.
                        getActivity().finish();
                    } else {
                        new CommonUtils().toast(getActivity(), obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void titleSet(String titletext) {
        // The title view lives in the host activity's toolbar, so the activity must contain
        // R.id.toolbar.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = (TextView) mToolbar.getRootView().findViewById(R.id.title_text);
        title.setText(titletext);
    }

    @Override
    public void onClick(View v) {
        // Only the scan button uses this listener; the join button has its own.
        switch (v.getId()){
            case R.id.invite_sponc_scan :
                scanBarcode();
                break;
        }
    }

    //QR code
    public void scanBarcode() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the field as it was. A scan while the box is ticked still
        // replaces the text, but joining then sends "company".
        if (requestCode == 0) {
            if (resultCode == getActivity().RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                sponidedit.setText(contents);
            }
        }
    }

}

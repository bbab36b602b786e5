/*
 * Shows the user's wallet balance and lets them request a withdrawal from it. init, run from
 * onCreateView, binds the views, sets the toolbar title, hides the KYC button and calls
 * getBalance. getBalance stores the numeric balance in exactamount. The withdraw button opens a
 * dialog only when exactamount is at least 500. Submitting the dialog checks the amount against
 * exactamount and calls addPoints, which on success closes the dialog and calls getBalance again.
 * The Loader pd is shared by both requests.
 */
package com.pelretor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.activities.KycUpgrade;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends Fragment implements View.OnClickListener {
    View v;
    TextView balance;
    Button withdraw,kyc,submit,cancel;
    Dialog dialog;
    EditText amounttext;
    /**
     * Last balance parsed by getBalance; it stays 0 until a successful response, so the withdraw
     * button is refused until then.
     */
    float exactamount;
    Loader pd;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.wallet_screen,null);
        // init needs v, so it runs after the layout is inflated.
        init();
        return v;
    }

    public void init() {
        balance=(TextView)v.findViewById(R.id.wallet_balance);
        withdraw=(Button)v.findViewById(R.id.wallet_withdraw);
        kyc=(Button)v.findViewById(R.id.wallet_kyc_button);
        withdraw.setOnClickListener(this);
        kyc.setOnClickListener(this);
        pd=new Loader(getActivity());
        titleSet("Wallet");
        kyc.setVisibility(View.GONE);

        getBalance();
    }

    private void titleSet(String titletext) {
        Toolbar mToolbar;
        mToolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        // The title view is found from the toolbar's root view, so it can sit anywhere in the
        // activity's hierarchy.
        TextView title=(TextView)mToolbar.getRootView().findViewById(R.id.title_text);


        title.setText(titletext);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.wallet_withdraw:
                // The 500 bound is inclusive: a balance of 500 opens the dialog, while 499.5 shows
                // the toast.
                if(exactamount>=500) {
                    withdrawDialogue(getActivity());
                }else{
                    new CommonUtils().toast(getActivity(),"Amount should be more than 500");
                }
                break;

            case R.id.wallet_kyc_button:
                startActivity(new Intent(getActivity(), KycUpgrade.class));
                getActivity().overridePendingTransition(0,0);
                break;

        }
    }
    private void getBalance(){
        // Show is guarded so a loader that is already on screen is not shown a second time.
        if(!pd.isShowing()){
            pd.show();
        }
        balance.setText("Getting Balance..!!");

        JSONObject params=null;
        try{
            params = new JSONObject();
            // The user id is sent as a string here, built by concatenation.
            params.put("userId",""+ getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID,0));

        }catch (JSONException e1){
            e1.printStackTrace();
        }
        new ApH("https://backend.example/api/v1/get_balance",params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                // The loader is dismissed before parsing, so it closes even when the response
                // cannot be read.
                pd.dismiss();

                try{
                    JSONObject obj=new JSONObject(Responce);
                    if(obj.getString("status").equals("true")){
                        // Parsing comes before setText, so an unparseable balance keeps the old
                        // exactamount and leaves the "Getting Balance..!!" label in place.
                        exactamount=Float.parseFloat(obj.getString("balance"));
                        balance.setText("रु "+obj.getString("balance"));

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void addPoints(String amount){
        pd.show();

        JSONObject params=null;
        try{
            params = new JSONObject();
            // amount is built from the parsed float in withdrawDialogue, so an entry of "750" is
            // sent as "750.0".
            params.put("amount",  amount);
            params.put("userId",""+ getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID,0));

        }catch (JSONException e1){
            e1.printStackTrace();
        }
        new ApH("https://backend.example/api/v1/add_withdraw",params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
            pd.dismiss();
            try{
                JSONObject obj=new JSONObject(Responce);
                if(obj.getString("status").equals("true")){
                    // On success the field is cleared, the dialog is closed and getBalance
                    // refreshes exactamount, so the next check uses the new balance; on failure
                    // the dialog stays open and no message is shown.
                    amounttext.setText("");
                    if(dialog.isShowing()){

                        dialog.dismiss();
                    }

                    new CommonUtils().toast(getActivity(),"Your Transaction is Under Process!");
                   getBalance();

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            }
        });
    }


    private void withdrawDialogue(Context c) {
        // A new Dialog is built on each open and overwrites dialog and amounttext, which
        // addPoints' callback then uses.
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.wallet_withdraw_dialogue);
        amounttext=(EditText)dialog.findViewById(R.id.wallet_amout_edit);
        cancel=(Button)dialog.findViewById(R.id.wallet_withdraw_cancel);
        submit=(Button)dialog.findViewById(R.id.wallet_withdraw_click);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount=amounttext.getText().toString();
                // Empty input is ignored without a message, and text that is not a number returns
                // silently below.
                if(!amount.equals("")){
                                   float  amountin;
                    try {
                        amountin=Float.parseFloat(amount);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    float tamount=exactamount;
                    // The amount is compared with the cached balance: with a balance of 800,
                    // entering 900 shows the toast and entering 800 goes through.
                    if(amountin>tamount) {
                        new CommonUtils().toast(getActivity(),"Amount is more then balance");
                    }else{
                        addPoints(""+amountin);
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

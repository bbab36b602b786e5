/*
 * Wires up the views of a SlidingMenu side drawer and handles taps on them. The constructor looks
 * up each row, registers this object as the click listener for most of them, and decides from the
 * stored "useraffiliate" preference whether the affiliate submenu starts expanded. It also builds
 * a Google sign-in client, shows the stored user name, and loads the stored user image as a
 * circle. onClick routes on the tapped view id: affiliate submenu rows go through switchFragment,
 * most other rows start an activity, and the logout row opens a confirmation dialog. The context
 * must be a FragmentActivity, because the Google client is auto-managed by it.
 */
package com.pelretor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pelretor.R;
import com.pelretor.activities.AffliatePrograms;
import com.pelretor.activities.ContactUs;
import com.pelretor.activities.DealsOffers;
import com.pelretor.activities.Favourites;
import com.pelretor.activities.Home;
import com.pelretor.activities.PartyActivity;
import com.pelretor.activities.Settings;
import com.pelretor.activities.ShareInvite;
import com.pelretor.fragments.Affiliated;
import com.pelretor.fragments.Network;
import com.pelretor.fragments.NotAffiliated;
import com.pelretor.fragments.PayoutHistory;
import com.pelretor.fragments.Tasks;
import com.pelretor.fragments.Transactions;
import com.pelretor.fragments.Wallet;
import com.pelretor.loginSignup.LoginActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SideBarFunction implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {


    SlidingMenu menu;
    Context context;
    ImageView userimage;
    RelativeLayout tour, deal, election, contactus, refer;

    SharedPreferences preferences;
    ImageView blurimage;
    TextView usernameview;
    LinearLayout tourp;
    RelativeLayout prog;
    LinearLayout logout;
    RelativeLayout eduction,transactions,payouthistory,network,work;
    RelativeLayout advertising;
    RelativeLayout favourites;
    RelativeLayout tasks;
    RelativeLayout wallet,invite;
    ImageView tourplus,progplus,dealplus,electionplus;
    /**
     * Holds the dialog most recently built by logoutdialogue, and its button listeners dismiss
     * through this field.
     */
    Dialog dialog;
    /**
     * Built in the constructor and used only during logout, to sign out of Google while it is
     * connected.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Set once in the constructor from the stored flag. onClick reads it to decide whether the
     * programs row toggles the submenu or opens NotAffiliated.
     */
    boolean isAffiliated = false;

    /**
     * menu must already hold the side-drawer layout, because every view is looked up in it, and a
     * missing id would leave a null field that fails when its listener is set. context must be a
     * FragmentActivity for enableAutoManage, and an Activity for the transitions in onClick.
     */
    public SideBarFunction(SlidingMenu menu, Context context) {

        this.menu = menu;
        this.context = context;

        preferences = context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);

        userimage = (ImageView) menu.findViewById(R.id.side_userimage);
        usernameview = (TextView) menu.findViewById(R.id.side_username);
        tour = (RelativeLayout) menu.findViewById(R.id.side_tour);
        prog = (RelativeLayout) menu.findViewById(R.id.side_prog1);
        deal = (RelativeLayout) menu.findViewById(R.id.side_deal);
        election = (RelativeLayout) menu.findViewById(R.id.side_election);
        eduction = (RelativeLayout) menu.findViewById(R.id.side_education);
        advertising = (RelativeLayout) menu.findViewById(R.id.side_advertising);
        favourites = (RelativeLayout) menu.findViewById(R.id.side_favourites);
        contactus = (RelativeLayout) menu.findViewById(R.id.side_contact);
        refer = (RelativeLayout) menu.findViewById(R.id.side_refer);

        logout = (LinearLayout) menu.findViewById(R.id.side_logout);
        tourplus = (ImageView) menu.findViewById(R.id.side_tour_plus);
        progplus = (ImageView) menu.findViewById(R.id.side_prog_image);
        dealplus = (ImageView) menu.findViewById(R.id.side_deal_image);
        blurimage = (ImageView) menu.findViewById(R.id.side_blur_image);
        electionplus = (ImageView) menu.findViewById(R.id.side_election_image);
        tourp = (LinearLayout) menu.findViewById(R.id.tour_menu);

        prog.setOnClickListener(this);
        logout.setOnClickListener(this);
        deal.setOnClickListener(this);
        tour.setOnClickListener(this);
        election.setOnClickListener(this);
        eduction.setOnClickListener(this);
        advertising.setOnClickListener(this);
        favourites.setOnClickListener(this);
        refer.setOnClickListener(this);
        contactus.setOnClickListener(this);

        tasks = (RelativeLayout) menu.findViewById(R.id.side_tasks);
        wallet = (RelativeLayout) menu.findViewById(R.id.side_wallet);
        transactions = (RelativeLayout) menu.findViewById(R.id.side_transactions);
        payouthistory = (RelativeLayout) menu.findViewById(R.id.side_payout_history);
        network = (RelativeLayout) menu.findViewById(R.id.side_ur_network);
        work = (RelativeLayout) menu.findViewById(R.id.side_work);
        invite = (RelativeLayout) menu.findViewById(R.id.side_invite);
        // Only the row for the current screen is explicitly enabled here, and the other rows keep
        // whatever enabled state the layout gives them.
        if (context instanceof Home){
            tour.setEnabled(true);
        }else if (context instanceof AffliatePrograms){
            prog.setEnabled(true);
        }
        // Any stored value other than "1" counts as not affiliated, including a missing key, which
        // reads as the default "0".
        if (preferences.getString("useraffiliate", "0").equals("1")){
            isAffiliated = true;
        }else {
            isAffiliated = false;
        }

        Log.e("AAB",""+isAffiliated);
        // Affiliated users start with the submenu expanded and a minus icon. Everyone else starts
        // collapsed, with an arrow icon.
        if (isAffiliated) {
            progplus.setImageResource(R.drawable.side_minus);
            tourp.setVisibility(View.VISIBLE);
            if (context instanceof AffliatePrograms) {

                if (isAffiliated) {
                    tourp.setVisibility(View.VISIBLE);

                } else {
                    tourp.setVisibility(View.GONE);
                }
            }

            }else {
            tourp.setVisibility(View.GONE);
            progplus.setImageResource(R.drawable.side_arrow);
        }

        tasks.setOnClickListener(this);
        wallet.setOnClickListener(this);
        transactions.setOnClickListener(this);
        payouthistory.setOnClickListener(this);
        network.setOnClickListener(this);
        work.setOnClickListener(this);
        invite.setOnClickListener(this);

        // Only the email scope is requested, because this client is used here just to sign out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to the host activity's lifecycle and
        // reports failures to onConnectionFailed. The cast throws ClassCastException if context is
        // not a FragmentActivity.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((FragmentActivity) context, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // Reads the same login preferences file as the field, so a missing user name shows as
        // blank text.
        SharedPreferences preferences = context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);
        usernameview.setText(preferences.getString(Global.USER_NAME, ""));
        // Glide loads the stored image asynchronously and crops it to a circle, using bitmaps from
        // its shared pool.
        Glide.with(context)
                .load(preferences.getString(Global.USER_IMAGE, ""))
                .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                .into(userimage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The submenu rows pass codes 1 to 6. The code is used only when the host is not
            // AffliatePrograms, where it travels as the "data" extra.
            case R.id.side_tasks:
                switchFragment(new Tasks(), 1);
                break;
            case R.id.side_wallet:
                switchFragment(new Wallet(), 2);
                break;
            case R.id.side_transactions:
                switchFragment(new Transactions(), 3);
                break;
            case R.id.side_payout_history:
                switchFragment(new PayoutHistory(), 4);
                break;
            case R.id.side_ur_network:
                switchFragment(new Network(), 5);
                break;
            case R.id.side_invite:
                switchFragment(new Affiliated(), 6);
                break;

            // From Home this just closes the drawer. From any other screen it opens Home and
            // finishes the current activity, so Back does not return to it.
            case R.id.side_tour:
                menu.showContent(true);
                if (!(context instanceof Home)) {
                    context.startActivity(new Intent(context, Home.class));
                    ((Activity) context).overridePendingTransition(0, 0);
                    ((Activity) context).finish();
                }
                break;

            // For affiliated users the current visibility decides the toggle: a shown submenu
            // becomes hidden with a plus icon, and a hidden one becomes shown with a minus icon.
            // Others are sent to NotAffiliated with code 0.
            case R.id.side_prog1:
                if (isAffiliated) {
                    if (tourp.isShown()) {
                        progplus.setImageResource(R.drawable.side_plus);
                        tourp.setVisibility(View.GONE);
                    } else {
                        progplus.setImageResource(R.drawable.side_minus);
                        tourp.setVisibility(View.VISIBLE);
                    }

                }else {
                    switchFragment(new NotAffiliated(),0);

                }
                break;

            // Unlike the Home row, these rows start the new activity on top without finishing the
            // current one, so Back returns here. overridePendingTransition(0, 0) removes the
            // animation.
            case R.id.side_deal:
                menu.showContent(true);
                context.startActivity(new Intent(context, DealsOffers.class));
                ((Activity) context).overridePendingTransition(0, 0);
                break;

            case R.id.side_election:
                menu.showContent(true);
                new CommonUtils().toast(context,"Coming Soon");
                context.startActivity(new Intent(context, PartyActivity.class));
                ((Activity) context).overridePendingTransition(0, 0);
                break;

            case R.id.side_education:
                menu.showContent(true);
                new CommonUtils().toast(context,"Coming Soon");
                break;

            case R.id.side_advertising:
                menu.showContent(true);
                context.startActivity(new Intent(context, Settings.class));
                ((Activity) context).overridePendingTransition(0, 0);
                break;
            case R.id.side_favourites:
                menu.showContent(true);
                context.startActivity(new Intent(context, Favourites.class));
                ((Activity) context).overridePendingTransition(0, 0);
                break;

            case R.id.side_refer:
                menu.showContent(true);
                context.startActivity(new Intent(context, ShareInvite.class));
                ((Activity) context).overridePendingTransition(0, 0);
                break;

            case R.id.side_contact:
                menu.showContent(true);
                context.startActivity(new Intent(context, ContactUs.class));
                ((Activity) context).overridePendingTransition(0, 0);
                break;

            case R.id.side_logout:
                logoutdialogue(context);
                break;


            default:
                break;


        }


    }

    /**
     * Inside AffliatePrograms the fragment replaces the one in fragment_container, without a
     * back-stack entry. From any other screen, AffliatePrograms is relaunched with pos and the
     * current activity finishes.
     */
    private void switchFragment(Fragment fragment, int pos) {
        menu.showContent(true);
        if (context instanceof AffliatePrograms) {
            ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).
                    commit();
        } else {
            // AffliatePrograms receives pos as the int extra "data". finish() removes the calling
            // screen, so Back from the new screen does not return to it.
            Intent intent = new Intent(context, AffliatePrograms.class);
            intent.putExtra("data", pos);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
            ((Activity) context).finish();
        }
    }

    /**
     * Each call builds a fresh dialog from logout_dialogue. The close icon and No only dismiss it,
     * and setCancelable(true) also lets Back or an outside tap cancel it.
     */
    private void logoutdialogue(final Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.logout_dialogue);
        dialog.setCancelable(true);
        Button yesb = (Button) dialog.findViewById(R.id.logout_yes);
        Button no = (Button) dialog.findViewById(R.id.logout_no);

        ImageView close = (ImageView) dialog.findViewById(R.id.dialogue_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yesb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Initialising the SDK before asking for LoginManager means the Facebook logout
                // works even if this screen never initialised it.
                FacebookSdk.sdkInitialize(context);
                LoginManager logoutFacebook = LoginManager.getInstance();
                if (logoutFacebook != null) {
                    logoutFacebook.logOut();
                }
                // Google sign-out is attempted only while the auto-managed client is connected,
                // and otherwise logout goes on without it. The result callback takes no action on
                // the returned status.
                if (mGoogleApiClient.isConnected()){
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {

                                }
                            });
                }

                // LoginActivity is started and this screen finished before the login preferences
                // are cleared. commit() writes synchronously, so the preferences are already empty
                // on disk when it returns.
                context.startActivity(new Intent(context, LoginActivity.class));
                ((Activity) context).finish();

                context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().clear().commit();
                dialog.dismiss();


            }
        });


        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Required by enableAutoManage, and no action is taken here. After a failure isConnected()
     * stays false, so logout skips the Google sign-out.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}

/*
 * Screen that collects four text fields (account, PAN, IFSC, name) and two images. init binds the
 * views, sends every click to onClick, and starts both image slots with their upload prompts
 * showing. Tapping an upload control opens the pick dialog and records the target slot in
 * imageviewcheck. The picked bitmap arrives in onPickImageResult, which swaps that slot from its
 * upload prompt to its preview. The cross controls undo the swap and clear the image, and submit
 * passes the field text to Validations.validateKyC.
 */
package com.pelretor.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Validations;
import com.vansuita.pickimage.IPickResult;
import com.vansuita.pickimage.PickImageDialog;
import com.vansuita.pickimage.PickSetup;

public class KycUpgrade extends AppCompatActivity implements IPickResult.IPickError,IPickResult.IPickResultBitmap,IPickResult.IPickResultUri,View.OnClickListener {

    ImageView cross1,cross2,image1,image2,imageclick1,imageclick2;
    LinearLayout upload1,upload2;
    RelativeLayout pic1,pic2;
    EditText accountedit,panedit,ifscedit,nameedit;
    Button submit;
    CheckBox termscheck;
    TextView termsclick;

    // Which slot the picked image goes to: 1 = first image, 0 = second image
    int imageviewcheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_upgrade_screen);
        init();
    }

    /**
     * The toolbar's icons are found through getRootView, which is the window's root, so the ids
     * are searched across the whole screen. The menu and location icons are hidden, and only the
     * back arrow is shown.
     */
    private void init() {
        Toolbar mToolbar;
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        View view = mToolbar.getRootView();
        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        ImageView img = (ImageView) view.findViewById(R.id.title_back);
        ImageView location = (ImageView) view.findViewById(R.id.place_pick_button);
        menubutton.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        location.setVisibility(View.GONE);

        image1 = (ImageView)findViewById(R.id.kyc_image1);
        image2 = (ImageView)findViewById(R.id.kyc_image2);
        accountedit = (EditText)findViewById(R.id.kyc_account);
        panedit = (EditText)findViewById(R.id.kyc_pan);
        ifscedit = (EditText)findViewById(R.id.kyc_ifsc);
        nameedit = (EditText)findViewById(R.id.kyc_name);
        submit = (Button)findViewById(R.id.kyc_submit);
        termscheck = (CheckBox)findViewById(R.id.kyc_terms_check);
        termsclick = (TextView)findViewById(R.id.kyc_terms_click);
        cross1 = (ImageView) findViewById(R.id.kyc_image1_cross);
        cross2 = (ImageView) findViewById(R.id.kyc_image2_cross);
        upload1 = (LinearLayout)findViewById(R.id.kyc_upload1);
        upload2 = (LinearLayout)findViewById(R.id.kyc_upload2);
        pic1 = (RelativeLayout) findViewById(R.id.kyc_pic1);
        pic2 = (RelativeLayout)findViewById(R.id.kyc_pic2);
        imageclick1 = (ImageView)findViewById(R.id.kyc_image1_click);
        imageclick2 = (ImageView)findViewById(R.id.kyc_image2_click);

        // Six sources share this activity as their listener and are told apart by view id in
        // onClick. image1 and image2 get no listener, so taps on a slot reach only its imageclick
        // view.
        submit.setOnClickListener(this);
        img.setOnClickListener(this);
        cross1.setOnClickListener(this);
        cross2.setOnClickListener(this);
        imageclick1.setOnClickListener(this);
        imageclick2.setOnClickListener(this);

        // Each slot is a pair of views: the upload layout and the preview layout. Exactly one of
        // the pair is visible at a time. onPickImageResult and the cross cases flip the pair.
        upload1.setVisibility(View.VISIBLE);
        pic1.setVisibility(View.GONE);
        upload2.setVisibility(View.VISIBLE);
        pic2.setVisibility(View.GONE);

    }

    /**
     * Passing this activity to the dialog makes the library call back through the IPickResult
     * interfaces it implements. Image size is set to 200, and flip is enabled.
     */
    private void getImages() {
        PickSetup setup = new PickSetup();
        setup.setTitle("OfferFinder");
        setup.setFlip(true);
        setup.setCancelText("Cancel");
        setup.setImageSize(200);
        PickImageDialog.on(this, setup);
    }


    @Override
    public void onPickError(Exception e) {
        // Failures from the picker are shown only as a toast with the exception message. Neither
        // slot changes.
        new CommonUtils().toast(KycUpgrade.this, "Message= " + e.getMessage());
    }

    @Override
    public void onPickImageResult(Bitmap bitmap) {
        // The field defaults to 0, so a bitmap that arrives before any upload tap goes to the
        // second slot. Values other than 1 or 0 drop the bitmap.
        if(imageviewcheck == 1){
            image1.setImageBitmap(bitmap);
            upload1.setVisibility(View.GONE);
            pic1.setVisibility(View.VISIBLE);
        }else if (imageviewcheck == 0){
            upload2.setVisibility(View.GONE);
            pic2.setVisibility(View.VISIBLE);
            image2.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onPickImageResult(Uri uri) {
    }
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex("_data");
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.title_back :
                onBackPressed();
                break;

            case R.id.kyc_image1_cross :
                upload1.setVisibility(View.VISIBLE);
                pic1.setVisibility(View.GONE);
                // Resource id 0 removes the drawable, so the preview is blank if it is shown again
                // before a new pick.
                image1.setImageResource(0);
                break;

            case R.id.kyc_image1_click :
                getImages();
                // The slot is set after the dialog is opened. It only has to be correct by the
                // time the pick result is delivered.
                imageviewcheck = 1;
                break;
            case R.id.kyc_image2_cross :
                upload2.setVisibility(View.VISIBLE);
                pic2.setVisibility(View.GONE);
                image2.setImageResource(0);
                break;

            case R.id.kyc_image2_click :
                getImages();
                imageviewcheck = 0;
                break;

            case R.id.kyc_submit :
                String ifsc = ifscedit.getText().toString();
                String accountnum = accountedit.getText().toString();
                String name = nameedit.getText().toString();
                String pannumber = panedit.getText().toString();
               // The text is passed as typed, with no trimming. The first two string arguments are
               // empty literals, and the images are not passed.
               Validations.validateKyC(KycUpgrade.this,"","",name,accountnum,ifsc,pannumber);

                break;
        }

    }
}

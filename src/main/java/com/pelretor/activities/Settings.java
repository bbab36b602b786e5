/*
 * Activity for the user's profile and notification settings, all backed by the PREF_LOGIN
 * preferences. The sound and vibration switches and the seek bar start from stored values and
 * write back each change at once. The name is edited in place: the button label holds the mode,
 * and "Done" sends the new name to the server, which stores it locally on success. Choosing a
 * photo first checks runtime permissions on Android M and later, then opens the pick-image dialog.
 * The dialog's bitmap result is shown at once, and its URI result is turned into a file path and
 * uploaded. The server's reply is saved as the image that setData loads next time.
 */
package com.pelretor.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelretor.R;
import com.pelretor.loginSignup.ChangePassword;
import com.pelretor.utils.AddImageAPI;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;
import com.vansuita.pickimage.IPickResult;
import com.vansuita.pickimage.PickImageDialog;
import com.vansuita.pickimage.PickSetup;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the pick-image library's error, bitmap and URI callbacks, and is the click listener
 * for the three buttons registered in init.
 */
public class Settings extends AppCompatActivity implements IPickResult.IPickError, IPickResult.IPickResultBitmap, IPickResult.IPickResultUri, View.OnClickListener {

    Toolbar mToolbar;

    SeekBar seek;
    Switch sound, vibration;
    /**
     * Shown while a name change or image upload is in flight, and dismissed in that request's
     * response callback.
     */
    Loader progressDialog;

    /**
     * Login store holding the user id, name and image, plus the sound, vibration and radius
     * settings read and written here.
     */
    SharedPreferences preferences;
    Button imagebutton,changepassword,editnamebutton;
    TextView imagename;
    EditText nametext;
    RelativeLayout blirimagev;
    ImageView profileimage;

    /**
     * Results of the last checkPermission call, each PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    int cameraPermission, readStoragePermission, writeStoragePermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because init looks up views in that layout.
        init();
    }

    private void init() {
        progressDialog = new Loader(this);
        preferences = getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);
        seek = (SeekBar) findViewById(R.id.sbBar);
        sound = (Switch) findViewById(R.id.notification_toggle);
        vibration = (Switch) findViewById(R.id.notification_vibration_toggle);
        imagebutton = (Button) findViewById(R.id.choose_image);
        imagename = (TextView) findViewById(R.id.profile_user_name);
        nametext = (EditText) findViewById(R.id.profile_FirstName);
        profileimage = (ImageView) findViewById(R.id.profile_pic);
        blirimagev = (RelativeLayout) findViewById(R.id.profile_blurimageview);
        editnamebutton = (Button) findViewById(R.id.profile_editname_button);
        changepassword = (Button) findViewById(R.id.profile_change_password);

        imagebutton.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        editnamebutton.setOnClickListener(this);
        // With nothing stored, sound and vibration start on and the radius starts at 0.
        sound.setChecked(this.preferences.getBoolean(Global.USER_SOUND, true));
        seek.setProgress(this.preferences.getInt(Global.USER_RADIUS, 0));
        vibration.setChecked(this.preferences.getBoolean(Global.USER_VIBRATION, true));

        setData();

        // The initial values above are set before these listeners exist, so restoring them does
        // not write anything back.
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so each toggle is on disk before the callback
                // returns.
                preferences.edit().putBoolean(Global.USER_SOUND, isChecked).commit();
            }
        });

        vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(Global.USER_VIBRATION, isChecked).commit();
            }
        });


        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Called for every progress step while dragging, so each intermediate value is
                // committed, not just the final one.
                preferences.edit().putInt(Global.USER_RADIUS, progresValue).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back and menu icons are found from the toolbar's root view; the menu icon is hidden
        // and the back icon finishes through onBackPressed.
        View view = mToolbar.getRootView();
        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        final ImageView img = (ImageView) view.findViewById(R.id.title_back);
        menubutton.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    private void setData() {
        // The header label and the editable field both start from the stored name.
        imagename.setText(preferences.getString(Global.USER_NAME,""));
        nametext.setText(preferences.getString(Global.USER_NAME, ""));
        Glide.with(this).load(this.preferences.getString(Global.USER_IMAGE, "")).centerCrop().placeholder(R.drawable.squares).crossFade().into(profileimage);

        // Blurred copy of the profile image as the header background
        Glide.with(this).load(this.preferences.getString(Global.USER_IMAGE, "")).asBitmap().transform(new BlurTransformation(this, Glide.get(this).getBitmapPool())).into(new SimpleTarget<Bitmap>(400, 200) {
            // Receives the blurred bitmap at the 400x200 target size; setBackground only exists
            // from Jelly Bean on, so older devices keep the layout's own header background.
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable drawable = new BitmapDrawable(resource);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    blirimagev.setBackground(drawable);
                }
            }
        });
    }


    /**
     * Configures the picker (title, flip, cancel text, image size 200) and opens it on this
     * activity; results come back through the IPickResult callbacks.
     */
    private void getImages() {
        PickSetup setup = new PickSetup();
        setup.setTitle("SampleApp");
        setup.setFlip(true);
        setup.setCancelText("Cancel");
        setup.setImageSize(200);
        PickImageDialog.on(this, setup);
    }

    @Override
    public void onPickError(Exception e) {

    }

    /**
     * Shows the picked bitmap unblurred as both header background and profile picture; nothing is
     * saved here, as the upload happens in the URI overload.
     */
    @Override
    public void onPickImageResult(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        blirimagev.setBackgroundDrawable(drawable);
        profileimage.setImageBitmap(bitmap);
    }


    /**
     * Sends userId (0 if none is stored) and the field text. On status "true" the same text is
     * saved as USER_NAME; otherwise the server's msg is shown as a toast. onClick disables the
     * field right after this call, so the text read again in the callback matches the text sent.
     */
    private void hitNameAPI(){
        progressDialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair("userId", "" + getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0)));
        nameValuePairs.add(new BasicNameValuePair("name", nametext.getText().toString()));
        new ApH("https://api.example/api/v1/name_change", nameValuePairs).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                // Dismissed before parsing, so the loader closes even when the reply is not valid
                // JSON.
                progressDialog.dismiss();
                try {
                    JSONObject ob = new JSONObject(Responce);
                    if (ob.getString("status").equals("true")) {
                        getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString(Global.USER_NAME, nametext.getText().toString()).commit();
                    } else {
                        new CommonUtils().toast(Settings.this, ob.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Resolves the URI to a file path and uploads it with the "pic_change" tag. The reply's msg is
     * stored as USER_IMAGE, which setData loads the next time this activity is created.
     */
    @Override
    public void onPickImageResult(Uri uri) {
        progressDialog.show();

        final AddImageAPI addImageAPI=new AddImageAPI(this, getRealPathFromURI(uri), new OnApihit() {
            @Override
            public void result(String Responce) {
                // Checked first so a loader that is already closed is not dismissed again.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject obj = new JSONObject(Responce);
                    preferences.edit().putString(Global.USER_IMAGE, obj.getString("msg")).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, "pic_change");
        addImageAPI.execute();
    }

    /**
     * Queries the content resolver for the URI and reads the MediaStore DATA column from the first
     * row, the file path recorded for that image.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_image:
                // From M on, permissions are granted at runtime and must be checked; below M they
                // are granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkPermission())
                    {
                        getImages();

                    }

                    else {
                        // The picker is not opened after the request; the user has to tap again,
                        // as the toast in onRequestPermissionsResult asks.
                        requestPermission();
                    }
                } else {
                    getImages();
                }
                break;

            case R.id.profile_editname_button:
                // The label holds the mode. "Edit", in any case, means read-only: a tap enables
                // the field and shows "Done". Any other label sends the name and returns to
                // "Edit".
                if (editnamebutton.getText().toString().equalsIgnoreCase("edit")) {
                    editnamebutton.setText("Done");
                    nametext.setEnabled(true);
                } else {
                   hitNameAPI();
                    editnamebutton.setText("Edit");
                    nametext.setEnabled(false);

                }
                break;

            case R.id.profile_change_password:
                new ChangePassword(this);
                break;
        }
    }
    /**
     * True only when camera, read storage and write storage are all granted; each result is also
     * kept in its field.
     */
    private boolean checkPermission() {
        cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {

        // Request code 200 is matched in onRequestPermissionsResult. The array order (camera,
        // write, read) fixes grantResults indexes 0, 1 and 2.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * OK runs the given listener; Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // grantResults is empty when the request is interrupted, and then nothing is done.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storageWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageReadAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // When all three are granted the user is only told to tap again, because the
                    // picker is not opened here.
                    if (cameraAccepted && storageWriteAccepted && storageReadAccepted)
                        new CommonUtils().toast(this, "Thanks..!! Please click again o continue..!!");
                    else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog appears only when the system reports one for
                            // the camera. Its OK button requests the same three permissions with
                            // code 200, which leads back here; with no rationale, nothing happens.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            200);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

}

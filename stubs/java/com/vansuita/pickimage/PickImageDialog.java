package com.vansuita.pickimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import java.io.InputStream;

/**
 * Stand-in for the PickImage library (not served by the registry): asks Camera or Gallery, has the
 * device's camera or gallery app pick the image, and hands it to the activity's IPickResult
 * callbacks as a Bitmap (scaled to the setup's size) and as a Uri, or the failure to onPickError.
 */
public class PickImageDialog extends Fragment {
    static final int REQUEST = 4747;
    PickSetup setup;

    public static PickImageDialog on(FragmentActivity activity, PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "pick_image").commitNow();
        dialog.choose();
        return dialog;
    }

    private void choose() {
        new AlertDialog.Builder(getActivity())
                .setTitle(setup.title)
                .setItems(new String[]{"Camera", "Gallery"}, (d, which) -> startActivityForResult(which == 0
                        ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST))
                .setNegativeButton(setup.cancelText, (d, which) -> done())
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST) return;
        Activity activity = getActivity();
        try {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                Bitmap bitmap = uri != null ? decode(uri) : (Bitmap) data.getExtras().get("data");
                if (bitmap == null) throw new IllegalArgumentException("No image was picked");
                if (activity instanceof IPickResult.IPickResultBitmap)
                    ((IPickResult.IPickResultBitmap) activity).onPickImageResult(bitmap);
                if (uri != null && activity instanceof IPickResult.IPickResultUri)
                    ((IPickResult.IPickResultUri) activity).onPickImageResult(uri);
            }
        } catch (Exception e) {
            if (activity instanceof IPickResult.IPickError) ((IPickResult.IPickError) activity).onPickError(e);
        }
        done();
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            Bitmap full = BitmapFactory.decodeStream(in);
            if (full == null) return null;
            float scale = Math.min(1f, (float) setup.imageSize / Math.max(full.getWidth(), full.getHeight()));
            return Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
                    Math.max(1, Math.round(full.getHeight() * scale)), true);
        }
    }

    private void done() {
        if (isAdded()) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}

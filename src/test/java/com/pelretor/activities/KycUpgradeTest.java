/*
 * Checks the KYC upgrade screen: a gallery image picked for the second slot swaps its upload
 * prompt for a preview, the cross swaps it back, and submitting with name and IFSC filled but no
 * image shows an alert asking for the cancelled cheque.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KycUpgradeTest {

    @Test
    public void aPickedImageFillsItsSlotAndSubmitRunsTheKycChecks() throws Exception {
        KycUpgrade kyc = Robolectric.buildActivity(KycUpgrade.class).setup().get();
        View screen = kyc.getWindow().getDecorView();
        tap(screen, R.id.kyc_image2_click);
        Phone.pickFromGallery(kyc);
        // Runs pending main-looper work so the chosen image reaches the slot before the views are
        // checked.
        Phone.idle();
        assertEquals(View.GONE, kyc.findViewById(R.id.kyc_upload2).getVisibility());
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.kyc_pic2).getVisibility());
        // Only the tapped slot changes; slot one still shows its upload prompt.
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.kyc_upload1).getVisibility());
        assertTrue(((ImageView) kyc.findViewById(R.id.kyc_image2)).getDrawable() instanceof BitmapDrawable);
        tap(screen, R.id.kyc_image2_cross);
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.kyc_upload2).getVisibility());
        assertEquals(View.GONE, kyc.findViewById(R.id.kyc_pic2).getVisibility());

        type(screen, R.id.kyc_name, "Asha Rao");
        type(screen, R.id.kyc_ifsc, "ABCD0123456");
        // Name and IFSC are filled and the picked image was removed just above, so submit is
        // expected to stop at the upload check.
        tap(screen, R.id.kyc_submit);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please upload Cancelled Check", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}

/*
 * Subclasses the barcode library's CaptureActivity unchanged, under an activity name in this
 * package.
 */
package com.pelretor.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class camera extends CaptureActivity {
}

/*
 * Runs a share screen that reads the user's mobile number and a share message from the login
 * preferences. It shows the number in a text view and renders it as a QR image. One click handler
 * dispatches on view id: tapping the number copies it to the clipboard, and the three icons send
 * the share message through WhatsApp, an SMS app or the system share sheet. init must run after
 * rootView is inflated, because every lookup goes through it.
 */
package com.pelretor.fragments;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Affiliated extends Fragment implements View.OnClickListener {
	TextView idtextView;
	ImageView shareimage, smsimage, whatsppimage;
	String textdata, sharedata;
	View rootView;
	ImageView barcodeimage;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent, the root's layout params from the XML are not applied against the
		// container.
		rootView = inflater.inflate(R.layout.share_task, null);
		init();
		return rootView;
	}

	private void init() {
		idtextView = (TextView) rootView.findViewById(R.id.affiliate_id);
		shareimage = (ImageView) rootView.findViewById(R.id.affiliate_share_link);
		smsimage = (ImageView) rootView.findViewById(R.id.affiliate_sms_link);
		whatsppimage = (ImageView) rootView
				.findViewById(R.id.affiliate_whatspp_link);
		barcodeimage = (ImageView) rootView.findViewById(R.id.barcode_image);
		shareimage.setOnClickListener(this);
		smsimage.setOnClickListener(this);
		whatsppimage.setOnClickListener(this);
		idtextView.setOnClickListener(this);
		// Both preference reads fall back to an empty string when the key is absent, so neither
		// field ends up null from here.
		textdata = getActivity()
				.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE)
				.getString(Global.USER_MOBILE, "");
		sharedata = getActivity()
				.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE)
				.getString(Global.USER_SHAREDATA, "");
		idtextView.setText(textdata);
		titleSet("Share");
		// setdata reads textdata, so it has to run after the preference read above.
		setdata();
	}

	private void titleSet(String titletext) {
		Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		// The title view is looked up from the toolbar's root view, which is the whole window
		// hierarchy, so the Activity's layout must contain a view with id title_text.
		TextView title = (TextView) mToolbar.getRootView().findViewById(
				R.id.title_text);
		title.setText(titletext);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.affiliate_id:
			ClipboardManager clipboard = (ClipboardManager) getActivity()
					.getApplicationContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
			// "userId" is only the clip's label; the clipboard content is the mobile number held
			// in textdata.
			ClipData clip = ClipData.newPlainText("userId", textdata);
			clipboard.setPrimaryClip(clip);
			new CommonUtils().toast(getActivity().getApplicationContext(),
					"Saved to clipboard");
			break;
		case R.id.affiliate_whatspp_link:
			Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
			whatsappIntent.setType("text/plain");
			// Setting the package targets WhatsApp alone. If WhatsApp is not installed,
			// startActivity throws ActivityNotFoundException, which is caught below and shown as a
			// toast.
			whatsappIntent.setPackage("com.whatsapp");
			whatsappIntent.putExtra(Intent.EXTRA_TEXT, sharedata);
			try {
				getActivity().startActivity(whatsappIntent);
			} catch (ActivityNotFoundException ex) {
				new CommonUtils().toast(getActivity(),
						"Whatsapp have not been installed.");
			}
			break;
		case R.id.affiliate_sms_link:
			Intent sendIntent1 = new Intent(Intent.ACTION_VIEW);
			sendIntent1.putExtra("sms_body", sharedata);
			// This MIME type asks for an SMS app, and "sms_body" pre-fills the message text.
			sendIntent1.setType("vnd.android-dir/mms-sms");
			try {
				startActivity(sendIntent1);
			} catch (ActivityNotFoundException ex) {
				new CommonUtils().toast(getActivity(),
						"No SMS app has been installed.");
			}
			break;
		case R.id.affiliate_share_link:
			Intent sendIntent = new Intent();
			// A plain ACTION_SEND with no package lets the system choose which app handles the
			// text.
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, sharedata);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			break;
		}
	}

	// Renders the user's mobile number as a 500x500 QR code
	private void setdata() {
		try {
			Bitmap bitmap;
			String qrCodeData = textdata;
			if (qrCodeData != null) {
				QRCodeWriter writer = new QRCodeWriter();
				try {
					// Encodes the number into a 500 by 500 module matrix, so each matrix cell maps
					// to one bitmap pixel in the loop below.
					BitMatrix bitMatrix = writer.encode(qrCodeData,
							BarcodeFormat.QR_CODE, 500, 500);
					bitmap = Bitmap.createBitmap(500, 500,
							Bitmap.Config.ARGB_8888);
					// i is the x column and j the y row. A true cell such as get(10, 20) paints
					// pixel (10, 20) black, and a false cell paints it white. That is 250,000
					// setPixel calls in total.
					for (int i = 0; i < 500; i++) {
						for (int j = 0; j < 500; j++) {
							bitmap.setPixel(i, j,
									bitMatrix.get(i, j) ? Color.BLACK
											: Color.WHITE);
						}
					}
					if (bitmap != null) {
						barcodeimage.setImageBitmap(bitmap);
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

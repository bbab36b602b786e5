/*
 * Drives the Contact Us and Share Invite screens under Robolectric, typing and tapping on the
 * decor view and reading results from the latest dialog and the next started activity. The contact
 * test checks the empty-field alert first, then the mail that the send button hands off.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void aMessageNeedsASubjectAndTextThenGoesByMailWithTheUsersNameAndMobile() {
        // The name and mobile given here are the values the assertions below expect inside the
        // mail subject and body.
        Phone.loggedIn(3, "Lia", "9812345678");
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        View screen = contact.getWindow().getDecorView();
        assertEquals("Contact Us", ((TextView) contact.findViewById(R.id.title_text)).getText().toString());
        type(screen, R.id.contact_subject, "Refund");
        tap(screen, R.id.contact_send);
        assertEquals("Please enter Subject and Message",
                ((TextView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message)).getText().toString());
        // A null next activity shows that the alert stopped the send before any intent left the
        // screen.
        assertNull(shadowOf(contact).getNextStartedActivity());

        type(screen, R.id.contact_message, "My order was late");
        tap(screen, R.id.contact_send);
        // The started activity carries the mail intent under EXTRA_INTENT, as a chooser does, so
        // the address, subject and body are read from that inner intent.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@offers-backend.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("9812345678 with subject to Refund", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message by: Lia with My order was late", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theShareInviteScreenOpens() {
        ShareInvite invite = Robolectric.buildActivity(ShareInvite.class).setup().get();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.toolbar).getVisibility());
    }
}

/*
 * Walks the party screens. PartyActivity lists parties and a horizontal strip of candidates, and a
 * tapped candidate opens a dialog. A tapped party opens Assembly_screen from the started intent,
 * where the feeds, bio, policy, share and question taps are each checked.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartyActivityTest {

    /**
     * Reads a TextView's text under any root, which lets the same helper serve both screens and
     * dialogs.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void thePartiesAndTheirCandidatesListAndACandidateOpensInADialog() {
        PartyActivity parties = Robolectric.buildActivity(PartyActivity.class).setup().get();
        ListView list = parties.findViewById(R.id.list);
        HorizontalListView candidates = parties.findViewById(R.id.hlv);
        waitFor("the parties", () -> list.getAdapter() != null);
        assertEquals("Green Party;Workers Party;", Phone.rows(list, R.id.elect_txt));
        assertEquals("Asha Rao;Vikram Sen;Meera Das;", Phone.rows(candidates, R.id.hlv_name));

        // The third candidate is clicked with position and id both 2, and the dialog should show
        // that candidate's status.
        candidates.performItemClick(candidates.getAdapter().getView(2, null, candidates), 2, 2);
        assertEquals("Candidate for Mumbai North", text(Phone.dialogWith(R.id.img_thumbnail), R.id.status));
    }

    @Test
    public void aPartyOpensItsScreenWithItsFeedsBiographyPolicyShareAndQuestions() {
        PartyActivity parties = Robolectric.buildActivity(PartyActivity.class).setup().get();
        ListView list = parties.findViewById(R.id.list);
        waitFor("the parties", () -> list.getAdapter() != null);
        // Clicking the first party row starts Assembly_screen, which is built from that same
        // intent so it receives the party.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(parties).getNextStartedActivity();
        assertEquals(Assembly_screen.class.getName(), open.getComponent().getClassName());

        Assembly_screen party = Robolectric.buildActivity(Assembly_screen.class, open).setup().get();
        ListView feeds = party.findViewById(R.id.list_feeds);
        waitFor("the feeds", () -> feeds.getAdapter() != null && feeds.getAdapter().getCount() > 0);
        assertEquals("Green Party", text(party.getWindow().getDecorView(), R.id.txt));
        assertEquals("Tree drive;River clean-up;", Phone.rows(feeds, R.id.name));

        View screen = party.getWindow().getDecorView();
        tap(screen, R.id.bio);
        assertEquals("Founded in 1990 by farmers", text(screen, R.id.status));
        // Bio fills the status text and shows the rel layout.
        assertEquals(View.VISIBLE, party.findViewById(R.id.rel).getVisibility());
        tap(screen, R.id.policy);
        assertEquals("Plant a million trees", text(screen, R.id.status_two));
        // Policy fills status_two and hides the feed list as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, feeds.getVisibility());
        tap(screen, R.id.like);
        // The like button shares through a chooser, and the party name sits in the inner intent's
        // EXTRA_TEXT.
        assertEquals("Green Party", shadowOf(party).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        tap(screen, R.id.dislike);
        Intent question = shadowOf(party).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        // Building QuestionActivity from the started intent checks only that it gets through setup
        // without throwing.
        Robolectric.buildActivity(QuestionActivity.class, question).setup();
    }
}

/*
 * Tests the side menu that SideBarFunction wires up, mostly inside AffliatePrograms, which takes
 * the fragment to show as the int extra "data". With user 42 logged in before each test, it checks
 * that each row opens its screen and hides the menu, the education row only toasts, and the tour
 * row opens Home and finishes. It also checks that the program rows pick their fragment by the
 * "useraffiliate" preference, that the wallet row in Home reopens AffliatePrograms with data 2,
 * and that logout asks before clearing the user id and opening login.
 */
package com.pelretor.utils;

import static com.pelretor.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.AffliatePrograms;
import com.pelretor.activities.ContactUs;
import com.pelretor.activities.DealsOffers;
import com.pelretor.activities.Favourites;
import com.pelretor.activities.Home;
import com.pelretor.activities.PartyActivity;
import com.pelretor.activities.Settings;
import com.pelretor.activities.ShareInvite;
import com.pelretor.fragments.NotAffiliated;
import com.pelretor.fragments.Tasks;
import com.pelretor.loginSignup.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideBarFunctionTest {

    @Before
    public void user() {
        // The logout test reads this user id 42 back.
        Phone.loggedIn(42, "Mina", "9000000042");
    }

    /**
     * The int goes into "data" to choose which fragment AffliatePrograms starts on.
     */
    static AffliatePrograms program(int fragment) {
        return Robolectric.buildActivity(AffliatePrograms.class,
                new Intent(Phone.app(), AffliatePrograms.class).putExtra("data", fragment)).setup().get();
    }

    static void affiliated(String flag) {
        // commit writes synchronously, so the activity built right after reads the new flag.
        Phone.app().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("useraffiliate", flag).commit();
    }

    /**
     * Takes the next started activity's class name, or null when nothing was started, which lets a
     * check prove a tap opened nothing.
     */
    static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        AffliatePrograms screen = program(0);
        View menu = screen.getWindow().getDecorView();
        // The menu is opened first; the first row being shown confirms it.
        tap(menu, R.id.tool_menu);
        assertTrue(menu.findViewById(R.id.side_deal).isShown());
        Object[][] rows = {{R.id.side_deal, DealsOffers.class}, {R.id.side_election, PartyActivity.class},
                {R.id.side_advertising, Settings.class}, {R.id.side_favourites, Favourites.class},
                {R.id.side_refer, ShareInvite.class}, {R.id.side_contact, ContactUs.class}};
        for (Object[] row : rows) {
            tap(menu, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), opened(screen));
            // After each row the menu is no longer shown.
            assertFalse(menu.findViewById(R.id.side_deal).isShown());
        }
        tap(menu, R.id.side_education);
        assertEquals("Coming Soon", Phone.toast());
        assertEquals(null, opened(screen));
        assertFalse(screen.isFinishing());
        tap(menu, R.id.side_tour);
        assertEquals(Home.class.getName(), opened(screen));
        // Unlike the other rows, the tour row also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void affiliateRowsSwitchTheProgramsFragmentOrReopenTheProgram() throws Exception {
        affiliated("0");
        AffliatePrograms screen = program(6);
        View menu = screen.getWindow().getDecorView();
        // With the flag at "0", program 6 hides the tour menu, and side_prog1 brings up
        // NotAffiliated.
        assertEquals(View.GONE, menu.findViewById(R.id.tour_menu).getVisibility());
        tap(menu, R.id.side_prog1);
        Phone.idle();
        Phone.fragment(screen, NotAffiliated.class);

        affiliated("1");
        // Rebuilt so the new flag is read at creation.
        screen = program(6);
        menu = screen.getWindow().getDecorView();
        tap(menu, R.id.tool_menu);
        assertTrue(menu.findViewById(R.id.side_tasks).isShown());
        tap(menu, R.id.side_prog1);
        // Tapping side_prog1 now hides side_tasks, so it is tapped once more before side_tasks is
        // used.
        assertFalse(menu.findViewById(R.id.side_tasks).isShown());
        tap(menu, R.id.side_prog1);
        tap(menu, R.id.side_tasks);
        Phone.idle();
        Phone.fragment(screen, Tasks.class);
        assertFalse(screen.isFinishing());

        // Built without setup, so no lifecycle callback runs; the sliding menu and SideBarFunction
        // are attached by hand.
        Home home = Robolectric.buildActivity(Home.class).get();
        com.jeremyfeinstein.slidingmenu.lib.SlidingMenu sliding = CommonUtils.setSlidingMenu(home);
        new SideBarFunction(sliding, home);
        sliding.findViewById(R.id.side_wallet).performClick();
        Intent wallet = shadowOf(home).getNextStartedActivity();
        assertEquals(AffliatePrograms.class.getName(), wallet.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(2, wallet.getIntExtra("data", -1));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndOpensLogin() {
        AffliatePrograms screen = program(0);
        tap(screen.getWindow().getDecorView(), R.id.side_logout);
        View ask = Phone.dialogWith(R.id.logout_yes);
        tap(ask, R.id.logout_no);
        // Answering no leaves user 42 logged in.
        assertEquals(42, screen.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));

        tap(screen.getWindow().getDecorView(), R.id.side_logout);
        tap(Phone.dialogWith(R.id.logout_yes), R.id.logout_yes);
        assertEquals(LoginActivity.class.getName(), opened(screen));
        assertTrue(screen.isFinishing());
        // After yes the id reads as the default 0, so the stored user is gone.
        assertEquals(0, screen.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
    }
}

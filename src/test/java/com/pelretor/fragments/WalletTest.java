/*
 * Checks the wallet, transaction and payout pages of the affiliate screen, fragments 2, 3 and 4.
 * paidUser gives a new logged-in user a completed task worth 600. wallet opens the wallet page and
 * waits until the balance text carries the currency prefix. The tests then withdraw through the
 * dialog or read the tab lists, comparing balances as text.
 */
package com.pelretor.fragments;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.AffliatePrograms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A logged-in user whose completed task paid 600 into the wallet. */
    static int paidUser() throws Exception {
        String mobile = Phone.newMobile();
        int id = Phone.signedIn("Zoe", mobile);
        Phone.server("/admin/task", "userId=" + id + "&taskId=4&status=complete");
        return id;
    }

    /**
     * The balance view is filled only after the server answers; waiting for the currency prefix
     * shows that the real balance, not the layout's initial text, is on screen.
     */
    static View wallet() {
        View wallet = Phone.fragment(AffiliateTest.program(2), Wallet.class);
        TextView balance = wallet.findViewById(R.id.wallet_balance);
        waitFor("the balance", () -> balance.getText().toString().startsWith("रु"));
        return wallet;
    }

    static String balance(View wallet) {
        return ((TextView) wallet.findViewById(R.id.wallet_balance)).getText().toString();
    }

    @Test
    public void aWithdrawalWithinTheBalanceLowersIt() throws Exception {
        paidUser();
        View wallet = wallet();
        // 600 minus a withdrawal of 100 must show as 500, and the withdraw dialog must be gone.
        assertEquals("रु 600", balance(wallet));
        tap(wallet, R.id.wallet_withdraw);
        View ask = Phone.dialogWith(R.id.wallet_withdraw_click);
        type(ask, R.id.wallet_amout_edit, "100");
        tap(ask, R.id.wallet_withdraw_click);
        waitFor("the new balance", () -> balance(wallet).equals("रु 500"));
        assertEquals("Your Transaction is Under Process!", Phone.toast());
        assertNull(Phone.dialogWith(R.id.wallet_withdraw_click));
    }

    @Test
    public void withdrawalsUnder500OrOverTheBalanceAreRefused() throws Exception {
        String mobile = Phone.newMobile();
        Phone.signedIn("Raj", mobile);
        // A user with balance 0 is refused before any dialog opens, because the minimum is 500.
        View empty = wallet();
        assertEquals("रु 0", balance(empty));
        tap(empty, R.id.wallet_withdraw);
        assertEquals("Amount should be more than 500", Phone.toast());
        assertNull(Phone.dialogWith(R.id.wallet_withdraw_click));

        // Signs in a second user with 600 and opens a fresh wallet page for them.
        paidUser();
        View wallet = wallet();
        tap(wallet, R.id.wallet_withdraw);
        View ask = Phone.dialogWith(R.id.wallet_withdraw_click);
        // 601 exceeds the balance of 600 and is refused with a toast.
        type(ask, R.id.wallet_amout_edit, "601");
        tap(ask, R.id.wallet_withdraw_click);
        assertEquals("Amount is more then balance", Phone.toast());
        // An empty amount and a lone "." must neither crash nor change anything; the balance stays
        // 600 after the looper runs.
        type(ask, R.id.wallet_amout_edit, "");
        tap(ask, R.id.wallet_withdraw_click);
        type(ask, R.id.wallet_amout_edit, ".");
        tap(ask, R.id.wallet_withdraw_click);
        Phone.idle();
        assertEquals("रु 600", balance(wallet));
    }

    @Test
    public void theTransactionTabsListEveryMovementAndTheWithdrawals() throws Exception {
        int id = paidUser();
        // A withdrawal of 150 made at the server must show as a pending debit next to the task
        // earning.
        Phone.server("/api/v1/add_withdraw", "userId=" + id + "&amount=150");
        AffliatePrograms screen = AffiliateTest.program(3);
        ViewPager tabs = Phone.fragment(screen, Transactions.class).findViewById(R.id.viewpager);
        assertEquals("My Withdrawls", tabs.getAdapter().getPageTitle(1));
        assertEquals("Install the Pay app;Withdrawal;",
                Phone.rows(TasksTest.list(screen, TransactionsAll.class, R.id.transactions_list), R.id.transaction_adapter_name));
        android.widget.ListView withdrawals = TasksTest.list(screen, TransactionsDebit.class, R.id.transactions_list);
        assertEquals("Pending;", Phone.rows(withdrawals, R.id.transaction_adapter_name));
        assertEquals("रु 150;", Phone.rows(withdrawals, R.id.transaction_adapter_rank));
    }

    @Test
    public void offlineTransactionTabsStopTheirSpinners() throws Exception {
        Phone.signedIn("Raj", Phone.newMobile());
        // network(null) has the tabs open offline; neither tab may keep its swipe spinner running.
        Phone.network(null);
        AffliatePrograms screen = AffiliateTest.program(3);
        Phone.idle();
        for (Class<? extends Fragment> tab : Arrays.asList(TransactionsAll.class, TransactionsDebit.class)) {
            assertFalse(tab.getSimpleName(), ((SwipeRefreshLayout) Phone.fragment(screen, tab).findViewById(R.id.swipe)).isRefreshing());
        }
    }

    @Test
    public void thePayoutHistoryListsThePaidTasks() throws Exception {
        // The completed task's earning of 600 must appear as one payout row.
        paidUser();
        AffliatePrograms screen = AffiliateTest.program(4);
        android.widget.ListView payouts = TasksTest.list(screen, PayoutHistory.class, R.id.payout_list);
        assertEquals("Install the Pay app;", Phone.rows(payouts, R.id.payout_adapter_name));
        assertEquals("रु 600;", Phone.rows(payouts, R.id.payout_adapter_amount));
    }
}

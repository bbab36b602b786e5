/*
 * Checks the task tabs, fragment 1 of the affiliate screen, for a user with one pending and one
 * completed task set through the admin endpoint. list finds a tab's list and waits for its
 * adapter. The test reads the New, Pending and Completed tabs in turn, then taps a new task to
 * check the link it opens.
 */
package com.pelretor.fragments;

import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.AffliatePrograms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Waits until the tab's list has an adapter, since the adapter is set only after the tab's
     * data arrives; the wait is labelled with the tab's class name.
     */
    static ListView list(AffliatePrograms screen, Class<? extends android.support.v4.app.Fragment> tab, int listId) {
        ListView list = Phone.fragment(screen, tab).findViewById(listId);
        waitFor(tab.getSimpleName(), () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theTabsListTheNewPendingAndCompletedTasks() throws Exception {
        String mobile = Phone.newMobile();
        int id = Phone.signedIn("Ben", mobile);
        // Task 1 becomes pending and task 2 complete, so neither may appear among the new tasks.
        Phone.server("/admin/task", "userId=" + id + "&taskId=1&status=pending");
        Phone.server("/admin/task", "userId=" + id + "&taskId=2&status=complete");
        int mark = Phone.served().size();
        AffliatePrograms screen = AffiliateTest.program(1);
        ViewPager tabs = Phone.fragment(screen, Tasks.class).findViewById(R.id.viewpager);
        assertEquals("New", tabs.getAdapter().getPageTitle(0));

        ListView fresh = list(screen, NewTasks.class, R.id.tasks_list);
        assertEquals("Like our page;Install the Pay app;", Phone.rows(fresh, R.id.task_adapter_name));
        assertEquals("Install the Shop app;", Phone.rows(list(screen, PendingTasks.class, R.id.tasks_list), R.id.task_adapter_name));
        // The Completed tab is third, and ViewPager keeps only the pages next to the current one
        // by default; its fragment is created only after moving to page 2 and letting the main
        // looper run.
        tabs.setCurrentItem(2);
        Phone.idle();
        assertEquals("Watch the launch video;", Phone.rows(list(screen, CompletedTasks.class, R.id.tasks_list), R.id.task_adapter_name));
        assertTrue(Phone.overHttps(mark, "/api/v1/tasks"));

        // The row view is built from the adapter and clicked directly; it must open the task's web
        // link with ACTION_VIEW.
        View row = fresh.getAdapter().getView(0, null, fresh);
        row.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://app.example/tasks/like-page", open.getDataString());
    }
}

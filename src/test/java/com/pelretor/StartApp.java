package com.pelretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelretor.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README: start command): launches the
 * SplashActivity as the launcher would, follows the screens it opens, and prints the one that
 * stays open. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 50 && screen.isFinishing(); i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The app opened " + screen.getClass().getSimpleName());
    }
}

/*
 * Holds the steps that Robolectric tests share. reset empties the app's process-wide singletons
 * and makes background work run on the calling thread, so every later step finishes before it
 * returns. signIn, open and layout build on that: they sign in, follow a click to the next
 * activity, and give a view a fixed size. That lets a test drive screens the way a user would.
 */
package com.belrorix.voxox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;

import common.core.app.backend.AccountService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up for the Robolectric tests. The app's singletons (the database helper, the account
 * service, the executor) outlive one test in the same sandbox, so each test starts from a clean state.
 */
public final class TestSupport {

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    /** Empties the database and the account service and runs background work in line. */
    public static Context reset() {
        Context context = VoxoxApp.getAppContext();
        DatabaseManager.INSTANCE.deleteDatabase(context);
        DatabaseManager.INSTANCE.setSyncEnabled(true);
        AccountService.getInstance().reset();
        // Running each task at once on the caller's thread means any work the app hands to its
        // executor is done before the calling method returns.
        VoxoxApp.setExecutor(Runnable::run);
        return context;
    }

    /** Signs in through the app's sign-in (it answers before it returns); true when the service accepted. */
    public static boolean signIn(String user, String password) {
        // The callback writes into a one-element array because a lambda cannot assign a local; if
        // the callback never runs, the answer stays false.
        boolean[] ok = new boolean[1];
        new PendingSyncProcessor().verifyCredentials((success, result) -> ok[0] = success, user, password);
        return ok[0];
    }

    /** Clicks the shown button and starts, as Android would, the activity the click asked for. */
    public static <T extends Activity> T open(Activity from, View button, Class<T> expected) {
        // performClick fires even on a hidden view, so the visibility is checked first to make the
        // test match what a user could tap.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Lets click handlers that post to the main looper run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the recorded intent gives the new activity the same extras the click put
        // in it.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lays the view out on a 480 x 2000 pixel screen, so that a list makes its rows. */
    public static void layout(View view) {
        // EXACTLY specs impose the size whatever the view's layout params ask, so lists measure
        // and create their rows the same way on every run.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }
}

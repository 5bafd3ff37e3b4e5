package com.mirenia.sitepack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the system's part between the app's own screens (runs the main looper while the
 * server answers, starts the activity that the app asked for, hands a result back).
 */
final class Steps {

    private Steps() {
    }

    /** Runs the main looper until the condition holds (server calls answer on worker threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started last, waiting for it if a server call comes first. */
    static Intent started(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T next(Activity from) {
        return open(started(from));
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    static void returnResult(Activity child, Activity parent, Intent request) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

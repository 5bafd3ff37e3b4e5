/*
 * Tests for the launch screen's version check. Each test optionally sets the "stub.version" system
 * property, then launches the app through Steps.launch and runs the main looper until a result
 * appears. A visible pager means no update was offered. An alert dialog that is not the progress
 * dialog means the update prompt was shown.
 */
package com.mirenia.sitepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the version check and what follows it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void serverVersion() {
        // System properties are shared across the JVM, so clearing this keeps one test's version
        // from reaching the next test's launch.
        System.clearProperty("stub.version");
    }

    @Test
    public void versionCheckShowsIntroOnceThenGoesToLogin() {
        StartActivity first = Steps.launch();
        View pager = first.findViewById(R.id.pager);
        Steps.waitFor(() -> pager.getVisibility() == View.VISIBLE);

        // The second launch in the same test skips the intro and starts LoginActivity, because the
        // first launch has already shown it.
        StartActivity second = Steps.launch();
        assertEquals(LoginActivity.class.getName(), Steps.started(second).getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void newerServerVersionOffersTheUpdate() {
        System.setProperty("stub.version", "1.0.1");
        StartActivity start = Steps.launch();
        // The progress dialog is the latest dialog while the version check runs, so this waits
        // until another dialog replaces it.
        Steps.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새로운 버전이 나왔습니다. 업데이트 하시겠습니까?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent market = Steps.started(start);
        assertEquals("market://details?id=com.mirenia.sitepack", market.getDataString());
        // When the update is offered, the intro pager is never shown.
        assertEquals(View.INVISIBLE, start.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // "1.0.0-rc" must not count as newer: the pager appearing proves that no update prompt was
        // shown.
        System.setProperty("stub.version", "1.0.0-rc");
        View pager = Steps.launch().findViewById(R.id.pager);
        Steps.waitFor(() -> pager.getVisibility() == View.VISIBLE);

        // In the same test, "1.1" must count as newer and bring up the update prompt.
        System.setProperty("stub.version", "1.1");
        Steps.launch();
        Steps.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("새로운 버전이 나왔습니다. 업데이트 하시겠습니까?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

/*
 * Checks the app's handling of an uncaught exception: a thread that throws makes the app start
 * SendCrashReport with the stack trace in its "crash" extra. The report's dialog then either
 * starts a mail chooser carrying that trace or just closes.
 */
package com.g123.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.g123.R;
import com.g123.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendCrashReportTest {

    @Test
    public void aCrashOpensTheReportWhichMailsItsTraceOrJustCloses() throws Exception {
        // Throwing on another thread sends the exception to the default uncaught handler without
        // failing the test thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("card list broke");
        });
        worker.start();
        worker.join();
        Intent started = AppRun.nextStarted(1000);
        assertEquals(SendCrashReport.class.getName(), started.getComponent().getClassName());
        String crash = started.getStringExtra("crash");
        // The trace must begin with the exception's own line and include a frame from this test
        // class.
        assertTrue(crash, crash.startsWith("java.lang.IllegalStateException: card list broke")
                && crash.contains("at " + SendCrashReportTest.class.getName()));

        // Each button gets a newly launched report, because either tap dismisses the dialog and
        // finishes the activity.
        for (int button : new int[] { R.id.btnYes, R.id.btnNo }) {
            SendCrashReport report = AppRun.launch(started);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(AppRun.texts(report).containsAll(java.util.Arrays.asList("Report", "Ok")));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(report.isFinishing());
            Intent chooser = AppRun.nextStarted(200);
            if (button == R.id.btnYes) {
                // The chooser wraps the mail intent in EXTRA_INTENT; its body is the trace and it
                // is addressed to a single support address.
                Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(crash, mail.getStringExtra(Intent.EXTRA_TEXT));
                assertArrayEquals(new String[] { "support@cards.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            } else {
                // The other button starts nothing.
                assertNull(chooser);
            }
        }
    }
}

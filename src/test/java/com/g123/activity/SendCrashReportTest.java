package com.g123.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.g123.R;
import com.g123.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendCrashReportTest {

    @Test
    public void crashDialogShowsAndReportOrOkClosesIt() {
        for (int button : new int[] { R.id.btnYes, R.id.btnNo }) {
            SendCrashReport report = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SendCrashReport.class)
                    .putExtra("crash", "java.lang.IllegalStateException: test"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(AppRun.texts(report).containsAll(java.util.Arrays.asList("Report", "Ok")));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}

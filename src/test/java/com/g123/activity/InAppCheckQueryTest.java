/*
 * Checks that constructing InAppCheckQuery stores the purchase state the store reports, read back
 * through CommonHelper's 3- and 12-month status methods. StoreBilling.testPaid is a static flag
 * the tests set to choose the store's answer, and the @After method resets it so no later test
 * inherits a paid store.
 */
package com.g123.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.g123.activity.helper.CommonHelper;

import billing.StoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppCheckQueryTest {
    @After
    public void storeUnpaidAgain() {
        StoreBilling.testPaid = false;
    }

    @Test
    public void storeAnswersUnpaidSoNoPurchaseIsActive() {
        Context context = RuntimeEnvironment.getApplication();
        // The status is read right after construction, so the check must have stored it by the
        // time the constructor returns.
        new InAppCheckQuery(context);
        assertFalse(CommonHelper.return3MonthsPurchaseStatus(context));
        assertFalse(CommonHelper.return12MonthsPurchaseStatus(context));
    }

    @Test
    public void paidOnlyWhileTheTestSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        StoreBilling.testPaid = true;
        new InAppCheckQuery(context);
        assertTrue(CommonHelper.return3MonthsPurchaseStatus(context));
        assertTrue(CommonHelper.return12MonthsPurchaseStatus(context));

        // the next start's check clears what the store no longer reports
        StoreBilling.testPaid = false;
        // A second check with the store unpaid has to clear both flags the first check set.
        new InAppCheckQuery(context);
        assertFalse(CommonHelper.return3MonthsPurchaseStatus(context));
        assertFalse(CommonHelper.return12MonthsPurchaseStatus(context));
    }
}

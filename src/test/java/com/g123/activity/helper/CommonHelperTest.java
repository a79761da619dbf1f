/*
 * Tests of two pieces of CommonHelper's static state. The click flags turn back on by themselves
 * after a delay. The API access token is cached in a static field, fetched only when empty, and
 * fetched again when the server answers that it has expired, after which the failed call is
 * repeated.
 */
package com.g123.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.g123.host.AppRun;
import localapi.LocalApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

    @After
    public void forgetToken() {
        // The token is static and outlives each test, so it is reset to empty here to make the
        // next fetch hit the server.
        CommonHelper.access_token = "";
    }

    @Test
    public void clickLatchesRearmAfterTheirDelay() {
        // Both flags are cleared as a click would leave them, then each maintain call schedules
        // its reset on the main looper.
        CommonHelper.imglogoClick = false;
        CommonHelper.categoryClick = false;
        CommonHelper.maintainClickableStateForImagelogoclick();
        CommonHelper.maintainClickableStateForCategoryClick();

        // At 100 ms the flags are still off, and by 600 ms in total both are back on, so the delay
        // lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(CommonHelper.imglogoClick);
        assertFalse(CommonHelper.categoryClick);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(CommonHelper.imglogoClick);
        assertTrue(CommonHelper.categoryClick);
    }

    @Test
    public void tokenIsFetchedOnceAndRefetchedWhenExpired() throws Exception {
        LocalApiServer server = AppRun.server();
        server.clearReceived();
        CommonHelper.access_token = "";

        // The first call fetches the token; the second returns the cached one without a new
        // get_access_token request.
        String token = CommonHelper.getAcesssTokenforApiCalls();
        assertFalse(token.isEmpty());
        assertEquals(token, CommonHelper.getAcesssTokenforApiCalls());
        assertEquals(1, server.received("get_access_token").size());

        // Makes the server reject the current token. The first get_extras is answered "Expired
        // access token", a new token is fetched, and the call is repeated, giving two token
        // requests and two get_extras requests.
        server.expireTokens();
        // NetworkCalls is built from an activity, so a minimal one is set up here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String extras = new NetworkCalls(activity).downloadJsonFromUrl(URLStoregeClass.GETEXTRA_URL);

        assertTrue(extras.contains("\"extras\""));
        assertEquals(2, server.received("get_access_token").size());
        assertNotEquals(token, CommonHelper.access_token);
        assertEquals("Expired access token", server.received("get_extras").get(0).get("_answer"));
        assertEquals(2, server.received("get_extras").size());
    }
}

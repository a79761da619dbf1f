package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.g123.R;
import com.g123.host.AppRun;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** A View method as View itself runs it, which the real WebView engine calls for its view. */
    static MethodHandle asView(String name, MethodType type) throws Exception {
        return MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup()).findSpecial(View.class, name, type, WebView.class);
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pageWithItsTitleGoesBackThroughItsHistoryAndCloses() throws Throwable {
        SettingsActivity settings = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        SettingsActivityTest.splashExtras(settings);
        SettingsActivityTest.drainStarted();
        Intent terms = SettingsActivityTest.tap(settings, 4);
        WebViewActivity viewer = AppRun.launch(terms);
        WebView web = viewer.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(terms.getStringExtra("LOAD_URL"), url);
        assertTrue(fetch(url).contains("<title>Terms of Use</title>"));
        assertEquals("Terms of Use", ((TextView) viewer.findViewById(R.id.header_txt)).getText().toString());
        // the progress shows until the page has loaded
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the engine keeps the page in its history and a link followed in it adds the next one; the
        // tap focuses the view. The host's WebView engine is a null stand-in that measures 0x0 and
        // refuses focus, so the view gets its parent's size and View's own focus handling.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url.replace("terms", "privacy"));
        View parent = (View) web.getParent();
        asView("setFrame", MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class))
                .invoke(web, 0, 0, parent.getWidth(), parent.getHeight());
        assertTrue((boolean) asView("requestFocus", MethodType.methodType(boolean.class, int.class, Rect.class))
                .invoke(web, View.FOCUS_DOWN, (Rect) null));
        viewer.onBackPressed();
        assertEquals(url, web.getUrl());
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        viewer = AppRun.launch(terms);
        viewer.findViewById(R.id.btn_share).performClick();
        assertTrue(viewer.isFinishing());
    }
}

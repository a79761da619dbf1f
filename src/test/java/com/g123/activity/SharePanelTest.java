/*
 * Robolectric tests of the right share panel opened from the card subcategories screen, and of the
 * Facebook friends list. birthdayCards brings a returning user through the splash and the
 * pick-a-card screen to a card, then waits until CommonHelper's static share fields hold its text,
 * URL and image. Each test compares what reaches Twitter, Tumblr, Pinterest, Instagram, WhatsApp
 * or the Facebook feed against those fields. Posts accumulate in static POSTS and PINS lists, so
 * tests check the last entry or compare against a count taken beforehand. freshProcess clears the
 * share fields and the Facebook session before each test because both are static.
 */
package com.g123.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.host.AppRun;
import com.g123.socialnetworking.twitter.TwitterOAuthActivity;
import com.pinterest.pinit.PinItButton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tumblr.TumblrClient;
import twitter.TwitterClient;

/** The right share panel (ShareHelper, and the frame's Facebook row) and the Facebook friends list. */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // birthdayCards waits for shareUrl to become non-empty, which proves anything only if the
        // field starts empty, so every share field is cleared first.
        CommonHelper.shareText = CommonHelper.shareUrl = CommonHelper.shareImage = CommonHelper.shareName = "";
        Session.setActiveSession(null);
    }

    /** A returning user opens the birthday cards (splash, then the pick-a-card screen's first row): the card to share. */
    CardSubcategoriesActivity birthdayCards() {
        AppRun.server();
        // commit writes the preference synchronously, so the splash built on the next line already
        // sees check_in.
        app.getSharedPreferences("com.g123", 0).edit().putString("welcome_screen_entry", "check_in").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash's started intent is popped but not launched; the pick-a-card screen is opened
        // directly with Check set to Birthdays.
        AppRun.nextStarted(20000);
        FriendsDetailsListActivity pick = AppRun.launch(new Intent(app, FriendsDetailsListActivity.class).putExtra("Check", "Birthdays"));
        ((ListView) pick.findViewById(R.id.liview)).getChildAt(0).findViewById(R.id.tvselectecard).performClick();
        CardSubcategoriesActivity cards = AppRun.launch(AppRun.nextStarted(2000));
        // The share fields are filled after the screen opens, so the test waits for shareUrl under
        // a 20000 limit and asserts that the wait succeeded.
        assertTrue(AppRun.settle(() -> !CommonHelper.shareUrl.isEmpty(), 20000));
        assertFalse(CommonHelper.shareText.isEmpty() || CommonHelper.shareImage.isEmpty());
        return cards;
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Some share paths show a toast with a custom view that holds its text in
        // DateValidationToastText; for a plain toast, the shadow's recorded text is used.
        return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.DateValidationToastText)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    static <T> T last(List<T> list) {
        // An empty list makes get(-1) throw an IndexOutOfBoundsException, so callers use this only
        // after a post is expected.
        return list.get(list.size() - 1);
    }

    /**
     * Registers the package with the shadow package manager, so installed-package checks find it;
     * the Instagram and WhatsApp test uses this to switch from the store path to the share path.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Signs in on the OAuth screen the example screen started: its page reaches the callback, as the WebView would report it. */
    static void signIn(Activity example, boolean reachCallback) {
        // The caller has just launched the example screen, so the next started intent is its OAuth
        // request.
        Intent request = AppRun.nextStarted(2000);
        Activity oauth = AppRun.launch(request);
        WebView page = oauth.findViewById(R.id.webView);
        // The page's last loaded URL is used as the callback the sign-in reaches.
        String callback = shadowOf(page).getLastLoadedUrl();
        if (!reachCallback) {
            oauth.onBackPressed();
        } else if (oauth instanceof TwitterOAuthActivity) {
            shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
        } else {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        }
        assertTrue(oauth.isFinishing());
        // The OAuth result is passed back by hand, and the example screen must finish after it in
        // both the signed-in and the cancelled case.
        shadowOf(example).receiveResult(request, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        assertTrue(example.isFinishing());
    }

    @Test
    public void twitterAndTumblrPostTheCardAfterSigningIn() {
        CardSubcategoriesActivity cards = birthdayCards();
        // The expected post is the share text and the share URL joined by one space, and the same
        // text is expected on Twitter and on Tumblr.
        String post = CommonHelper.shareText + " " + CommonHelper.shareUrl;
        cards.btn_share.performClick();
        cards.findViewById(R.id.layout_twitter).performClick();
        // Choosing a row hides the panel, so each later share first reopens it with btn_share.
        assertFalse(cards.findViewById(R.id.layout_twitter).isShown());
        signIn(AppRun.launch(AppRun.nextStarted(2000)), true);
        assertEquals(post, last(TwitterClient.POSTS));
        assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());

        // The count is taken before the cancelled sign-in, so an equal count afterwards shows that
        // nothing was posted.
        int tumblrPosts = TumblrClient.POSTS.size();
        cards.btn_share.performClick();
        cards.findViewById(R.id.layour_Tumblr).performClick();
        signIn(AppRun.launch(AppRun.nextStarted(2000)), false); // left the sign-in page: nothing is posted
        assertEquals(tumblrPosts, TumblrClient.POSTS.size());
        cards.btn_share.performClick();
        cards.findViewById(R.id.layour_Tumblr).performClick();
        signIn(AppRun.launch(AppRun.nextStarted(2000)), true);
        assertEquals(post, last(TumblrClient.POSTS));
        assertEquals("Posted to Tumblr", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinterestPinsTheCardsImageLinkAndText() {
        CardSubcategoriesActivity cards = birthdayCards();
        cards.btn_share.performClick();
        cards.findViewById(R.id.layour_pintrest).performClick();
        DemoSimple pinScreen = AppRun.launch(AppRun.nextStarted(2000));
        assertTrue(AppRun.texts(pinScreen).contains(CommonHelper.shareText));
        pinScreen.findViewById(R.id.pin_it).performClick();
        // PinItButton.PINS records each pin's bundle; the last one must carry the card's image,
        // link and text.
        Bundle pin = last(PinItButton.PINS);
        assertEquals(CommonHelper.shareImage, pin.getString("image_url"));
        assertEquals(CommonHelper.shareUrl, pin.getString("url"));
        assertEquals(CommonHelper.shareText, pin.getString("description"));
    }

    @Test
    public void instagramAndWhatsappGetTheCardOrTheStore() throws Exception {
        CardSubcategoriesActivity cards = birthdayCards();
        cards.btn_share.performClick();
        cards.findViewById(R.id.layour_Instragram).performClick();
        // Without the app installed, the custom toast reports it and the store page for the
        // package is opened.
        assertEquals("Instagram Application is not installed.", toast());
        assertEquals("market://details?id=com.instagram.android", AppRun.nextStarted(2000).getDataString());
        cards.btn_share.performClick();
        cards.findViewById(R.id.layout_whtsapp).performClick();
        assertEquals("market://details?id=com.whatsapp", AppRun.nextStarted(2000).getDataString());

        install("com.instagram.android");
        install("com.whatsapp");
        cards.btn_share.performClick();
        cards.findViewById(R.id.layour_Instragram).performClick();
        // Once installed, the Instagram row starts an intermediate screen, launched here under a
        // 20000 limit, and that screen starts the ACTION_SEND to Instagram.
        AppRun.launch(AppRun.nextStarted(20000));
        Intent toInstagram = AppRun.nextStarted(2000);
        assertEquals(Intent.ACTION_SEND, toInstagram.getAction());
        assertEquals("com.instagram.android", toInstagram.getPackage());
        Uri image = toInstagram.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream served = new URL(CommonHelper.shareImage).openStream()) {
            // The attached file must match the bytes served at shareImage exactly.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(image.getPath()).toPath()));
        }

        cards.btn_share.performClick();
        cards.findViewById(R.id.layout_whtsapp).performClick();
        // The WhatsApp send arrives wrapped as EXTRA_INTENT in the started intent, and the inner
        // intent targets the package and carries the share URL in its text.
        Intent toWhatsapp = AppRun.nextStarted(2000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        assertTrue(toWhatsapp.getStringExtra(Intent.EXTRA_TEXT).contains(CommonHelper.shareUrl));
    }

    @Test
    public void offlineTheSharePanelReportsTheNetworkError() {
        CardSubcategoriesActivity cards = birthdayCards();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both mobile and Wi-Fi are set disconnected, so the connectivity service reports no
        // network of either type.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        cards.btn_share.performClick();
        assertEquals(app.getString(R.string.text_no_network_available), toast());
        cards.findViewById(R.id.layout_twitter).performClick();
        // The panel still opens, but a row reports its own error toast and starts nothing within
        // 300.
        assertEquals("Network error please try later!", toast());
        assertNull(AppRun.nextStarted(300));
    }

    @Test
    public void aPanelHelperWithoutASlidingMenuStillShares() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(R.layout.menu_right);
        // The bare activity holds only the menu_right layout; the image is empty and the last two
        // arguments are null, yet the Twitter row still starts its intent.
        new com.g123.activity.helper.ShareHelper(a, "A card", "https://www.cardsite.example/card/50002", "", null, null);
        a.findViewById(R.id.layout_twitter).performClick();
        assertEquals("com.g123.socialnetworking.twitter.TwitterExampleActivity", AppRun.nextStarted(1000).getAction());
    }

    @Test
    public void facebookRowPostsTheCardToTheWall() {
        CardSubcategoriesActivity cards = birthdayCards();
        // The count before the click separates this post from those of earlier tests in the static
        // list.
        int posts = WebDialog.POSTS.size();
        cards.btn_share.performClick();
        cards.findViewById(R.id.layout_facebook).performClick();
        assertTrue(AppRun.settle(() -> WebDialog.POSTS.size() > posts, 2000));
        Bundle post = last(WebDialog.POSTS);
        assertEquals(CommonHelper.shareUrl, post.getString("link"));
        assertEquals(CommonHelper.shareName, post.getString("name"));
        // A null "to" marks a post to the user's own wall and not to a friend's.
        assertNull(post.getString("to"));
        assertEquals(CommonHelper.facebookShareSuccess, ShadowToast.getTextOfLatestToast());
    }

    /** The Facebook stand-in's Graph: the user and two friends. */
    static void friendsGraph() throws Exception {
        // The file is deleted when the JVM exits; its path is passed in the facebook.graph.file
        // system property, which stays set for later tests.
        File graph = File.createTempFile("graph", ".json");
        graph.deleteOnExit();
        Files.write(graph.toPath(), ("{\"me\":{\"id\":\"100\",\"name\":\"Sam\"},\"friends\":["
                + "{\"id\":\"201\",\"name\":\"Zoe\"},{\"id\":\"202\",\"name\":\"Adam\"}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("facebook.graph.file", graph.getPath());
    }

    @Test
    public void facebookFriendsListReportsAFeedDialogClosedBeforeItPosts() throws Exception {
        friendsGraph();
        birthdayCards();
        FacebookFriendsList friends = AppRun.launch(new Intent(app, FacebookFriendsList.class));
        ListView list = friends.findViewById(R.id.facebookfriendlist);
        // The list is filled after launch, so the test waits for the two friend rows.
        assertTrue(AppRun.settle(() -> list.getChildCount() == 2, 5000));
        int posts = WebDialog.POSTS.size();
        list.getChildAt(1).performClick();
        // Dismissing the feed dialog without posting must finish the list, add no post and show
        // facebookShareFail.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppRun.settle(friends::isFinishing, 2000));
        assertEquals(posts, WebDialog.POSTS.size());
        assertEquals(CommonHelper.facebookShareFail, toast());
    }

    @Test
    public void facebookFriendsListReportsAFailedFriendsRequest() throws Exception {
        // an empty Graph file: the friends request fails
        File graph = File.createTempFile("graph", ".json");
        graph.deleteOnExit();
        // This overwrites the path any earlier test left in the system property with an empty
        // file.
        System.setProperty("facebook.graph.file", graph.getPath());
        FacebookFriendsList friends = AppRun.launch(new Intent(app, FacebookFriendsList.class));
        assertTrue(AppRun.settle(friends::isFinishing, 5000));
        assertEquals(CommonHelper.facebookShareFail, toast());
    }
}

/*
 * Robolectric tests of the screen that opens a card link. send posts a card to the in-process
 * server and returns the cardurl from its JSON reply. open hands that link to the app as a
 * browsable VIEW intent, the way a browser would. Tests wait with AppRun.settle for the card
 * image, the gif page or the error page. They then check texts and visibilities, the progress
 * dialog, and the intents that the screen's buttons start. Video and gif behaviour is driven by
 * calling the prepared, error and page-finished listeners that the Robolectric shadows captured.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.g123.R;
import com.g123.host.AppRun;
import com.g123.webservice.ConnectionForPostData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FCP_ActivityTest {

    /** Sends a card through the server as PreviewActivity does; returns the link the receiver gets. */
    static String send(String cardId, String message) throws Exception {
        // Called only for its effect, before the post is made; the returned server is not used
        // here.
        AppRun.server();
        ArrayList<String[]> to = new ArrayList<>();
        to.add(new String[] { "Bo Berg", "bo@example.org" });
        // The reply is a JSON object; only its cardurl field, the link the receiver gets, is used.
        String answer = ConnectionForPostData.postJson(cardId, "2025-01-01", "1", "us", "Ann Lee", "ann@example.org",
                message, to, "1", "1", "0", "1", "https://api.cardsite.example/mobile_api/thank?devicetype=android");
        return new JSONObject(answer).getString("cardurl");
    }

    /** Opens a link as the browser hands it to the app. */
    static FCP_Activity open(String link) {
        // The VIEW action plus the BROWSABLE category is what a link opened from a browser
        // carries.
        return AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True only once the card view holds a BitmapDrawable with a bitmap. A drawable of any other
     * type, or one with no bitmap yet, counts as not loaded.
     */
    static boolean loaded(FCP_Activity fcp) {
        ImageView card = fcp.findViewById(R.id.CardImage_ViewNSend);
        return card.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) card.getDrawable()).getBitmap() != null;
    }

    @Test
    public void cardLinkShowsTheSentCardAndOffersTheThankYouCard() throws Exception {
        // The message mixes a tag, an accented letter and quotes. The screen must strip the tag
        // but keep the letter and the quotes.
        FCP_Activity fcp = open(send("50002", "Happy birthday, <b>Café</b> \"time\"!"));
        assertTrue(AppRun.settle(() -> loaded(fcp), 10000));
        View screen = fcp.getWindow().getDecorView();
        assertEquals("Ann Lee", text(screen, R.id.sender_name));
        assertEquals("Bo Berg", text(screen, R.id.receiver_name));
        assertEquals("Happy birthday, Café \"time\"!", text(screen, R.id.card_message));
        // A card that is not a video keeps its play button invisible.
        assertEquals(View.INVISIBLE, fcp.findViewById(R.id.VideoPlay_ViewNSendScreen).getVisibility());
        assertEquals("Say thank you to Ann Lee", text(screen, R.id.send_this_card));
        // The progress dialog must have been dismissed once the card has shown.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // the thank-you goes back from the receiver to the sender
        fcp.findViewById(R.id.send_this_card).performClick();
        Intent reply = AppRun.nextStarted(1000);
        assertEquals(ViewAndSendActivity.class.getName(), reply.getComponent().getClassName());
        ViewAndSendActivity compose = AppRun.launch(reply);
        // The thank-you card id must be one of 50009 to 50013.
        assertTrue(reply.getStringExtra("cardId").matches("5001[0-3]|50009"));
        View row = ((android.view.ViewGroup) compose.findViewById(R.id.ReceiverLinear_ViewNSendScreen)).getChildAt(0);
        // Sender and receiver swap in the reply: the original sender becomes the first receiver
        // row, and the receiver becomes the sender.
        assertEquals("Ann Lee", ((EditText) row.findViewById(R.id.ReceiverName_Inflate)).getText().toString());
        assertEquals("ann@example.org", ((EditText) row.findViewById(R.id.ReceiverEmail_Inflate)).getText().toString());
        assertEquals("Bo Berg", ((EditText) compose.findViewById(R.id.SenderName_ViewNSendScreen)).getText().toString());
        assertEquals("bo@example.org", ((EditText) compose.findViewById(R.id.SenderEmail_ViewNSendScreen)).getText().toString());

        // The home button starts the tab screen and finishes this one.
        fcp.findViewById(R.id.home_view).performClick();
        assertEquals(GreetingsTabActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        assertTrue(fcp.isFinishing());
    }

    @Test
    public void gifCardShowsInTheWebViewAndAVideoCardPlays() throws Exception {
        FCP_Activity gif = open(send("50043", "Boo!"));
        WebView web = gif.findViewById(R.id.gifShowView);
        assertTrue(AppRun.settle(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        // A gif card loads the large gif into the WebView and shows the gif frame in place of the
        // image frame.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/images/cards/50043_l.gif"));
        assertEquals(View.VISIBLE, gif.findViewById(R.id.largeGifframe).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.largeImageframe).getVisibility());

        FCP_Activity video = open(send("50001", "Wiser every year"));
        assertTrue(AppRun.settle(() -> loaded(video), 10000));
        View play = video.findViewById(R.id.VideoPlay_ViewNSendScreen);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Tapping play sets the video URI and shows a progress dialog. Firing the prepared
        // listener must start playback and dismiss the dialog.
        play.performClick();
        VideoView player = video.findViewById(R.id.VideoView);
        ShadowVideoView shadowPlayer = shadowOf(player);
        assertTrue(shadowPlayer.getVideoURIString().endsWith("/videos/50001.mp4"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowPlayer.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowPlayer.getCurrentVideoState());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gifCardHidesItsPlaceholderWhenTheGifHasLoaded() throws Exception {
        FCP_Activity gif = open(send("50043", "Boo!"));
        WebView web = gif.findViewById(R.id.gifShowView);
        assertTrue(AppRun.settle(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        // Fires the page-finished callback by hand for the loaded url, as the WebView would when
        // the gif has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, gif.findViewById(R.id.CardGif_ViewNSend).getVisibility());
    }

    @Test
    public void aVideoThatCannotPlayLetsGoOfTheProgressDialog() throws Exception {
        FCP_Activity video = open(send("50001", "Wiser every year"));
        assertTrue(AppRun.settle(() -> loaded(video), 10000));
        video.findViewById(R.id.VideoPlay_ViewNSendScreen).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Fires the error listener with what=1 and extra=0. The screen must still dismiss the
        // progress dialog.
        shadowOf((VideoView) video.findViewById(R.id.VideoView)).getOnErrorListener().onError(null, 1, 0);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardDetailsThatFailShowTheErrorPageNotAnEmptyCard() throws Exception {
        // Sent before the executor override, so that the post itself still reaches the server.
        String link = send("50002", "Hi");
        // the network drops as the card's details are asked, after the sent card's data came in
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            AppRun.offline();
            new Thread(task).start();
        });
        FCP_Activity fcp = open(link);
        assertTrue(AppRun.settle(() -> fcp.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(fcp.getString(R.string.text_no_network_available), text(fcp.getWindow().getDecorView(), R.id.errTitle));
        // The thank-you button stays invisible on the error page.
        assertEquals(View.INVISIBLE, fcp.findViewById(R.id.send_this_card).getVisibility());
    }

    @Test
    public void unknownCardShowsTheErrorPage() {
        // The server knows no card with this id; its error description must echo the id back.
        FCP_Activity fcp = open("https://www.cardsite.example/finalcard/999999");
        assertTrue(AppRun.settle(() -> fcp.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE, 10000));
        View screen = fcp.getWindow().getDecorView();
        assertEquals("Sorry, we could not find this ecard.", text(screen, R.id.errTitle));
        assertTrue(text(screen, R.id.errDescription).contains("999999"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherLinkOnTheSiteIsResolvedAndShownInTheWebViewer() {
        // Cleared so that asked.get(0) below is the request this link causes.
        AppRun.server().clearReceived();
        // A site link that is not a card makes the app ask the server's unknown_uri endpoint, with
        // the link as deeplink. The app then starts the web viewer with the resolved url and
        // finishes itself.
        FCP_Activity fcp = open("https://www.cardsite.example/funny-birthday");
        Intent viewer = AppRun.nextStarted(1000);
        assertEquals(WebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(fcp.isFinishing());
        WebViewActivity page = AppRun.launch(viewer);
        WebView web = page.findViewById(R.id.webView);
        assertTrue(AppRun.settle(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        assertEquals("https://www.cardsite.example/category/1011", shadowOf(web).getLastLoadedUrl());
        assertEquals("CardCorner", ((TextView) page.findViewById(R.id.header_txt)).getText().toString());
        List<Map<String, String>> asked = AppRun.server().received("unknown_uri");
        assertEquals("https://www.cardsite.example/funny-birthday", asked.get(0).get("deeplink"));
    }
}

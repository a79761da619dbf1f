/*
 * Walks the card-sending flow under Robolectric against AppRun's local API server. compose() loads
 * the extras and categories lists into CommonHelper and opens ViewAndSendActivity for a card.
 * preview() fills the form and launches PreviewActivity, and send() taps Send and returns the
 * consent dialog, whose accept posts to the server's "thank" endpoint. thanks() chains these into
 * ThanksActivity. The composing field is shared between helpers and tests, so the compose screen
 * can be stopped behind Preview and restarted when Preview returns. Static state (CommonHelper's
 * lists and shareName, the selected country, the preview's receiver list) carries between steps
 * and tests, so the helpers reset what a later test would otherwise inherit. The remaining tests
 * cover sharing from the thank-you screen, the send-via grid built from the package manager and
 * the sent card's web page.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.widget.WebDialog;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.host.AppRun;
import com.g123.host.PhoneContacts;
import com.g123.util.Constant;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import localapi.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending a card: compose, preview and send, the thank-you screen and its shares, send via, the sent card's page. */
@RunWith(RobolectricTestRunner.class)
public class SendingCardTest {

    /** The compose screen's lifecycle: it stops behind Preview and restarts when Preview returns. */
    ActivityController<ViewAndSendActivity> composing;

    /** The compose screen as a card's "Send this card" opens it, after the splash's lists (extras, categories). */
    ViewAndSendActivity compose(String cardId, String category) {
        // AppRun.server() comes before the downloads below, which read from that server.
        AppRun.server();
        // NetworkCalls is built with an Activity, so a bare one is created for it.
        NetworkCalls calls = new NetworkCalls(Robolectric.buildActivity(Activity.class).setup().get());
        // The parsed lists go into CommonHelper's static fields, where the compose screen reads
        // them.
        CommonHelper.setArrlistgetExtra(new JsonParser().getExtraDeatils(calls.downloadJsonFromUrl(URLStoregeClass.GETEXTRA_URL)));
        CommonHelper.setArrayListgetCategoriesDataClasses(
                new JsonParser().getCategoreiesDetails(calls.downloadJsonFromUrl(URLStoregeClass.GETCATEGORIES_URL)));
        // A country kept from a card left unsent in another test would be preselected.
        Constant.CountryListUtils.COUNTRY_ID_SELECTED = "";
        // The same image address, built from the card id, is passed as both cardUrl and icon.
        String icon = "https://www.cardsite.example/images/cards/" + cardId + "_t.png";
        Intent send = new Intent(RuntimeEnvironment.getApplication(), ViewAndSendActivity.class)
                .putExtra("cardId", cardId).putExtra("cardUrl", icon).putExtra("position", "0")
                .putExtra("description", "A card").putExtra("icon", icon).putExtra("Cat_name", category);
        // setup() runs create, start and resume; the controller is kept so preview() can stop this
        // screen and tests can restart it.
        composing = Robolectric.buildActivity(ViewAndSendActivity.class, send).setup();
        ViewAndSendActivity a = composing.get();
        // Ready once the progress dialog exists and is no longer showing, which means the card
        // details have loaded; waits up to 10000.
        AppRun.settle(() -> a.customDialogProgress != null && !a.customDialogProgress.isShowing(), 10000);
        return a;
    }

    /** Fills the form (Ann Lee unless a receiver is in, Robin Hart, a message, the country), taps Preview and runs the preview. */
    PreviewActivity preview(ViewAndSendActivity a, String country) {
        // The first row's name is filled only when empty, so receivers a test entered itself are
        // kept.
        if (a.receiverList.getAll().get(0)[0].isEmpty()) {
            fillRow(a, 0, "Ann Lee", "ann@mail.example");
        }
        ((EditText) a.findViewById(R.id.SenderName_ViewNSendScreen)).setText("Robin Hart");
        ((EditText) a.findViewById(R.id.SenderEmail_ViewNSendScreen)).setText("robin@mail.example");
        ((EditText) a.findViewById(R.id.Message_ViewNSendScreen)).setText("Have a great day!");
        ((Spinner) a.findViewById(R.id.Country_ViewNSendScreen)).setSelection(Constant.CountryListUtils.COUNTRY_ID.indexOf(country) + 1);
        AppRun.settle(50);
        a.findViewById(R.id.Preview_ViewNSendScreen).performClick();
        // The started Preview is run by hand; the compose screen is then paused and stopped as it
        // would be behind it.
        PreviewActivity p = AppRun.launch(shadowOf(a).getNextStartedActivity());
        composing.pause().stop();
        // Preview is ready when its progress dialog has closed, or, for a GIF card, once its web
        // view has a URL.
        AppRun.settle(() -> p.customDialogProgress != null && !p.customDialogProgress.isShowing()
                || ((WebView) p.findViewById(R.id.gifShowView)).getUrl() != null, 10000);
        return p;
    }

    /** Taps Send: the consent popup. */
    static Dialog send(PreviewActivity p) {
        p.findViewById(R.id.SendEcard_PreviewScreen).performClick();
        // The consent popup is the dialog most recently shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Sends card 50002 to Ann Lee and runs the thank-you screen, with the rows of "Just Because Day" (today). */
    ThanksActivity thanks() {
        // The consent is accepted as first shown, and the wait is for the thank-you screen the
        // send starts.
        send(preview(compose("50002", "Birthday"), "us")).findViewById(R.id.accept).performClick();
        ThanksActivity t = AppRun.launch(AppRun.nextStarted(10000));
        // The event rows load after the screen opens, so the wait is for the row that eventRow()
        // looks for.
        AppRun.settle(() -> eventRow(t) != null, 10000);
        return t;
    }

    static View eventRow(ThanksActivity t) {
        LinearLayout rows = t.findViewById(R.id.Events_ThanksScreen);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matched by the start of the row's header text; null when no row matches.
            if (text(rows.getChildAt(i), R.id.txt_header_WishNow).startsWith("Send Just Because Day")) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static View row(Activity a, int i) {
        // Null once i is past the last receiver row.
        return ((LinearLayout) a.findViewById(R.id.ReceiverLinear_ViewNSendScreen)).getChildAt(i);
    }

    static void fillRow(Activity a, int i, String name, String email) {
        ((EditText) row(a, i).findViewById(R.id.ReceiverName_Inflate)).setText(name);
        ((EditText) row(a, i).findViewById(R.id.ReceiverEmail_Inflate)).setText(email);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String error(View v, int id) {
        CharSequence error = ((EditText) v.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    static String toast() {
        // The app's toasts use a custom view, so the text is read from its text view.
        return text(ShadowToast.getLatestToast().getView(), R.id.DateValidationToastText);
    }

    static int shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    /** The named fields of what the server kept, joined by "|". */
    static String fields(Map<String, String> kept, String names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names.split(" ")) {
            sb.append(sb.length() == 0 ? "" : "|").append(kept.get(name));
        }
        return sb.toString();
    }

    /** Taps a calendar button and sets the day in the date picker it opens. */
    static void pickDate(View calendar, int days) {
        // Opens the picker, sets today moved by days (negative for a past day), confirms, then
        // idles the main looper so the screen's date check and toast run.
        calendar.performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // An English locale keeps the digits in the format the screens show.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void composesReceiversSenderDateAndCountryThenPreviews() {
        // Sender details saved under "com.g123" are prefilled into the form.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.g123", 0).edit()
                .putString("sender_name", "Robin Hart").putString("sender_email", "robin@mail.example").commit();
        ViewAndSendActivity a = compose("50002", "Birthday");
        assertEquals("Cake Emergency Robin Hart robin@mail.example", text(a, R.id.CardTitle_ViewNSendScreen) + " "
                + text(a, R.id.SenderName_ViewNSendScreen) + " " + text(a, R.id.SenderEmail_ViewNSendScreen));
        LinearLayout rows = a.findViewById(R.id.ReceiverLinear_ViewNSendScreen);
        View add = a.findViewById(R.id.AddReceiver_ViewNSendScreen);
        assertEquals(1, rows.getChildCount());
        // Add stays unclickable until the last row is filled, and again after it adds a new empty
        // row.
        assertFalse(add.isClickable());
        fillRow(a, 0, "Ann Lee", "ann@mail.example");
        assertTrue(add.isClickable());
        add.performClick();
        assertEquals(2, rows.getChildCount());
        assertFalse(add.isClickable());

        // The second receiver is picked from the phone's contacts, READ_CONTACTS asked first.
        long id = PhoneContacts.install().addContact("Bo Park", null, "bo@mail.example", null, null);
        row(a, 1).findViewById(R.id.Contacts_Inflate).performClick();
        // The first tap only asks for READ_CONTACTS; granting it and calling
        // onRequestPermissionsResult with request code 200 makes the screen start the contact
        // pick.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.onRequestPermissionsResult(200, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI).toUri(0), pick.toUri(0));
        // receiveResult returns the picked contact as the pick intent's result, and the screen
        // fills row 1 from it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id))));
        assertEquals("Bo Park bo@mail.example", text(row(a, 1), R.id.ReceiverName_Inflate) + " " + text(row(a, 1), R.id.ReceiverEmail_Inflate));
        // Add puts in a third, empty row; Remove takes that row away, leaving two.
        add.performClick();
        a.findViewById(R.id.RemoveReceiver_ViewNSendScreen).performClick();
        assertEquals(2, rows.getChildCount());

        // Delivery: today, or a later day; a past day is refused.
        assertEquals(inDays(0), text(a, R.id.DeliveryDate_ViewNSendScreen));
        pickDate(a.findViewById(R.id.Calendar_ViewNSendScreen), 10);
        // The past day is refused with a toast, and the delivery date stays ten days ahead.
        pickDate(a.findViewById(R.id.Calendar_ViewNSendScreen), -1);
        assertEquals(a.getString(R.string.text_previous_date_selected), toast());
        assertEquals(inDays(10), text(a, R.id.DeliveryDate_ViewNSendScreen));

        ((Spinner) a.findViewById(R.id.Country_ViewNSendScreen)).setSelection(Constant.CountryListUtils.COUNTRY_ID.indexOf("fr") + 1);
        AppRun.settle(100);
        ((EditText) a.findViewById(R.id.Message_ViewNSendScreen)).setText("Have a great day!");
        a.findViewById(R.id.Preview_ViewNSendScreen).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Every extra followed by "|", including the last.
        StringBuilder extras = new StringBuilder();
        for (String key : "receiver_name receiver_email sender_name sender_email message delivery_date card_id title".split(" ")) {
            extras.append(preview.getStringExtra(key)).append('|');
        }
        // Several receivers travel as one ", "-joined name list and one email list.
        assertEquals("Ann Lee, Bo Park|ann@mail.example, bo@mail.example|Robin Hart|robin@mail.example|Have a great day!|"
                + inDays(10) + "|50002|Cake Emergency|", extras.toString());
        assertEquals("fr", Constant.CountryListUtils.COUNTRY_ID_SELECTED);
    }

    @Test
    public void showsWhatIsMissingOrWrongBeforePreview() {
        ViewAndSendActivity a = compose("50002", "Birthday");
        View preview = a.findViewById(R.id.Preview_ViewNSendScreen);
        preview.performClick();
        // Checks run in order: receiver name, then receiver email; Add also checks the email's
        // form and adds no row when it fails.
        assertEquals("Please provide receiver name.", error(row(a, 0), R.id.ReceiverName_Inflate));
        fillRow(a, 0, "Ann Lee", "");
        preview.performClick();
        assertEquals("Please provide a valid receiver email.", error(row(a, 0), R.id.ReceiverEmail_Inflate));
        fillRow(a, 0, "Ann Lee", "ann@mail");
        View add = a.findViewById(R.id.AddReceiver_ViewNSendScreen);
        add.performClick();
        assertEquals("Please provide a valid email.", error(row(a, 0), R.id.ReceiverEmail_Inflate));
        assertNull(row(a, 1));

        fillRow(a, 0, "Ann Lee", "ann@mail.example");
        preview.performClick();
        // The sender name error sits on a field of the content view, not on a receiver row.
        assertEquals("Please provide your name.", error(a.findViewById(android.R.id.content), R.id.SenderName_ViewNSendScreen));
        ((EditText) a.findViewById(R.id.SenderName_ViewNSendScreen)).setText("Robin Hart");
        ((EditText) a.findViewById(R.id.SenderEmail_ViewNSendScreen)).setText("robin@mail.example");

        // With more rows, a half-filled last row is an error and an empty one is left out.
        add.performClick();
        // A last row with only an email is an error and no preview starts; once both its fields
        // are empty, the row is dropped and Preview starts with the first receiver only.
        fillRow(a, 1, "", "bo@mail.example");
        preview.performClick();
        assertEquals("Please provide receiver name.", error(row(a, 1), R.id.ReceiverName_Inflate));
        assertNull(shadowOf(a).getNextStartedActivity());
        fillRow(a, 1, "", "");
        preview.performClick();
        assertEquals("Ann Lee", shadowOf(a).getNextStartedActivity().getStringExtra("receiver_name"));
        assertNull(row(a, 1));
    }

    @Test
    public void previewsEditsAndSendsTheCard() {
        LocalApiServer server = AppRun.server();
        // Cleared so the single "thank" request below is this test's.
        server.clearReceived();
        ViewAndSendActivity a = compose("50002", "Birthday");
        PreviewActivity p = preview(a, "us");
        assertEquals("Ann Lee Have a great day! Robin Hart", text(p, R.id.Text_To_PreviewScreen) + " "
                + text(p, R.id.Text_Message_PreviewScreen) + " " + text(p, R.id.Text_From_PreviewScreen));
        assertNotNull(((ImageView) p.findViewById(R.id.CardImg_PreviewScreen)).getDrawable());
        // The card has no video, so the play button is invisible.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.PlayVideo_PreviewScreen).getVisibility());

        // Edit returns to the form without the receiver Preview added.
        p.findViewById(R.id.EditEcard_PreviewScreen).performClick();
        assertTrue(p.isFinishing());
        // Edit finishes Preview and empties the static receiver list, so the next preview does not
        // repeat receivers.
        assertEquals(0, ViewAndSendActivity.receiverDetailsArrList.size());
        // The compose screen comes back as it would when Preview finishes.
        composing.restart().resume();
        p = preview(a, "us");

        Dialog terms = send(p);
        // Tapping Send already saved the sender's name and email.
        android.content.SharedPreferences saved = p.getSharedPreferences("com.g123", 0);
        assertEquals("Robin Hart robin@mail.example", saved.getString("sender_name", "") + " " + saved.getString("sender_email", ""));
        // The email notice checkbox is hidden for "us".
        assertEquals(View.GONE, shown(terms, R.id.notification_email));
        CheckBox agree = terms.findViewById(R.id.terms_of_use);
        // With the terms box unchecked, accept is refused and the terms error shows.
        agree.setChecked(false);
        terms.findViewById(R.id.accept).performClick();
        assertEquals(View.VISIBLE, shown(terms, R.id.tou_error));
        agree.setChecked(true);
        terms.findViewById(R.id.accept).performClick();

        Intent thanks = AppRun.nextStarted(10000);
        assertEquals(ThanksActivity.class.getName(), thanks.getComponent().getClassName());
        assertEquals(1, server.received("thank").size());
        Map<String, String> card = server.received("thank").get(0);
        // The server's answer and the form fields it received, in the order named.
        assertEquals("sent|50002|Ann Lee|ann@mail.example|Robin Hart|Have a great day!|us|1|1",
                fields(card, "_answer cardid receivernames receiveremails sendername message countryid ne tou"));
        // The thank-you screen gets the card URL the server returned.
        assertEquals(card.get("cardurl"), thanks.getStringExtra("cardUrl"));
        assertEquals("Your ecard has been sent to Ann Lee.", thanks.getStringExtra("DisplayMsg"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void consentNeedsEmailNoticeAndTermsInTheEuAndOffersNoReminderForOneOffCategories() {
        LocalApiServer server = AppRun.server();
        server.clearReceived();
        // "fr" shows the email notice checkbox, and the one-off "Thank You" category hides the
        // reminder option; neither box starts checked.
        PreviewActivity p = preview(compose("50009", "Thank You"), "fr");
        Dialog terms = send(p);
        CheckBox notice = terms.findViewById(R.id.notification_email);
        CheckBox agree = terms.findViewById(R.id.terms_of_use);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, shown(terms, R.id.reminder_event));
        assertFalse(notice.isChecked() || agree.isChecked());
        // Accept with both unchecked shows both errors; with only the terms checked, the notice
        // error still shows.
        terms.findViewById(R.id.accept).performClick();
        assertEquals(View.VISIBLE, shown(terms, R.id.ne_error));
        assertEquals(View.VISIBLE, shown(terms, R.id.tou_error));
        agree.setChecked(true);
        terms.findViewById(R.id.accept).performClick();
        assertEquals(View.VISIBLE, shown(terms, R.id.ne_error));

        // The Terms and Privacy links open those pages.
        for (String link : new String[] {"Terms of Use terms", "Privacy Policy privacy"}) {
            // The link is chosen by the entry's first letter; the expected text replaces the
            // entry's last word w with the site's page for w, ending in "w.html".
            terms.findViewById(link.startsWith("T") ? R.id.terms_of_use_link : R.id.privacy_policy_link).performClick();
            Intent page = shadowOf(p).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(link.replaceFirst(" (\\w+)$", " https://www.cardsite.example/pages/$1.html"),
                    page.getStringExtra("LOAD_URL_FOR") + " " + page.getStringExtra("LOAD_URL"));
        }
        // Neither the refused accepts nor the links sent the card.
        assertEquals(0, server.received("thank").size());

        notice.setChecked(true);
        terms.findViewById(R.id.accept).performClick();
        AppRun.nextStarted(10000);
        // With the notice and terms checked, the send reports "1" for both, and "0" for the hidden
        // reminder option.
        assertEquals("sent|fr|1|0|1", fields(server.received("thank").get(0), "_answer countryid ne re tou"));
    }

    @Test
    public void aRefusedOrFailedSendShowsWhyAndReturnsToTheForm() {
        LocalApiServer server = AppRun.server();
        server.clearReceived();
        // A card taken off the site after it was listed.
        ViewAndSendActivity a = compose("59999", "Birthday");
        // Two receivers, so the error record shows both names were sent.
        fillRow(a, 0, "Ann Lee", "ann@mail.example");
        a.findViewById(R.id.AddReceiver_ViewNSendScreen).performClick();
        fillRow(a, 1, "Bo Park", "bo@mail.example");
        PreviewActivity p = preview(a, "us");
        send(p).findViewById(R.id.accept).performClick();
        // A refused send finishes Preview; the wait is for that, then for its toast.
        AppRun.settle(() -> p.isFinishing(), 10000);
        assertEquals("This ecard is no longer available.", toast());
        assertEquals("error: This ecard is no longer available.|Ann Lee, Bo Park",
                fields(server.received("thank").get(0), "_answer receivernames"));

        // Back on the form, the next preview still lists both receivers.
        composing.restart().resume();
        PreviewActivity again = preview(a, "us");
        assertEquals("Ann Lee, Bo Park", text(again, R.id.Text_To_PreviewScreen));
        // No network (the send's connection goes through a proxy that cannot be found): the send
        // fails with the no-network message and returns to the form too.
        Dialog terms = send(again);
        System.setProperty("https.proxyHost", "proxy.invalid");
        System.setProperty("https.proxyPort", "443");
        try {
            terms.findViewById(R.id.accept).performClick();
            AppRun.settle(() -> again.isFinishing(), 10000);
        } finally {
            // Cleared in finally so later connections in the run are not routed to the missing
            // proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(again.getString(R.string.text_no_network_available), toast());
        composing.restart().resume();
        // After the failed send the form still holds both receivers.
        a.findViewById(R.id.Preview_ViewNSendScreen).performClick();
        assertEquals("Ann Lee, Bo Park", shadowOf(a).getNextStartedActivity().getStringExtra("receiver_name"));
    }

    @Test
    public void previewOfAGifCardHidesThePlaceholderWhenTheGifHasLoaded() {
        PreviewActivity p = preview(compose("50043", "Halloween"), "us");
        WebView web = p.findViewById(R.id.gifShowView);
        // A GIF card is shown in the web view from its GIF file.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/images/cards/50043_l.gif"));
        // Calling onPageFinished as the client would hides the still image placeholder.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.CardImg_PreviewScreen).getVisibility());
    }

    @Test
    public void playsTheCardsVideoHereOrOnYouTube() {
        PreviewActivity p = preview(compose("50001", "Birthday"), "us");
        // This card's video plays in the app's own player from the site's video file.
        p.findViewById(R.id.PlayVideo_PreviewScreen).performClick();
        Intent video = shadowOf(p).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        VideoView player = AppRun.<VideoPlayActivity>launch(video).findViewById(R.id.VideoView);
        assertEquals("https://www.cardsite.example/videos/50001.mp4", shadowOf(player).getVideoURIString());

        // This card's video opens through an ACTION_VIEW intent to an external video page instead.
        p = preview(compose("50048", "Christmas"), "us");
        p.findViewById(R.id.PlayVideo_PreviewScreen).performClick();
        video = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=snowy-village-local"), video.getData());
    }

    @Test
    public void thanksConfirmsShowsTheSentCardAndWishesAnUpcomingEventToTheSameReceiver() {
        LocalApiServer server = AppRun.server();
        // Cleared so "thank" entries 0 and 1 are this test's send and wish.
        server.clearReceived();
        ThanksActivity t = thanks();
        assertEquals("Your ecard has been sent to Ann Lee.", text(t, R.id.DisplayMsg_ThanksScreen));
        // The sent card's form is closed: back leads to where the card was chosen.
        assertTrue(composing.get().isFinishing());
        t.findViewById(R.id.ViewEcard_ThanksScreen).performClick();
        Intent view = shadowOf(t).getNextStartedActivity();
        assertEquals(ViewEcardActivity.class.getName(), view.getComponent().getClassName());
        // View ecard passes the URL the server returned for the sent card.
        assertEquals(server.received("thank").get(0).get("cardurl"), view.getStringExtra("cardUrl_ViewCardScreen"));

        View row = eventRow(t);
        assertTrue(text(row, R.id.txt_header_WishNow).endsWith(" to Ann Lee"));
        assertEquals("Today", text(row, R.id.editText2_wishNow_value_show));
        // Five days ahead is accepted; 61 days ahead is refused with a toast, and the row keeps
        // five.
        pickDate(row.findViewById(R.id.Calendar_ThanksScreen), 5);
        pickDate(row.findViewById(R.id.Calendar_ThanksScreen), 61);
        assertEquals(t.getString(R.string.text_exceeded_date_selected), toast());
        assertEquals(inDays(5), text(row, R.id.editText2_wishNow_value_show));

        ((EditText) row.findViewById(R.id.editText1_wishNow)).setText("Just because!");
        row.findViewById(R.id.WishNow_ThanksScreen).performClick();
        // Waits until the wish reached the server as a second "thank" and its progress dialog
        // closed.
        AppRun.settle(() -> server.received("thank").size() == 2 && !t.customDialogProgress.isShowing(), 10000);
        assertEquals("Your ecard has been sent to Ann Lee.", toast());
        Map<String, String> wish = server.received("thank").get(1);
        assertEquals("sent|" + inDays(5) + "|Just because!|Ann Lee|ann@mail.example|Robin Hart|us",
                fields(wish, "_answer deliverydate message receivernames receiveremails sendername countryid"));
        // The row's title must match the title the server gives for the card the wish sent.
        String title = JsonParser.parseGetCardDetailsJson(new NetworkCalls(t).downloadJsonFromUrl(
                URLStoregeClass.GETCARD_DETAILS_URL + "&cardid=" + wish.get("cardid"))).get(0).getCardtitle();
        assertEquals(text(row, R.id.textView1), title);
    }

    /** Taps a share button of a row and returns what it started. */
    static Intent share(View row, int button) {
        // Taps the share button and waits up to 10000 for the intent it started.
        row.findViewById(button).performClick();
        return AppRun.nextStarted(10000);
    }

    @Test
    public void thanksSharesAnEventCardBySmsAppsFacebookOrAnyOtherApp() throws Exception {
        ThanksActivity t = thanks();
        // Installed packages for the first three buttons, in the same order as the buttons array
        // below.
        String[] apps = {"com.whatsapp", "org.telegram.messenger", "com.linkedin.android"};
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(t.getPackageManager()).installPackage(info);
        }
        View row = eventRow(t);
        assertNotNull(((ImageButton) row.findViewById(R.id.sendvia_whatsapp)).getDrawable());
        assertNotNull(((ImageButton) row.findViewById(R.id.sendvia_telegram)).getDrawable());
        Intent sms = share(row, R.id.sendvia_sms);
        assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getData());
        String text = sms.getStringExtra("sms_body");
        // The SMS body is the row's text line, a newline, then the card link.
        String link = text.substring(text.indexOf('\n') + 1);
        assertEquals(text(row, R.id.textView2) + "\n", text.substring(0, text.indexOf('\n') + 1));
        assertTrue(link.startsWith("https://www.cardsite.example/card/"));

        int[] buttons = {R.id.sendvia_whatsapp, R.id.sendvia_telegram, R.id.sendvia_gplus};
        for (int i = 0; i < buttons.length; i++) {
            Intent send = share(row, buttons[i]);
            // Each app gets an ACTION_SEND addressed to its package with the same text as the SMS.
            assertEquals(Intent.ACTION_SEND + " " + apps[i] + " " + text,
                    send.getAction() + " " + send.getPackage() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Messenger is not installed: its store page opens.
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"), share(row, R.id.sendvia_messenger).getData());

        // a friend's timeline: the friends list, and the tapped friend gets the card
        SharePanelTest.friendsGraph();
        FacebookFriendsList friends = AppRun.launch(share(row, R.id.sendvia_frndtmln));
        ListView list = friends.findViewById(R.id.facebookfriendlist);
        assertTrue(AppRun.settle(() -> list.getChildCount() == 2, 5000));
        // The count before the tap, so the new post is the entry at that index.
        int posts = WebDialog.POSTS.size();
        list.getChildAt(0).performClick();
        assertTrue(AppRun.settle(friends::isFinishing, 2000));
        Bundle post = WebDialog.POSTS.get(posts);
        // The post sends the value in "to", the card link and the row's title.
        assertEquals("202 " + link + " " + text(row, R.id.textView1),
                post.getString("to") + " " + post.getString("link") + " " + post.getString("name"));
        assertTrue(post.getString("picture").startsWith("https://www.cardsite.example/"));
        assertEquals(String.format(CommonHelper.facebookFriendTimeLineShareSuccess, "Adam"), SharePanelTest.toast());

        Intent more = share(row, R.id.sendvia_more);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(link + " Friendship", more.getStringExtra("Shareurl") + " " + more.getStringExtra("Cat_name"));
    }

    /** An installed app whose activity takes ACTION_SEND. */
    static void app(String packageName, String label) throws Exception {
        // Registers an activity with the label and a SEND filter for text/plain in the default
        // category, so a query for text-sharing activities finds it.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName c = new ComponentName(packageName, packageName + ".Share");
        shadowOf(pm).addActivityIfNotPresent(c).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(c, filter);
    }

    /** The send-via screen as the thank-you screen's "more" opens it, and the labels its grid shows. */
    static MoreActivity sendVia(StringBuilder labels) {
        String url = "https://www.cardsite.example/card/50031";
        MoreActivity m = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("Cat_name", "Friendship").putExtra("Shareurl", url));
        GridView grid = m.findViewById(R.id.installapps);
        // The adapter is null when no app was found, so the loop reads nothing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            labels.append(((ResolveInfo) grid.getAdapter().getItem(i)).loadLabel(m.getPackageManager())).append(' ');
        }
        return m;
    }

    static Intent tap(MoreActivity m, int position) {
        ((GridView) m.findViewById(R.id.installapps)).performItemClick(null, position, position);
        return shadowOf(m).getNextStartedActivity();
    }

    @Test
    public void sendViaListsPreferredAppsFirstThenMoreAndSharesTheLinkToTheTappedApp() throws Exception {
        // With no sharing app registered, the screen shows an alert instead of a grid.
        sendVia(new StringBuilder());
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No application found to share.", shadowOf(none).getTitle().toString());

        // Package and label pairs.
        String[] apps = {"org.notes.keeper", "notes", "com.google.android.gm", "Gmail", "com.example.mailer", "Mailer",
                "com.linkedin.android", "LinkedIn", "com.twitter.android", "Twitter", "com.facebook.orca", "Messenger"};
        for (int i = 0; i < apps.length; i += 2) {
            app(apps[i], apps[i + 1]);
        }
        StringBuilder labels = new StringBuilder();
        MoreActivity m = sendVia(labels);
        // This screen is under 500 px high: three preferred apps, then "Show more".
        assertEquals("Messenger Twitter LinkedIn ", labels.toString());
        m.findViewById(R.id.show_more_layout).performClick();
        assertEquals(View.GONE, m.findViewById(R.id.show_more_layout).getVisibility());
        // Show more hides itself and the grid grows to all six apps.
        assertEquals(6, ((GridView) m.findViewById(R.id.installapps)).getAdapter().getCount());

        // Position 3 is the first app after the three preferred ones; its mail carries a subject
        // and the link text.
        Intent mail = tap(m, 3);
        assertEquals(Intent.ACTION_SEND + " com.google.android.gm Friendship ecard",
                mail.getAction() + " " + mail.getPackage() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have sent you a Friendship ecard.\n"
                + "Click the link below to view the ecard.\nhttps://www.cardsite.example/card/50031\n"));
        // The remaining apps follow at positions 4 and 5.
        assertEquals("com.example.mailer org.notes.keeper", tap(m, 4).getPackage() + " " + tap(m, 5).getPackage());
        CommonHelper.shareName = "Best Friends";
        // The preferred app at position 0 gets CommonHelper.shareName as its subject and a text
        // with the link.
        Intent messenger = tap(m, 0);
        assertEquals("com.facebook.orca Best Friends I have sent you a Friendship ecard.\nhttps://www.cardsite.example/card/50031",
                messenger.getPackage() + " " + messenger.getStringExtra(Intent.EXTRA_SUBJECT) + " "
                        + messenger.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendViaWithNoPreferredAppShowsTheOtherAppsUnderShowMore() throws Exception {
        // A single app that is not preferred: no alert is shown, and after Show more it is at
        // position 0.
        app("org.notes.keeper", "notes");
        StringBuilder labels = new StringBuilder();
        MoreActivity m = sendVia(labels);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        m.findViewById(R.id.show_more_layout).performClick();
        assertEquals("org.notes.keeper", tap(m, 0).getPackage());
    }

    @Test
    public void viewEcardShowsTheSentCardsPageAndGoesBack() throws Exception {
        LocalApiServer server = AppRun.server();
        server.clearReceived();
        ThanksActivity t = thanks();
        t.findViewById(R.id.ViewEcard_ThanksScreen).performClick();
        ViewEcardActivity v = AppRun.launch(shadowOf(t).getNextStartedActivity());
        String cardUrl = server.received("thank").get(0).get("cardurl");
        WebView page = v.findViewById(R.id.WebView_ViewCardScreen);
        // The web view loads exactly the URL the server returned for the sent card.
        assertEquals(cardUrl, shadowOf(page).getLastLoadedUrl());
        // Reading the same URL shows the page names the receiver.
        try (InputStream in = new URL(cardUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Dear Ann Lee"));
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog stays until the client reports the page finished.
        shadowOf(page).getWebViewClient().onPageFinished(page, cardUrl);
        assertFalse(loading.isShowing());
        // Back finishes the screen.
        v.onBackPressed();
        assertTrue(v.isFinishing());
    }
}

/*
 * JsonParser's methods are run on literal JSON strings, checking which fields each one keeps and
 * under what keys. Where a required field is missing, the result is empty or the affected list is
 * left out. Optional fields come back as "NA", or "" in some methods. A few parsers skip an
 * incomplete entry or stop at one. Two methods are static, and parseDeviceregistrationJson also
 * writes to the shared preferences.
 */
package com.g123.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own parser.
     */
    private final JsonParser parser = new JsonParser();

    @Test
    public void extrasKeepTheirUrlsAndSplashImages() {
        // A single "extras" object gives a list of exactly one entry.
        ArrayList<GetExtraDataClass> extras = parser.getExtraDeatils(
                "{\"extras\":{\"helpurl\":\"https://h/help\",\"privacy_url\":\"https://h/p\","
                        + "\"splash_screen\":[\"https://h/s1.png\",\"https://h/s2.png\"]}}");
        assertEquals(1, extras.size());
        assertEquals("https://h/help", extras.get(0).getHelpurl());
        assertEquals("https://h/p", extras.get(0).getPrivacyurl());
        // No "terms" field, so the getter returns "NA".
        assertEquals("NA", extras.get(0).getTerms());
        // Both splash_screen URLs end up in the entry's list, in their array order.
        assertEquals(2, extras.get(0).getArrayList().size());

        // "splash_screen" is required
        assertTrue(parser.getExtraDeatils("{\"extras\":{\"helpurl\":\"https://h/help\"}}").isEmpty());
    }

    @Test
    public void categoriesSplitIntoOccasionsAndHolidays() {
        // The Everyday Occasions group's categories go to the occasion list and the Events &
        // Holidays group's go to the holiday list. Both lists are held by the first
        // GetCategoriesDataClass.
        String json = "{\"sharetext\":\"t\",\"shareurl\":\"u\",\"shareimgurl\":\"i\",\"groups\":["
                + "{\"groupname\":\"Everyday Occasions\",\"categories\":[{\"categoryid\":\"1\",\"categoryname\":\"Birthday\",\"categoryicon\":\"b.png\"}]},"
                + "{\"groupname\":\"Events & Holidays\",\"categories\":[{\"categoryid\":\"9\",\"categoryname\":\"Christmas\",\"edate\":\"12-25\"}]}]}";
        ArrayList<GetCategoriesDataClass> categories = parser.getCategoreiesDetails(json);
        EverydayOccasionDataclass occasion = categories.get(0).getArrayListEverydayOccasionDataclass().get(0);
        EventAndHolyDay holiday = categories.get(0).getArrayListEventAndHolyDays().get(0);
        assertEquals("Birthday", occasion.getCategoryname());
        assertEquals("b.png", occasion.getCategoryicon());
        // The occasion has no share page URL of its own. It carries the top-level shareurl "u".
        assertEquals("u", occasion.getSharepageurl());
        assertEquals("9", holiday.getCategoryid());
        assertEquals("12-25", holiday.getEdate());
        // A holiday keeps the name of the group it came from.
        assertEquals("Events & Holidays", holiday.getGroupName());

        // the share fields are required
        assertTrue(parser.getCategoreiesDetails(json.replace("\"sharetext\":\"t\",", "")).isEmpty());
    }

    @Test
    public void mantleItemsStopAtTheFirstIncompleteOne() {
        // The second item lacks event_date, event_title, image and categoryid. Parsing stops
        // there, so only the first item is returned.
        ArrayList<HashMap<String, String>> items = parser.getMentleDetails("{\"items\":["
                + "{\"link\":\"l\",\"event_desc\":\"d\",\"event_date\":\"12-25\",\"event_title\":\"Christmas\",\"image\":\"m.png\",\"categoryid\":\"9\"},"
                + "{\"link\":\"l2\",\"event_desc\":\"d2\"}]}");
        assertEquals(1, items.size());
        assertEquals("Christmas", items.get(0).get("event_title"));
        assertEquals("m.png", items.get(0).get("image"));
    }

    @Test
    public void subcategoriesAndTheirCards() {
        HashMap<String, Object> sub = parser.parseGetSubcategories("{\"displaytitle\":\"Birthday\",\"sharetext\":\"t\","
                + "\"shareurl\":\"u\",\"shareimgurl\":\"i\",\"subcategories\":[{\"subcategoryid\":\"11\","
                + "\"subcategorytext\":\"Funny\",\"totalcardscount\":\"4\"}]}");
        // Top-level fields are stored under their JSON names.
        assertEquals("Birthday", sub.get("displaytitle"));
        // A missing categoryicon is stored as "".
        assertEquals("", sub.get("categoryicon"));
        // Each subcategory is a map of strings.
        assertEquals("Funny", ((ArrayList<HashMap<String, String>>) sub.get("subcategories")).get(0).get("subcategorytext"));

        // One complete card is reused by both card parsers below.
        String card = "{\"cardid\":\"c1\",\"cardtitle\":\"T\",\"cardsent\":\"5\",\"cardviews\":\"7\",\"cardicon\":\"ic\",\"carddesc\":\"D\"}";
        // With false, the card here is read from subcategories[0].cards. The page count stays the
        // string "3".
        HashMap<String, Object> cards = parser.parseGetSubcategoriesCards("{\"pagenumber\":\"1\",\"totalpagecount\":\"3\","
                + "\"sharetext\":\"t\",\"shareurl\":\"u\",\"shareimgurl\":\"i\",\"subcategorytext\":\"Funny\","
                + "\"subcategories\":[{\"cards\":[" + card + "]}]}", false);
        assertEquals("3", cards.get("totalpagecount"));
        assertEquals("c1", ((ArrayList<HashMap<String, String>>) cards.get("cards")).get(0).get("cardid"));
        // The next-page parser takes only a cards array and returns the list of card maps
        // directly.
        assertEquals("ic", parser.parseGetSubcategoriesCardsNextPage("{\"cards\":[" + card + "]}").get(0).get("cardicon"));

        // a card missing a required field drops the cards
        assertFalse(parser.parseGetSubcategoriesCards("{\"pagenumber\":\"1\",\"totalpagecount\":\"1\",\"sharetext\":\"t\","
                + "\"shareurl\":\"u\",\"shareimgurl\":\"i\",\"cards\":[{\"cardid\":\"c1\"}]}", true).containsKey("cards"));
    }

    @Test
    public void cardListPageWithSubcategories() {
        // The page has no shareimgurl and the card has no cardviews; both come back as "NA".
        ArrayList<GetCardListDataClass> list = parser.parseGetCardListJson("{\"pagenumber\":\"1\",\"totalpagecount\":\"2\","
                + "\"displaytitle\":\"Birthday\",\"sharetext\":\"t\",\"shareurl\":\"u\",\"subcategories\":[{\"subcategoryid\":\"11\","
                + "\"subcategorytext\":\"Funny\",\"cards\":[{\"cardid\":\"c1\",\"cardtitle\":\"T\"}]}]}");
        GetCardListDataClass page = list.get(0);
        assertEquals("2", page.getTotalpagecount());
        assertEquals("t", page.getShareText());
        assertEquals("NA", page.getShareimgurl());
        // Subcategories keep their cards inside their own object.
        SubcategoriesDataClass sub = page.getArrayListSubcategoriesDataClass().get(0);
        assertEquals("Funny", sub.getSubcategorytext());
        assertEquals("c1", sub.getArrayListCardDataClass().get(0).getCardid());
        assertEquals("NA", sub.getArrayListCardDataClass().get(0).getCardviews());

        // "subcategories" is required
        assertTrue(parser.parseGetCardListJson("{\"pagenumber\":\"1\"}").isEmpty());
    }

    @Test
    public void latestEventsWithTheirCards() {
        // The second event holds only an eventid and is not kept, so one event remains.
        ArrayList<EventsDataClass> events = parser.parseEventData("{\"events\":[{\"eventid\":\"9\",\"eventtitle\":\"Christmas - Dec 25\","
                + "\"eventtitlewodate\":\"Christmas\",\"senddatestart\":\"2030-12-01\",\"senddateend\":\"2030-12-25\","
                + "\"cards\":[{\"cardid\":\"c9\",\"cardtitle\":\"Tree\",\"carddesc\":\"D\",\"cardpreviewiconurl\":\"p.png\"}]},"
                + "{\"eventid\":\"10\"}]}");
        assertEquals(1, events.size());
        // eventtitlewodate is read through getEventwodate.
        assertEquals("Christmas", events.get(0).getEventwodate());
        assertEquals("c9", events.get(0).getArrayList().get(0).getCardid());
    }

    @Test
    public void cardDetailsAndSendAnswer() {
        // These two parsers are static. An empty cardmoviepreviewurl stays "", while the absent
        // country becomes "NA".
        GetCardDetailsDataClass details = JsonParser.parseGetCardDetailsJson("{\"cardid\":\"c1\",\"cardtitle\":\"T\","
                + "\"cardlargeimage\":\"l.png\",\"cardmoviepreviewurl\":\"\"}").get(0);
        assertEquals("l.png", details.getCardlargeimage());
        assertEquals("", details.getCardmoviepreviewurl());
        assertEquals("NA", details.getCountry());

        // A server error answer still parses: error and display_message are kept, and the absent
        // cardurl is "NA".
        GetCardSendDetailsDataClass sent = JsonParser.parseGetCardSendDetailsJson(
                "{\"error\":\"Yes\",\"display_message\":\"Please enter your name.\"}").get(0);
        assertEquals("Yes", sent.getError());
        assertEquals("Please enter your name.", sent.getDisplay_message());
        assertEquals("NA", sent.getCardurl());

        // Text that is not JSON gives an empty list rather than an exception.
        assertTrue(JsonParser.parseGetCardSendDetailsJson("Internal error").isEmpty());
    }

    @Test
    public void calendarEventsAndFcpAndDeepLink() {
        // eventname is stored as "event_title", and no "eventenddate" key is added when the JSON
        // has none.
        ArrayList<HashMap<String, String>> events = parser.getEventDetails("{\"events\":[{\"eventdesc\":\"d\","
                + "\"eventdate\":\"2030-12-25\",\"eventname\":\"Christmas\",\"categoryid\":\"9\"}]}");
        assertEquals("Christmas", events.get(0).get("event_title"));
        assertFalse(events.get(0).containsKey("eventenddate"));

        // A JSON null sendername becomes "", and an absent sender_view defaults to "0".
        HashMap<String, Object> fcp = parser.parseFCPDetails("{\"cardid\":\"c1\",\"sendername\":null,\"message\":\"Hi\"}");
        assertEquals("c1", fcp.get("cardid"));
        assertEquals("", fcp.get("sendername"));
        assertEquals("0", fcp.get("sender_view"));
        // An error answer is stored under the shorter keys error_flg and error_msg.
        HashMap<String, Object> fcpError = parser.parseFCPDetails("{\"error_flag\":\"3\",\"error_message\":\"Gone\"}");
        assertEquals("3", fcpError.get("error_flg"));
        assertEquals("Gone", fcpError.get("error_msg"));

        // Returns redir_url, or "" when the field is absent.
        assertEquals("https://h/x", parser.parseUnknownDLDetails("{\"redir_url\":\"https://h/x\"}"));
        assertEquals("", parser.parseUnknownDLDetails("{}"));
    }

    @Test
    public void versionCheckAndDeviceRegistration() {
        // The result comes first in the list. Without f_ver the whole list is empty.
        ArrayList<String> version = parser.getAppUpdatedVersnCheck("{\"result\":\"update\",\"f_ver\":\"1\"}");
        assertEquals("update", version.get(0));
        assertTrue(parser.getAppUpdatedVersnCheck("{\"result\":\"update\"}").isEmpty());

        Context context = RuntimeEnvironment.getApplication();
        // A success answer of "1" stores the given registration id under REGID_CREATED_STATUS in
        // the PREFS_NAME preferences.
        parser.parseDeviceregistrationJson("{\"success\":\"1\"}", context, "reg-1");
        assertEquals("reg-1", context.getSharedPreferences(CommonHelper.PREFS_NAME, 0)
                .getString(CommonHelper.REGID_CREATED_STATUS, ""));
    }
}

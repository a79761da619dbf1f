/*
 * Part of the local replacement of the card site's API (stubs/server/localapi), for tests and the
 * start. The /mobile_api/<name> endpoints: each answer is computed from the catalogue and the
 * request, in the shape that the app's parsers (JsonParser and the screens) read. Plain-text
 * errors use the exact phrases the app tests for ("No results", "Page number out of bound",
 * "categoryid is a sub_category", "Parameter searchtext missing", "Expired access token").
 */
package localapi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Api {

    /** An answer: a body with its content type. */
    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(Object value) {
            return new Answer(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(String s) {
            return new Answer(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        String bodyText() { return new String(body, StandardCharsets.UTF_8); }
    }

    /** One card sent through "thank", to one receiver. */
    static final class SentCard {
        String number, cardId, senderName, senderEmail, receiverName, receiverEmail, message,
                deliveryDate, countryId, ne, re, nl, tou;
    }

    static final int SUBCATS_PER_PAGE = 2;
    static final int CARDS_PER_PAGE = 6;
    static final int TOP_LIST_SIZE = 10;
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final Catalogue cat;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SentCard> sent = new LinkedHashMap<>();
    private int nextCardNumber = 300001;
    private int tokenCount;

    Api(Catalogue cat) { this.cat = cat; }

    void expireTokens() { tokens.clear(); }

    synchronized SentCard sentCard(String number) { return sent.get(number); }

    /**
     * Answers one call. params: the query (and, for a POST, the body's fields); record: what the
     * server keeps for received(name), to which the answer may add derived fields.
     */
    synchronized Answer answer(String name, Params p, Map<String, String> record) {
        String token = p.token();
        if (!name.equals("get_access_token") && token != null && !tokens.contains(token)) {
            record.put("_answer", "Expired access token");
            return Answer.text("Expired access token");
        }
        LocalDate today = LocalDate.now();
        switch (name) {
            case "get_access_token": return accessToken();
            case "get_extras": return extras();
            case "latest_version": return latestVersion(p);
            case "get_categories": return categories(today);
            case "get_mantle": return mantle(p, today);
            case "get_sub_categories": return subCategories(p);
            case "get_card_list": return cardList(p);
            case "search_subcats": return searchSubcats(p);
            case "get_card_details": return cardDetails(p, today);
            case "get_sub_categories_cards": return subCategoriesCards(p);
            case "search_ecards_v2": return searchCards(p);
            case "menu_topcards": return menuTopcards(p, false);
            case "menu_topcards_v2": return menuTopcards(p, true);
            case "thank": return thank(p, record);
            case "get_latest_events": return latestEvents(today);
            case "get_events_calendar": return eventsCalendar(p, today);
            case "get_local_push_events": return localPushEvents(today);
            case "register_device_for_push": return registerDevice(p);
            case "debug_data": return Answer.json(Json.obj("success", "1"));
            case "fcp": return fcp(p);
            case "unknown_uri": return unknownUri(p);
            default:
                return new Answer(404, "text/plain; charset=utf-8",
                        ("Unknown API method " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- token, extras, version

    private Answer accessToken() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("lt").append(++tokenCount).append('-');
        for (byte x : b) sb.append(String.format("%02x", x));
        String token = sb.toString();
        tokens.add(token);
        return Answer.json(Json.obj("access_token", token, "token_type", "bearer", "expires_in", 3600));
    }

    private Answer extras() {
        Map<String, Object> e = new LinkedHashMap<>();
        for (Map.Entry<String, Object> x : cat.extras.entrySet()) {
            if (x.getValue() instanceof List) {
                List<Object> urls = new ArrayList<>();
                for (Object o : (List<?>) x.getValue()) urls.add(cat.url(Json.str(o, "")));
                e.put(x.getKey(), urls);
            } else {
                String v = Json.str(x.getValue(), "");
                e.put(x.getKey(), v.startsWith("/") ? cat.url(v) : v);
            }
        }
        if (!e.containsKey("splash_screen")) e.put("splash_screen", new ArrayList<>());
        return Answer.json(Json.obj("extras", e));
    }

    private Answer latestVersion(Params p) {
        boolean older = p.has("ver") && compareVersions(p.get("ver"), cat.version) < 0;
        return Answer.json(Json.obj("result", older ? "true" : "false", "f_ver", cat.version));
    }

    /** Dotted numeric versions ("1.0" < "1.0.1" < "5.0"); non-digits in a part are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? part(x[i]) : 0, v = i < y.length ? part(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static long part(String s) {
        String d = s.replaceAll("[^0-9]", "");
        if (d.isEmpty()) return 0;
        try { return Long.parseLong(d.length() > 15 ? d.substring(0, 15) : d); } catch (NumberFormatException e) { return 0; }
    }

    // ---------------------------------------------------------------- categories and mantles

    private Answer categories(LocalDate today) {
        List<Object> groups = new ArrayList<>();
        for (int g = 0; g < cat.groupNames.size(); g++) {
            List<Catalogue.Category> cs = new ArrayList<>();
            for (Catalogue.Category c : cat.categories) if (c.group == g) cs.add(c);
            // holidays: the next one first
            boolean dated = !cs.isEmpty() && cs.stream().allMatch(c -> c.date != null);
            if (dated) cs.sort((a, b) -> Catalogue.nextDate(a, today).compareTo(Catalogue.nextDate(b, today)));
            List<Object> out = new ArrayList<>();
            for (Catalogue.Category c : cs) {
                Map<String, Object> m = Json.obj("categoryid", c.id, "categoryname", c.name);
                if (!c.icon.isEmpty()) m.put("categoryicon", cat.url(c.icon));
                if (c.date != null) m.put("edate", Catalogue.edate(c));
                out.add(m);
            }
            groups.add(Json.obj("groupname", cat.groupNames.get(g), "categories", out));
        }
        return Answer.json(Json.obj("sharetext", cat.shareText, "shareurl", cat.url(cat.shareUrl),
                "shareimgurl", cat.url(cat.shareImage), "groups", groups));
    }

    private Answer mantle(Params p, LocalDate today) {
        if (!p.hasValue("type")) return Answer.text("Parameter type missing");
        List<Catalogue.Mantle> ms = new ArrayList<>(cat.mantles.getOrDefault(p.get("type"), Collections.emptyList()));
        ms.removeIf(m -> cat.category(m.categoryid) == null);
        boolean dated = ms.stream().allMatch(m -> cat.category(m.categoryid).date != null);
        if (dated) ms.sort((a, b) -> Catalogue.nextDate(cat.category(a.categoryid), today)
                .compareTo(Catalogue.nextDate(cat.category(b.categoryid), today)));
        List<Object> items = new ArrayList<>();
        for (Catalogue.Mantle m : ms) {
            Catalogue.Category c = cat.category(m.categoryid);
            items.add(Json.obj("link", cat.url("/category/" + c.id), "event_desc", m.desc,
                    "event_date", Catalogue.edate(c), "event_title", m.title,
                    "image", cat.url(m.image), "categoryid", c.id));
        }
        return Answer.json(Json.obj("items", items));
    }

    // ---------------------------------------------------------------- sub categories

    private Map<String, Object> share(Catalogue.Category c) {
        return Json.obj("sharetext", "Send a free " + c.name + " ecard.",
                "shareurl", cat.url("/category/" + c.id), "shareimgurl", cat.url(c.icon));
    }

    private Answer subCategories(Params p) {
        if (!p.hasValue("categoryid")) return Answer.text("Parameter categoryid missing");
        String id = p.get("categoryid");
        if (Catalogue.isTopList(id)) {
            List<Object> subs = new ArrayList<>();
            for (String[] t : Catalogue.TOP_LISTS) {
                subs.add(Json.obj("subcategoryid", t[0], "subcategorytext", t[1],
                        "totalcardscount", String.valueOf(Math.min(TOP_LIST_SIZE, cat.cardById.size()))));
            }
            return Answer.json(Json.obj("displaytitle", Catalogue.topListTitle(id), "sharetext", cat.shareText,
                    "shareurl", cat.url(cat.shareUrl), "shareimgurl", cat.url(cat.shareImage),
                    "categoryicon", "", "edate", "", "subcategories", subs));
        }
        if (cat.subById.containsKey(id)) return new Answer(200, "text/plain; charset=utf-8",
                "categoryid is a sub_category".getBytes(StandardCharsets.UTF_8));
        Catalogue.Category c = cat.category(id);
        if (c == null) return noResults();
        Map<String, Object> m = Json.obj("displaytitle", c.name);
        m.putAll(share(c));
        m.put("categoryicon", cat.url(c.icon));
        m.put("edate", Catalogue.edate(c));
        List<Object> subs = new ArrayList<>();
        for (Catalogue.Subcategory s : c.subs) {
            subs.add(Json.obj("subcategoryid", s.id, "subcategorytext", s.name,
                    "totalcardscount", String.valueOf(s.cards.size())));
        }
        m.put("subcategories", subs);
        return Answer.json(m);
    }

    // ---------------------------------------------------------------- card lists

    private Map<String, Object> cardJson(Catalogue.Card k) {
        return Json.obj("cardid", k.id, "cardtitle", k.title, "carddesc", k.desc,
                "cardicon", cat.url(k.thumb), "cardsent", String.valueOf(k.sent),
                "cardviews", String.valueOf(k.views));
    }

    private Map<String, Object> row(String id, String text, List<Catalogue.Card> cards) {
        List<Object> l = new ArrayList<>();
        for (Catalogue.Card k : cards) l.add(cardJson(k));
        return Json.obj("subcategoryid", id, "subcategorytext", text, "cards", l);
    }

    /** A page number from the request: 1 when absent; -1 when not a number. */
    private static int page(Params p) {
        if (!p.hasValue("pagenumber")) return 1;
        try { return Integer.parseInt(p.get("pagenumber").trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static int pages(int items, int perPage) { return Math.max(1, (items + perPage - 1) / perPage); }

    private static <T> List<T> slice(List<T> l, int page, int perPage) {
        int from = Math.min(l.size(), (page - 1) * perPage);
        return l.subList(from, Math.min(l.size(), from + perPage));
    }

    private static Answer outOfBound() { return Answer.text("Page number out of bound"); }

    private static Answer noResults() { return Answer.text("No results"); }

    /** The card-list shape that JsonParser.parseGetCardListJson reads. */
    private Answer cardListAnswer(int page, int total, String title, Map<String, Object> share,
                                  String icon, List<Object> rows) {
        Map<String, Object> m = Json.obj("pagenumber", String.valueOf(page), "displaytitle", title);
        m.putAll(share);
        m.put("totalpagecount", total);
        m.put("categoryicon", icon);
        m.put("subcategories", rows);
        return Answer.json(m);
    }

    private Map<String, Object> siteShare() {
        return Json.obj("sharetext", cat.shareText, "shareurl", cat.url(cat.shareUrl), "shareimgurl", cat.url(cat.shareImage));
    }

    private Answer cardList(Params p) {
        if (!p.hasValue("categoryid")) return Answer.text("Parameter categoryid missing");
        String id = p.get("categoryid");
        int page = page(p);
        if (Catalogue.isTopList(id)) return topList(id, page);
        Catalogue.Subcategory s = cat.subById.get(id);
        if (s != null) {
            int total = pages(s.cards.size(), CARDS_PER_PAGE);
            if (page < 1 || page > total) return outOfBound();
            List<Object> rows = new ArrayList<>();
            rows.add(row(s.id, s.name, slice(s.cards, page, CARDS_PER_PAGE)));
            return cardListAnswer(page, total, s.name, share(s.category), cat.url(s.category.icon), rows);
        }
        Catalogue.Category c = cat.category(id);
        if (c == null) return noResults();
        int total = pages(c.subs.size(), SUBCATS_PER_PAGE);
        if (page < 1 || page > total) return outOfBound();
        List<Object> rows = new ArrayList<>();
        for (Catalogue.Subcategory x : slice(c.subs, page, SUBCATS_PER_PAGE)) rows.add(row(x.id, x.name, x.cards));
        return cardListAnswer(page, total, c.name, share(c), cat.url(c.icon), rows);
    }

    private Answer topList(String id, int page) {
        if (page != 1) return outOfBound();
        List<Catalogue.Card> top = cat.topCards(id);
        List<Object> rows = new ArrayList<>();
        rows.add(row(id, Catalogue.topListTitle(id), top.subList(0, Math.min(TOP_LIST_SIZE, top.size()))));
        return cardListAnswer(1, 1, Catalogue.topListTitle(id), siteShare(), "", rows);
    }

    private Answer menuTopcards(Params p, boolean v2) {
        int page = page(p);
        String listId = p.hasValue("subcategoryid") ? p.get("subcategoryid") : p.get("categoryid");
        if (listId != null && !listId.trim().isEmpty()) {
            String id = listId.trim();
            if (!Catalogue.isTopList(id)) return noResults();
            return topList(id, page);
        }
        if (!v2) return Answer.text("Parameter subcategoryid missing");
        // v2 without a list id: one row per top list, five cards each
        if (page != 1) return outOfBound();
        List<Object> rows = new ArrayList<>();
        for (String[] t : Catalogue.TOP_LISTS) {
            List<Catalogue.Card> top = cat.topCards(t[0]);
            rows.add(row(t[0], t[1], top.subList(0, Math.min(5, top.size()))));
        }
        return cardListAnswer(1, 1, "Top Ecards", siteShare(), "", rows);
    }

    private Answer searchSubcats(Params p) {
        if (!p.hasValue("searchtext") || p.get("searchtext").trim().isEmpty()) return Answer.text("Parameter searchtext missing");
        String q = p.get("searchtext").trim();
        List<Catalogue.Hit> hits = cat.search(q);
        if (hits.isEmpty()) return noResults();
        if (p.has("pagenumber")) {
            int page = page(p);
            int total = pages(hits.size(), SUBCATS_PER_PAGE);
            if (page < 1 || page > total) return outOfBound();
            List<Object> rows = new ArrayList<>();
            for (Catalogue.Hit h : slice(hits, page, SUBCATS_PER_PAGE)) rows.add(row(h.sub.id, h.sub.name, h.cards));
            Catalogue.Category first = hits.get(0).sub.category;
            return cardListAnswer(page, total, q, share(first), "", rows);
        }
        List<Object> general = new ArrayList<>(), events = new ArrayList<>();
        for (Catalogue.Hit h : hits) {
            Map<String, Object> m = Json.obj("subcategoryid", h.sub.id, "subcategorytext", h.sub.name,
                    "subcattotalcards", String.valueOf(h.cards.size()));
            (h.sub.category.group == 0 ? general : events).add(m);
        }
        return Answer.json(Json.obj("subcategories", Json.obj("general", general, "events", events)));
    }

    /** The shape JsonParser.parseGetSubcategoriesCards reads: paging, share, a flat "cards". */
    private Answer flatCards(String id, String title, List<Catalogue.Card> cards, Map<String, Object> share, int page) {
        int total = pages(cards.size(), CARDS_PER_PAGE);
        if (page < 1 || page > total) return outOfBound();
        Map<String, Object> m = Json.obj("pagenumber", String.valueOf(page), "totalpagecount", total);
        m.putAll(share);
        m.put("subcategoryid", id);
        m.put("subcategorytext", title);
        List<Object> l = new ArrayList<>();
        for (Catalogue.Card k : slice(cards, page, CARDS_PER_PAGE)) l.add(cardJson(k));
        m.put("cards", l);
        return Answer.json(m);
    }

    private Answer noCards(String title, String didYouMean) {
        Map<String, Object> m = Json.obj("message", new Json.Verbatim("No results"));
        if (didYouMean != null) m.put("did_you_mean", didYouMean);
        m.put("subcategorytext", title);
        m.put("cards", new ArrayList<>());
        return Answer.json(m);
    }

    private Answer subCategoriesCards(Params p) {
        String id = p.hasValue("subcategoryid") ? p.get("subcategoryid") : p.get("categoryid");
        if (id == null || id.isEmpty()) return Answer.text("Parameter subcategoryid missing");
        int page = page(p);
        if (Catalogue.isTopList(id)) {
            List<Catalogue.Card> top = cat.topCards(id);
            return flatCards(id, Catalogue.topListTitle(id), top.subList(0, Math.min(TOP_LIST_SIZE, top.size())), siteShare(), page);
        }
        Catalogue.Subcategory s = cat.subById.get(id);
        if (s != null) return flatCards(s.id, s.name, s.cards, share(s.category), page);
        Catalogue.Category c = cat.category(id);
        if (c != null) return flatCards(c.id, c.name, c.cards(), share(c), page);
        return noCards(id, null);
    }

    private Answer searchCards(Params p) {
        if (!p.hasValue("searchtext") || p.get("searchtext").trim().isEmpty()) return Answer.text("Parameter searchtext missing");
        String q = p.get("searchtext").trim();
        List<Catalogue.Card> cards = new ArrayList<>();
        for (Catalogue.Hit h : cat.search(q)) cards.addAll(h.cards);
        if (cards.isEmpty()) return noCards(q, cat.didYouMean(q));
        Catalogue.Category first = cards.get(0).sub.category;
        return flatCards(q, q, cards, share(first), page(p));
    }

    // ---------------------------------------------------------------- card details

    private Answer cardDetails(Params p, LocalDate today) {
        if (!p.hasValue("cardid")) return Answer.text("Parameter cardid missing");
        Catalogue.Card k = cat.cardById.get(p.get("cardid").trim());
        if (k == null) return noResults();
        k.views++;
        Catalogue.Category c = k.sub.category;
        String start = "", end = "";
        if (c.date != null) {
            LocalDate d = Catalogue.nextDate(c, today);
            start = d.minusDays(30).format(YMD);
            end = d.plusDays(7).format(YMD);
        }
        return Answer.json(Json.obj("cardid", k.id, "cardtitle", k.title,
                "cardmoviepreviewurl", cat.url(k.video), "cardlargeimage", cat.url(k.large),
                "shareurl", cat.url("/card/" + k.id), "sharetext", "Send the \"" + k.title + "\" ecard.",
                "shareimgurl", cat.url(k.thumb), "senddatestart", start, "senddateend", end,
                "country", "", "categoryname", c.name));
    }

    // ---------------------------------------------------------------- sending a card

    private static boolean email(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Answer sendError(String message, Map<String, String> record) {
        record.put("_answer", "error: " + message);
        return Answer.json(Json.obj("error", "Yes", "display_message", message));
    }

    private Answer thank(Params p, Map<String, String> record) {
        String cardId = p.first("cardid", "card_id", "ecardid", "card");
        String senderName = p.first("sendername", "sender_name", "fromname", "from_name");
        String senderEmail = p.first("senderemail", "sender_email", "fromemail", "from_email");
        String message = p.first("message", "msg", "cardmessage");
        String delivery = p.first("deliverydate", "delivery_date", "senddate", "date");
        String country = p.first("countryid", "country_id", "country");
        String notify = p.first("notify");
        String ne = p.first("ne"), re = p.first("re"), nl = p.first("nl"), tou = p.first("tou");
        List<String[]> receivers = p.receivers();

        record.put("cardid", nz(cardId));
        record.put("sendername", nz(senderName));
        record.put("senderemail", nz(senderEmail));
        record.put("message", nz(message));
        record.put("deliverydate", nz(delivery));
        record.put("countryid", nz(country));
        record.put("notify", nz(notify));
        record.put("ne", nz(ne));
        record.put("re", nz(re));
        record.put("nl", nz(nl));
        record.put("tou", nz(tou));
        StringBuilder names = new StringBuilder(), emails = new StringBuilder();
        for (String[] r : receivers) {
            if (names.length() > 0) { names.append(", "); emails.append(", "); }
            names.append(r[0]);
            emails.append(r[1]);
        }
        record.put("receivernames", names.toString());
        record.put("receiveremails", emails.toString());

        if (cardId == null || cardId.trim().isEmpty()) return sendError("Please choose an ecard to send.", record);
        Catalogue.Card k = cat.cardById.get(cardId.trim());
        if (k == null) return sendError("This ecard is no longer available.", record);
        if (senderName == null || senderName.trim().isEmpty()) return sendError("Please enter your name.", record);
        if (!email(senderEmail == null ? null : senderEmail.trim())) return sendError("Please enter a valid e-mail address for yourself.", record);
        if (receivers.isEmpty()) return sendError("Please add at least one receiver.", record);
        for (String[] r : receivers) {
            if (!email(r[1].trim())) {
                String who = r[0].trim().isEmpty() ? "each receiver" : r[0].trim();
                return sendError("Please enter a valid e-mail address for " + who + ".", record);
            }
        }
        if (tou != null && !tou.trim().equals("1")) return sendError("Please accept the Terms of Use to send your ecard.", record);

        List<String> numbers = new ArrayList<>();
        for (String[] r : receivers) {
            SentCard s = new SentCard();
            s.number = String.valueOf(nextCardNumber++);
            s.cardId = k.id;
            s.senderName = senderName.trim();
            s.senderEmail = senderEmail.trim();
            s.receiverName = r[0].trim();
            s.receiverEmail = r[1].trim();
            s.message = message == null ? "" : message;
            s.deliveryDate = nz(delivery);
            s.countryId = nz(country);
            s.ne = nz(ne); s.re = nz(re); s.nl = nz(nl); s.tou = nz(tou);
            sent.put(s.number, s);
            numbers.add(s.number);
            k.sent++;
        }
        String cardUrl = cat.url("/finalcard/" + numbers.get(0));
        String to = receivers.get(0)[0].trim().isEmpty() ? receivers.get(0)[1].trim() : receivers.get(0)[0].trim();
        if (receivers.size() == 2) to += " and 1 other";
        else if (receivers.size() > 2) to += " and " + (receivers.size() - 1) + " others";
        record.put("card_numbers", String.join(",", numbers));
        record.put("cardurl", cardUrl);
        record.put("_answer", "sent");
        return Answer.json(Json.obj("error", "No",
                "display_message", "Your ecard has been sent to " + to + ".",
                "cardurl", cardUrl, "shareurl", cat.url("/card/" + k.id),
                "sharetext", "I just sent the \"" + k.title + "\" ecard.",
                "shareimgurl", cat.url(k.thumb)));
    }

    private static String nz(String s) { return s == null ? "" : s; }

    /** The card someone who received a card can send back: from the thank-you category. */
    private Catalogue.Card thankCard(Catalogue.Card received) {
        Catalogue.Category ty = cat.category(cat.thankYouCategoryId);
        List<Catalogue.Card> pool = ty != null ? ty.cards() : new ArrayList<>(cat.cardById.values());
        Catalogue.Card best = null;
        for (Catalogue.Card k : pool) {
            if (k == received) continue;
            if (best == null || k.sent > best.sent) best = k;
        }
        return best == null ? received : best;
    }

    private Answer fcp(Params p) {
        String number = p.get("card_number");
        if (number == null || number.trim().isEmpty()) {
            return Answer.json(Json.obj("error_flag", "1",
                    "error_message", "The ecard number is missing from the link."));
        }
        SentCard s = sent.get(number.trim());
        if (s == null) {
            return Answer.json(Json.obj("error_flag", "9", "error_message", "Ecard not found",
                    "error_title", "Sorry, we could not find this ecard.",
                    "error_description", "The link may be incomplete, or the ecard " + number.trim() + " may have expired."));
        }
        Catalogue.Card k = cat.cardById.get(s.cardId);
        Catalogue.Card back = thankCard(k);
        String button = s.senderName.isEmpty() ? "Send a Thank You ecard" : "Say thank you to " + s.senderName;
        // The link is the receiver's, who thanks the sender: "1" makes FCP_Activity put the sender as
        // the thank-you's receiver and the receiver as its sender.
        return Answer.json(Json.obj("cardid", s.cardId, "sendername", s.senderName, "senderemail", s.senderEmail,
                "receivername", s.receiverName, "receiveremail", s.receiverEmail, "message", s.message,
                "thank_cardid", back.id, "thankbuttontext", button, "sender_view", "1"));
    }

    // ---------------------------------------------------------------- deep links

    /**
     * The page to show for a link the app does not handle itself: a category or subcategory
     * page when a path segment names one (by id or by its name, e.g. /birthday or
     * /funny-birthday), a card page for /card/<id>, a sent card's page for a card number, else
     * the home page.
     */
    private Answer unknownUri(Params p) {
        String link = p.rawDeeplink();
        if (link == null) link = p.get("deeplink");
        if (link == null || link.isEmpty()) return Answer.text("Parameter deeplink missing");
        String path = link.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
        path = path.replaceFirst("[?#].*$", "");
        String redirect = cat.url("/");
        String[] segs = path.split("/");
        outer:
        for (int i = segs.length - 1; i >= 0; i--) {
            String seg = segs[i].trim();
            if (seg.isEmpty()) continue;
            String n = Catalogue.norm(seg.replace('-', ' ').replace('_', ' '));
            if (cat.cardById.containsKey(seg)) { redirect = cat.url("/card/" + seg); break; }
            if (sent.containsKey(seg)) { redirect = cat.url("/finalcard/" + seg); break; }
            for (Catalogue.Subcategory s : cat.subById.values()) {
                if (s.id.equals(seg) || Catalogue.norm(s.name).equals(n)) { redirect = cat.url("/category/" + s.id); break outer; }
            }
            for (Catalogue.Category c : cat.categories) {
                if (c.id.equals(seg) || Catalogue.norm(c.name).equals(n)
                        || Catalogue.norm(c.name + " ecards").equals(n) || Catalogue.norm(c.name + " cards").equals(n)) {
                    redirect = cat.url("/category/" + c.id);
                    break outer;
                }
            }
        }
        return Answer.json(Json.obj("redir_url", redirect));
    }

    // ---------------------------------------------------------------- events

    private Answer latestEvents(LocalDate today) {
        List<Object[]> upcoming = new ArrayList<>();
        for (Catalogue.Event e : cat.events) {
            LocalDate start = e.next(today);
            if (start.isAfter(today.plusDays(30))) continue;
            upcoming.add(new Object[] {start, e});
        }
        upcoming.sort((a, b) -> ((LocalDate) a[0]).compareTo((LocalDate) b[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] u : upcoming) {
            LocalDate start = (LocalDate) u[0];
            Catalogue.Event e = (Catalogue.Event) u[1];
            Catalogue.Category c = cat.category(e.categoryid);
            List<Object> cards = new ArrayList<>();
            if (c != null) {
                List<Catalogue.Card> ks = c.cards();
                ks.sort((a, b) -> b.sent != a.sent ? Integer.compare(b.sent, a.sent) : a.id.compareTo(b.id));
                for (Catalogue.Card k : ks.subList(0, Math.min(4, ks.size()))) {
                    cards.add(Json.obj("cardpreviewiconurl", cat.url(k.thumb), "cardtitle", k.title,
                            "carddesc", k.desc, "cardid", k.id));
                }
            }
            String when = start.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US) + " " + start.getDayOfMonth();
            out.add(Json.obj("senddatestart", start.format(YMD), "eventid", e.id,
                    "eventtitle", e.name + " - " + when, "eventtitlewodate", e.name,
                    "senddateend", e.endFrom(start).format(YMD), "cards", cards));
        }
        return Answer.json(Json.obj("events", out));
    }

    private Answer eventsCalendar(Params p, LocalDate today) {
        if (!p.hasValue("monthyear")) return Answer.text("Parameter monthyear missing");
        String my = p.get("monthyear").trim();
        YearMonth ym;
        try {
            if (!my.matches("\\d{6}")) throw new IllegalArgumentException();
            ym = YearMonth.of(Integer.parseInt(my.substring(2)), Integer.parseInt(my.substring(0, 2)));
        } catch (RuntimeException ex) {
            return Answer.text("Invalid monthyear " + my + ": expected MMyyyy");
        }
        LocalDate first = ym.atDay(1), last = ym.atEndOfMonth();
        List<Object[]> found = new ArrayList<>();
        for (Catalogue.Event e : cat.events) {
            List<LocalDate> starts = new ArrayList<>();
            if (e.inDays != null) starts.add(e.startIn(0, today));
            else { starts.add(e.startIn(ym.getYear() - 1, today)); starts.add(e.startIn(ym.getYear(), today)); }
            for (LocalDate s : starts) {
                LocalDate end = e.endFrom(s);
                if (!end.isBefore(first) && !s.isAfter(last)) found.add(new Object[] {s, e});
            }
        }
        found.sort((a, b) -> ((LocalDate) a[0]).compareTo((LocalDate) b[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] f : found) {
            LocalDate s = (LocalDate) f[0];
            Catalogue.Event e = (Catalogue.Event) f[1];
            Map<String, Object> m = Json.obj("eventname", e.name, "eventdate", s.format(YMD),
                    "eventdesc", e.desc, "categoryid", e.categoryid);
            if (e.days > 1) m.put("eventenddate", e.endFrom(s).format(YMD));
            out.add(m);
        }
        return Answer.json(Json.obj("events", out));
    }

    private Answer localPushEvents(LocalDate today) {
        List<Object[]> found = new ArrayList<>();
        for (Catalogue.Event e : cat.events) {
            if (!e.push) continue;
            LocalDate s = e.next(today);
            if (s.isAfter(today.plusDays(60))) continue;
            found.add(new Object[] {s, e});
        }
        found.sort((a, b) -> ((LocalDate) a[0]).compareTo((LocalDate) b[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] f : found) {
            Catalogue.Event e = (Catalogue.Event) f[1];
            out.add(Json.obj("eventdate", ((LocalDate) f[0]).format(YMD), "categoryid", e.categoryid, "eventname", e.name));
        }
        return Answer.json(Json.obj("events", out));
    }

    private Answer registerDevice(Params p) {
        if (!p.hasValue("DeviceToken")) return Answer.json(Json.obj("error", "DeviceToken missing"));
        return Answer.json(Json.obj("success", "1", "message", "Device registered"));
    }
}

/*
 * Part of the local replacement of the card site's API (stubs/server/localapi), for tests and the
 * start. The card site's web pages as plain HTML built from the catalogue: home, a category or
 * subcategory, a card, and a sent card (the cardurl that "thank" answers, /finalcard/<number>).
 * The extras pages (help, terms, ...) are files in stubs/data/pages.
 */
package localapi;

import java.util.List;

final class Pages {

    private Pages() {}

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#222}h1{font-size:22px;color:#1a5fb4}"
                + ".cards img{width:120px;margin:4px}.msg{white-space:pre-wrap;border-left:3px solid #1a5fb4;padding-left:8px}</style>"
                + "</head><body>" + body + "</body></html>\n";
    }

    static String home(Catalogue cat) {
        StringBuilder sb = new StringBuilder("<h1>Ecards for every occasion</h1>");
        for (int g = 0; g < cat.groupNames.size(); g++) {
            sb.append("<h2>").append(esc(cat.groupNames.get(g))).append("</h2><ul>");
            for (Catalogue.Category c : cat.categories) {
                if (c.group != g) continue;
                sb.append("<li><a href=\"/category/").append(esc(c.id)).append("\">").append(esc(c.name)).append("</a>");
                if (c.date != null) sb.append(" (").append(esc(Catalogue.edate(c))).append(")");
                sb.append("</li>");
            }
            sb.append("</ul>");
        }
        return page("Ecards", sb.toString());
    }

    /** A category's or subcategory's page, or null for an unknown id. */
    static String category(Catalogue cat, String id) {
        Catalogue.Subcategory s = cat.subById.get(id);
        if (s != null) {
            return page(s.name, "<h1>" + esc(s.name) + "</h1><p><a href=\"/category/" + esc(s.category.id) + "\">"
                    + esc(s.category.name) + "</a></p>" + cards(s.cards));
        }
        Catalogue.Category c = cat.category(id);
        if (c == null) return null;
        StringBuilder sb = new StringBuilder("<h1>").append(esc(c.name)).append("</h1>");
        if (c.date != null) sb.append("<p>").append(esc(Catalogue.edate(c))).append("</p>");
        for (Catalogue.Subcategory x : c.subs) {
            sb.append("<h2><a href=\"/category/").append(esc(x.id)).append("\">").append(esc(x.name)).append("</a></h2>");
            sb.append(cards(x.cards));
        }
        return page(c.name, sb.toString());
    }

    private static String cards(List<Catalogue.Card> cards) {
        StringBuilder sb = new StringBuilder("<div class=\"cards\">");
        for (Catalogue.Card k : cards) {
            sb.append("<a href=\"/card/").append(esc(k.id)).append("\"><img src=\"").append(esc(k.thumb))
                    .append("\" alt=\"").append(esc(k.title)).append("\"></a>");
        }
        return sb.append("</div>").toString();
    }

    static String card(Catalogue cat, String id) {
        Catalogue.Card k = cat.cardById.get(id);
        if (k == null) return null;
        return page(k.title, "<h1>" + esc(k.title) + "</h1><img src=\"" + esc(k.large) + "\" alt=\"" + esc(k.title)
                + "\" style=\"max-width:100%\"><p>" + esc(k.desc) + "</p><p><a href=\"/category/" + esc(k.sub.id) + "\">"
                + esc(k.sub.name) + "</a></p>");
    }

    static String sentCard(Catalogue cat, Api.SentCard s) {
        Catalogue.Card k = cat.cardById.get(s.cardId);
        String title = k == null ? "Your ecard" : k.title;
        StringBuilder sb = new StringBuilder("<h1>").append(esc(title)).append("</h1>");
        if (!s.receiverName.isEmpty()) sb.append("<p>Dear ").append(esc(s.receiverName)).append(",</p>");
        if (k != null) sb.append("<img src=\"").append(esc(k.large)).append("\" alt=\"").append(esc(k.title)).append("\" style=\"max-width:100%\">");
        if (!s.message.isEmpty()) sb.append("<p class=\"msg\">").append(esc(s.message)).append("</p>");
        sb.append("<p>From ").append(esc(s.senderName.isEmpty() ? s.senderEmail : s.senderName)).append("</p>");
        sb.append("<p>Ecard number ").append(esc(s.number)).append("</p>");
        return page(title, sb.toString());
    }

    static String notFound(String path) {
        return page("Not found", "<h1>Page not found</h1><p>" + esc(path) + "</p><p><a href=\"/\">Home</a></p>");
    }
}

/*
 * Part of the local replacement of the card site's API (stubs/server/localapi), for tests and the
 * start. The parameters of one request: the query string, and for a POST its body, either a JSON
 * object or form fields (application/x-www-form-urlencoded).
 */
package localapi;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Params {

    private final Map<String, List<String>> values = new LinkedHashMap<>();
    private final String rawQuery;
    private Map<String, Object> jsonBody;

    Params(String rawQuery) {
        this.rawQuery = rawQuery == null ? "" : rawQuery;
        addForm(this.rawQuery);
    }

    /** Adds a POST body: JSON when it looks like an object, form fields otherwise. */
    void addBody(String contentType, String body) {
        if (body == null || body.trim().isEmpty()) return;
        String t = body.trim();
        boolean json = (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("json")) || t.startsWith("{");
        if (json) {
            try {
                jsonBody = Json.map(Json.parse(t));
                for (Map.Entry<String, Object> e : jsonBody.entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof List) {
                        for (Object o : (List<?>) v) {
                            if (!(o instanceof Map) && !(o instanceof List)) add(e.getKey(), Json.str(o, ""));
                        }
                    } else if (!(v instanceof Map)) {
                        add(e.getKey(), Json.str(v, ""));
                    }
                }
                return;
            } catch (IllegalArgumentException ex) {
                // not JSON after all: read it as form fields
            }
        }
        addForm(t);
    }

    private void addForm(String s) {
        if (s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s.replace('+', ' ');   // a stray '%': keep the text as sent
        }
    }

    private void add(String k, String v) {
        values.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    boolean has(String k) { return values.containsKey(k); }

    boolean hasValue(String k) {
        String v = get(k);
        return v != null && !v.trim().isEmpty();
    }

    /** The first value of the key as sent; null when absent. */
    String get(String k) {
        List<String> l = values.get(k);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** Key names compared without case, '_', '-' and a trailing "[]". */
    private static String normKey(String k) {
        String n = k.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
        return n.endsWith("[]") ? n.substring(0, n.length() - 2) : n;
    }

    /** The first value under any of the names (loosely compared), or null. */
    String first(String... names) {
        for (String name : names) {
            String want = normKey(name);
            for (Map.Entry<String, List<String>> e : values.entrySet()) {
                if (normKey(e.getKey()).equals(want) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * The receivers of a sent card as {name, email}: from a JSON array under "receivers" (or
     * "recipients", "receiverdetails", "to"; items {"name","email"} or ["name","email"]; also as
     * a JSON text in a form field), else from paired receivername/receiveremail fields, which may
     * repeat or carry numbers (receivername1, receiveremail1, ...).
     */
    List<String[]> receivers() {
        List<String[]> out = new ArrayList<>();
        Object arr = null;
        String[] listKeys = {"receivers", "receiver", "recipients", "receiverdetails", "receiverdetailsarrlist", "to"};
        if (jsonBody != null) {
            for (Map.Entry<String, Object> e : jsonBody.entrySet()) {
                for (String lk : listKeys) {
                    if (normKey(e.getKey()).equals(lk) && e.getValue() instanceof List) arr = e.getValue();
                }
            }
        }
        if (arr == null) {
            for (String lk : listKeys) {
                String v = first(lk);
                if (v != null && v.trim().startsWith("[")) {
                    try { arr = Json.parse(v.trim()); } catch (IllegalArgumentException ex) { /* not JSON */ }
                    if (arr != null) break;
                }
            }
        }
        if (arr instanceof List) {
            for (Object o : (List<?>) arr) {
                if (o instanceof Map) {
                    Map<String, Object> m = Json.map(o);
                    String name = "", email = "";
                    for (Map.Entry<String, Object> e : m.entrySet()) {
                        String k = normKey(e.getKey());
                        if (k.equals("name") || k.equals("receivername")) name = Json.str(e.getValue(), "");
                        if (k.equals("email") || k.equals("receiveremail") || k.equals("mail")) email = Json.str(e.getValue(), "");
                    }
                    out.add(new String[] {name, email});
                } else if (o instanceof List) {
                    List<?> l = (List<?>) o;
                    out.add(new String[] {l.size() > 0 ? Json.str(l.get(0), "") : "", l.size() > 1 ? Json.str(l.get(1), "") : ""});
                }
            }
            return out;
        }
        List<String> names = new ArrayList<>(), emails = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            String k = normKey(e.getKey());
            if (k.matches("receivername\\d*")) names.addAll(e.getValue());
            if (k.matches("receiveremail\\d*")) emails.addAll(e.getValue());
        }
        for (int i = 0; i < Math.max(names.size(), emails.size()); i++) {
            out.add(new String[] {i < names.size() ? names.get(i) : "", i < emails.size() ? emails.get(i) : ""});
        }
        return out;
    }

    /**
     * The deeplink as the app sends it: not encoded, so it may hold '?' and '&' of its own; it
     * runs from "deeplink=" to the "&access_token=" that the app appends, or to the end.
     */
    String rawDeeplink() {
        int at = rawQuery.startsWith("deeplink=") ? 0 : rawQuery.indexOf("&deeplink=");
        if (at < 0) return null;
        if (at > 0) at++;
        String v = rawQuery.substring(at + "deeplink=".length());
        int tok = v.lastIndexOf("&access_token=");
        if (tok >= 0) v = v.substring(0, tok);
        if (v.matches("(?i)https?%3a.*")) v = decode(v);
        return v;
    }

    /** Every parameter, first value each (several values joined by ", "), for received(). */
    Map<String, String> flat() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : values.entrySet()) m.put(e.getKey(), String.join(", ", e.getValue()));
        return m;
    }

    /** The access token, taken from the end of the query when a raw deeplink swallowed it. */
    String token() {
        int tok = rawQuery.lastIndexOf("&access_token=");
        if (tok >= 0) return decode(rawQuery.substring(tok + "&access_token=".length()));
        return get("access_token");
    }
}

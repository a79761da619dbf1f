/*
 * A local replacement of the card site's API, for tests and the start. It is not part of the app:
 * a JDK HttpsServer on 127.0.0.1 that answers the app's https://<host>/mobile_api/... calls (the
 * build maps the code's host names to 127.0.0.1 and trusts this server's key), serves the
 * placeholder pictures, the video, the web pages (help, terms, ..., category and card pages, a
 * sent card's page), and keeps what the app sent (cards sent, push registrations, debug data) for
 * tests to read. Every answer is computed from stubs/data/catalogue.json and the request.
 *
 *   LocalApiServer s = LocalApiServer.start(new File("target/localapi.p12"), "changeit".toCharArray(), 443);
 *   ... s.received("thank") ...
 *   s.stop();
 *
 * Routing is by path only, whatever the host name. See Api for the endpoints.
 */
package localapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalApiServer {

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Catalogue cat;
    private final Api api;
    private final Set<String> media = new HashSet<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();

    private LocalApiServer(HttpsServer server, ExecutorService pool, Catalogue cat) {
        this.server = server;
        this.pool = pool;
        this.cat = cat;
        this.api = new Api(cat);
        for (Catalogue.Category c : cat.categories) {
            addMedia(c.icon);
            for (Catalogue.Card k : c.cards()) {
                addMedia(k.thumb);
                addMedia(k.large);
                addMedia(k.video);
            }
        }
        for (List<Catalogue.Mantle> l : cat.mantles.values()) for (Catalogue.Mantle m : l) addMedia(m.image);
        addMedia(cat.shareImage);
        for (Object v : cat.extras.values()) {
            if (v instanceof List) for (Object o : (List<?>) v) addMedia(Json.str(o, ""));
            else addMedia(Json.str(v, ""));
        }
    }

    private void addMedia(String path) {
        if (path != null && (path.startsWith("/images/") || path.startsWith("/videos/"))) media.add(path);
    }

    /**
     * Starts the server on 127.0.0.1 (or -Dlocalapi.address, the loopback address the build's hosts
     * file names):port (0 picks a free port; see {@link #port()}) with HTTPS
     * using the PKCS12 key store (its key password the same as the store's). The catalogue is
     * read from the folder named by the system property "localapi.data", else from stubs/data
     * under the working directory or one of its parents.
     */
    public static LocalApiServer start(File keystore, char[] password, int port) throws IOException {
        return start(keystore, password, port, dataDir());
    }

    /** As {@link #start(File, char[], int)}, with the folder that holds catalogue.json and pages/. */
    public static LocalApiServer start(File keystore, char[] password, int port, File dataDir) throws IOException {
        Catalogue cat = new Catalogue(dataDir);
        SSLContext ssl;
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use key store " + keystore + ": " + e, e);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("localapi.address", "127.0.0.1")), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Cached, not fixed: a connection the app opens and never sends a request on (NetworkCalls
        // connects before openStream) holds its thread in the request read; it must not starve the rest.
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localapi");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        LocalApiServer s = new LocalApiServer(server, pool, cat);
        server.createContext("/", s::handle);
        server.start();
        return s;
    }

    private static File dataDir() {
        String prop = System.getProperty("localapi.data");
        if (prop != null && !prop.isEmpty()) return new File(prop);
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File d = new File(dir, "stubs/data");
            if (new File(d, "catalogue.json").isFile()) return d;
            dir = dir.getParentFile();
        }
        return new File("stubs/data");
    }

    /** The port the server listens on. */
    public int port() { return server.getAddress().getPort(); }

    /** Stops the server and its threads. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * What arrived at one endpoint ("thank", "register_device_for_push", "debug_data",
     * "get_card_list", ...), oldest first: each request's parameters (query and body) plus
     * "_method" and "_host"; for "thank" also the sent card as read (cardid, sendername,
     * senderemail, receivernames, receiveremails, message, deliverydate, countryid, notify, ne,
     * re, nl, tou) and, when it was kept, "card_numbers" and "cardurl"; "_answer" tells an
     * expired token or a refused card.
     */
    public List<Map<String, String>> received(String endpoint) {
        synchronized (received) {
            List<Map<String, String>> l = received.get(endpoint);
            List<Map<String, String>> copy = new ArrayList<>();
            if (l != null) for (Map<String, String> m : l) copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
            return copy;
        }
    }

    /** Forgets what arrived (sent cards stay viewable through fcp and their pages). */
    public void clearReceived() {
        synchronized (received) { received.clear(); }
    }

    /** Makes every token handed out so far unknown, so the next call answers "Expired access token". */
    public void expireTokens() { api.expireTokens(); }

    // ---------------------------------------------------------------- handling

    private static final Pattern API = Pattern.compile("^/mobile_api/([A-Za-z0-9_]+)/?$");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Matcher m = API.matcher(path);
            if (m.matches()) {
                handleApi(ex, m.group(1), method);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                handleFile(ex, path);
            } else {
                send(ex, new Api.Answer(405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, new Api.Answer(500, "text/plain; charset=utf-8", ("Internal error: " + e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String name, String method) throws IOException {
        Params p = new Params(ex.getRequestURI().getRawQuery());
        if (method.equals("POST") || method.equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            p.addBody(ex.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> record = new LinkedHashMap<>(p.flat());
        record.put("_method", method);
        String host = ex.getRequestHeaders().getFirst("Host");
        record.put("_host", host == null ? "" : host);
        Api.Answer a = api.answer(name, p, record);
        synchronized (received) {
            received.computeIfAbsent(name, k -> new ArrayList<>()).add(record);
        }
        send(ex, a);
    }

    private void handleFile(HttpExchange ex, String path) throws IOException {
        if (media.contains(path)) {
            byte[] b = mediaCache.computeIfAbsent(path, x -> {
                try {
                    return x.startsWith("/videos/") ? Media.mp4() : Media.picture(x);
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
            send(ex, new Api.Answer(200, Media.contentType(path), b));
            return;
        }
        String html = null;
        if (path.equals("/") || path.equals("/index.html")) {
            html = Pages.home(cat);
        } else if (path.matches("/pages/[A-Za-z0-9_-]+\\.html")) {
            File f = new File(cat.pagesDir, path.substring("/pages/".length()));
            if (f.isFile()) html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } else if (path.startsWith("/category/")) {
            html = Pages.category(cat, last(path));
        } else if (path.startsWith("/card/")) {
            html = Pages.card(cat, last(path));
        } else if (path.contains("/finalcard/") || path.contains("/fbfcp/")) {
            Api.SentCard s = api.sentCard(last(path));
            if (s != null) html = Pages.sentCard(cat, s);
        }
        if (html == null) {
            send(ex, new Api.Answer(404, "text/html; charset=utf-8", Pages.notFound(path).getBytes(StandardCharsets.UTF_8)));
        } else {
            send(ex, new Api.Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static String last(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange ex, Api.Answer a) throws IOException {
        ex.getResponseHeaders().set("Content-Type", a.contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(a.status, head ? -1 : a.body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(a.body);
            }
        }
    }

    /**
     * Runs the server by hand: java -cp CLASSES localapi.LocalApiServer KEYSTORE PASSWORD PORT
     * [DATA_DIR]; runs until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: LocalApiServer KEYSTORE PASSWORD PORT [DATA_DIR]");
            System.exit(2);
        }
        File data = args.length > 3 ? new File(args[3]) : dataDir();
        LocalApiServer s = start(new File(args[0]), args[1].toCharArray(), Integer.parseInt(args[2]), data);
        System.out.println("localapi listening on https://127.0.0.1:" + s.port() + " (data " + data.getAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}

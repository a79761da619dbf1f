/* Stand-in for the Facebook SDK 3.x Request: Graph requests answered locally from the JSON file named by -Dfacebook.graph.file ({"me":{...},"friends":[{...}]}): GET me, me/friends, <id>, fql (friends query); POST <id>/feed keeps the post (WebDialog.POSTS) and answers its id. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the SDK's Request, which sends Graph calls over the network, this one never connects.
 * Answers come from the JSON file named by the facebook.graph.file property, which is read again
 * for each request.
 */
public class Request {
    private static final String GRAPH_FILE_PROPERTY = "facebook.graph.file";

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Answers the requests on a worker thread; each callback runs on the main thread. */
    public static void executeBatchAsync(final Request... requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Request request : requests) {
                    final Response response = request.answer();
                    if (request.callback != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                request.callback.onCompleted(response);
                            }
                        });
                    }
                }
            }
        }, "facebook-request").start();
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, "no open session");
        }
        try {
            String[] parts = graphPath.split("/");
            if (httpMethod == HttpMethod.POST) {
                if (parts.length == 2 && parts[1].equals("feed")) {
                    return new Response(post(parts[0]), null);
                }
                return new Response(null, "unsupported POST " + graphPath);
            }
            JSONObject graph = readGraph();
            if (graphPath.equals("fql")) {
                return new Response(fql(graph, parameters.getString("q", "")), null);
            }
            if (parts.length == 2 && parts[1].equals("friends") && isMe(graph, parts[0])) {
                return new Response(new JSONObject().put("data", friends(graph)), null);
            }
            if (parts.length == 1) {
                JSONObject node = node(graph, parts[0]);
                if (node != null) {
                    return new Response(node, null);
                }
            }
            return new Response(null, "unknown path " + graphPath);
        } catch (IOException | JSONException e) {
            return new Response(null, e.toString());
        }
    }

    /**
     * A feed POST is not published. Its parameters are added to WebDialog.POSTS, and the id is the
     * target plus the list's size, for example "me_1" for the first post.
     */
    private JSONObject post(String target) throws JSONException {
        Bundle post = new Bundle(parameters);
        if (!target.equals("me") && !post.containsKey("to")) {
            post.putString("to", target);
        }
        int number;
        synchronized (WebDialog.POSTS) {
            WebDialog.POSTS.add(post);
            number = WebDialog.POSTS.size();
        }
        return new JSONObject().put("id", target + "_" + number);
    }

    /** Rows of the friends query ("... from friend where uid1=me() ..."), with the selected fields; uid is a friend's id. */
    private static JSONObject fql(JSONObject graph, String query) throws JSONException, IOException {
        String q = query.toLowerCase(Locale.ROOT);
        int select = q.indexOf("select ");
        int from = q.indexOf(" from ");
        if (select < 0 || from < select || !q.contains("from friend") || !q.contains("me()")) {
            throw new IOException("unsupported FQL: " + query);
        }
        String[] fields = query.substring(select + 7, from).split(",");
        List<JSONObject> friends = new ArrayList<>();
        JSONArray all = friends(graph);
        for (int i = 0; i < all.length(); i++) {
            friends.add(all.getJSONObject(i));
        }
        if (q.contains("order by name")) {
            Collections.sort(friends, (a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject friend : friends) {
            JSONObject row = new JSONObject();
            for (String field : fields) {
                String f = field.trim();
                String key = f.equals("uid") ? "id" : f;
                if (friend.has(key)) {
                    row.put(f, friend.get(key));
                }
            }
            rows.put(row);
        }
        return new JSONObject().put("data", rows);
    }

    private static JSONArray friends(JSONObject graph) {
        JSONArray friends = graph.optJSONArray("friends");
        return friends == null ? new JSONArray() : friends;
    }

    private static boolean isMe(JSONObject graph, String id) {
        JSONObject me = graph.optJSONObject("me");
        return id.equals("me") || (me != null && id.equals(me.optString("id")));
    }

    private static JSONObject node(JSONObject graph, String id) throws JSONException {
        if (isMe(graph, id)) {
            return graph.optJSONObject("me");
        }
        JSONArray all = friends(graph);
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).optString("id"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject readGraph() throws IOException, JSONException {
        String name = System.getProperty(GRAPH_FILE_PROPERTY);
        if (name == null || name.isEmpty()) {
            throw new IOException("no Graph file: set -D" + GRAPH_FILE_PROPERTY);
        }
        return new JSONObject(new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
    }
}

/* Stand-in for the Tumblr OAuth 1.0a sign-in and text posting service: the authorise URL is the caller's callback URL with a token and verifier; posts are kept in POSTS. */
package tumblr;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TumblrClient {
    /** Every post made in this process (its body), oldest first. */
    public static final List<String> POSTS = new CopyOnWriteArrayList<>();

    /** Request token -> the verifier its authorise page hands back. */
    private static final Map<String, String> VERIFIERS = new ConcurrentHashMap<>();

    private String accessToken;

    public static class RequestToken {
        public final String token;
        public final String authorizationUrl;

        RequestToken(String token, String authorizationUrl) {
            this.token = token;
            this.authorizationUrl = authorizationUrl;
        }
    }

    /** A request token whose authorise page lands on callbackUrl with oauth_token and oauth_verifier. */
    public RequestToken getRequestToken(String callbackUrl) {
        String token = UUID.randomUUID().toString();
        String verifier = UUID.randomUUID().toString();
        VERIFIERS.put(token, verifier);
        return new RequestToken(token, callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
    }

    /** Exchanges an authorised request token for an access token, which this client then posts with. */
    public String getAccessToken(RequestToken requestToken, String verifier) throws IOException {
        String expected = VERIFIERS.remove(requestToken.token);
        if (expected == null || !expected.equals(verifier)) {
            throw new IOException("401: invalid or expired request token");
        }
        accessToken = UUID.randomUUID().toString();
        return accessToken;
    }

    /** Posts a text post to the signed-in user's blog. */
    public void createTextPost(String body) throws IOException {
        if (accessToken == null) {
            throw new IOException("401: not signed in");
        }
        POSTS.add(body);
    }
}

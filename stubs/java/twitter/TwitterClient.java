/* Stand-in for the Twitter OAuth 1.0a sign-in and status posting service: the authorise URL is the caller's callback URL with a token and verifier; posts are kept in POSTS. */
package twitter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwitterClient {
    /** Every status posted in this process, oldest first. */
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
    public RequestToken getOAuthRequestToken(String callbackUrl) {
        String token = UUID.randomUUID().toString();
        String verifier = UUID.randomUUID().toString();
        VERIFIERS.put(token, verifier);
        return new RequestToken(token, callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
    }

    /** Exchanges an authorised request token for an access token, which this client then posts with. */
    public String getOAuthAccessToken(RequestToken requestToken, String verifier) throws IOException {
        String expected = VERIFIERS.remove(requestToken.token);
        if (expected == null || !expected.equals(verifier)) {
            throw new IOException("401: invalid or expired request token");
        }
        accessToken = UUID.randomUUID().toString();
        return accessToken;
    }

    public void updateStatus(String status) throws IOException {
        if (accessToken == null) {
            throw new IOException("401: not signed in");
        }
        POSTS.add(status);
    }
}

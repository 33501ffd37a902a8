// Stand-in for twitter4j.auth.RequestToken (Twitter4J 4.x): only the members the app calls.
package twitter4j.auth;

public final class RequestToken {

    private final String token;

    public RequestToken(String token, String tokenSecret) {
        this.token = token;
    }

    public String getAuthorizationURL() {
        return "https://api.twitter.com/oauth/authorize?oauth_token=" + token;
    }
}

// Stand-in for twitter4j.conf.Configuration (Twitter4J 4.x): what ConfigurationBuilder builds.
package twitter4j.conf;

public final class Configuration {

    private final String oAuthAccessToken;
    private final String oAuthAccessTokenSecret;

    Configuration(String oAuthConsumerKey, String oAuthConsumerSecret, String oAuthAccessToken, String oAuthAccessTokenSecret) {
        this.oAuthAccessToken = oAuthAccessToken;
        this.oAuthAccessTokenSecret = oAuthAccessTokenSecret;
    }

    public String getOAuthAccessToken() {
        return oAuthAccessToken;
    }

    public String getOAuthAccessTokenSecret() {
        return oAuthAccessTokenSecret;
    }
}

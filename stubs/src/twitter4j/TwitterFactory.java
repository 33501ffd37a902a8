// Stand-in for twitter4j.TwitterFactory (Twitter4J 4.x): only the members the app calls. Its
// clients talk to no service: they sign in the one local account (localsignin.LocalAccount).
// The OAuth PIN flow accepts any non-empty PIN, xAuth the account's screen name with any non-empty
// password; the screen name is briredor.signin.twitter and its followers
// briredor.signin.twitter.followers.
package twitter4j;

import java.util.ArrayList;
import java.util.List;

import localsignin.LocalAccount;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;

public class TwitterFactory {

    private final Configuration configuration;

    public TwitterFactory() {
        this(null);
    }

    public TwitterFactory(Configuration configuration) {
        this.configuration = configuration;
    }

    public Twitter getInstance() {
        LocalTwitter twitter = new LocalTwitter();
        if (configuration != null && configuration.getOAuthAccessToken() != null) {
            twitter.setOAuthAccessToken(new AccessToken(configuration.getOAuthAccessToken(), configuration.getOAuthAccessTokenSecret()));
        }
        return twitter;
    }

    public Twitter getInstance(AccessToken accessToken) {
        Twitter twitter = getInstance();
        twitter.setOAuthAccessToken(accessToken);
        return twitter;
    }

    private static final class LocalTwitter implements Twitter {

        private AccessToken accessToken;

        @Override
        public void setOAuthConsumer(String consumerKey, String consumerSecret) {
        }

        @Override
        public RequestToken getOAuthRequestToken() {
            return new RequestToken("local-request-token", "local-request-secret");
        }

        @Override
        public AccessToken getOAuthAccessToken() throws TwitterException {
            if (accessToken == null) {
                throw new TwitterException("No access token available.");
            }
            return accessToken;
        }

        @Override
        public AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException {
            if (requestToken == null || oauthVerifier == null || oauthVerifier.trim().isEmpty()) {
                throw new TwitterException("401: Invalid or missing PIN.");
            }
            accessToken = new AccessToken(LocalAccount.token(), "local-token-secret");
            return accessToken;
        }

        @Override
        public AccessToken getOAuthAccessToken(String screenName, String password) throws TwitterException {
            if (!LocalAccount.twitterScreenName().equalsIgnoreCase(screenName) || password == null || password.isEmpty()) {
                throw new TwitterException("401: Invalid user name or password.");
            }
            accessToken = new AccessToken(LocalAccount.token(), "local-token-secret");
            return accessToken;
        }

        @Override
        public void setOAuthAccessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public void updateStatus(String status) throws TwitterException {
            requireAccessToken();
        }

        @Override
        public String getScreenName() throws TwitterException {
            requireAccessToken();
            return LocalAccount.twitterScreenName();
        }

        @Override
        public PagableResponseList<User> getFollowersList(String screenName, long cursor) throws TwitterException {
            requireAccessToken();
            LocalPage page = new LocalPage();
            if (LocalAccount.twitterScreenName().equalsIgnoreCase(screenName)) {
                for (final String follower : LocalAccount.twitterFollowers()) {
                    page.add(new User() {
                        @Override
                        public String getScreenName() {
                            return follower;
                        }

                        @Override
                        public String getName() {
                            return follower;
                        }

                        @Override
                        public String getProfileImageURL() {
                            return null;
                        }
                    });
                }
            }
            return page;
        }

        private void requireAccessToken() throws TwitterException {
            if (accessToken == null || accessToken.getToken() == null) {
                throw new TwitterException("401: Authentication credentials were missing or incorrect.");
            }
        }
    }

    private static final class LocalPage extends ArrayList<User> implements PagableResponseList<User> {

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public long getNextCursor() {
            return 0;
        }
    }
}

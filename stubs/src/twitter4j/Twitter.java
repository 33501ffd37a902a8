// Stand-in for twitter4j.Twitter (Twitter4J 4.x): only the members the app calls.
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public interface Twitter {

    void setOAuthConsumer(String consumerKey, String consumerSecret);

    RequestToken getOAuthRequestToken() throws TwitterException;

    AccessToken getOAuthAccessToken() throws TwitterException;

    AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException;

    AccessToken getOAuthAccessToken(String screenName, String password) throws TwitterException;

    void setOAuthAccessToken(AccessToken accessToken);

    void updateStatus(String status) throws TwitterException;

    String getScreenName() throws TwitterException;

    PagableResponseList<User> getFollowersList(String screenName, long cursor) throws TwitterException;
}

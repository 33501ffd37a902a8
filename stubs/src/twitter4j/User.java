// Stand-in for twitter4j.User (Twitter4J 4.x): only the members the app calls.
package twitter4j;

public interface User {

    String getScreenName();

    String getName();

    String getProfileImageURL();
}

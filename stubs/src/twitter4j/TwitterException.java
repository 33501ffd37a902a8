// Stand-in for twitter4j.TwitterException (Twitter4J 4.x).
package twitter4j;

public class TwitterException extends Exception {

    public TwitterException(String message) {
        super(message);
    }
}

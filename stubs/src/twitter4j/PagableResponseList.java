// Stand-in for twitter4j.PagableResponseList (Twitter4J 4.x): only the members the app calls.
package twitter4j;

import java.util.List;

public interface PagableResponseList<T> extends List<T> {

    boolean hasNext();

    long getNextCursor();
}

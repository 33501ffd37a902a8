/* Stand-in for the Gimbal SDK's internal collection base com.qsl.faar.service.d.e<T> (obfuscated
 * name): an iterable list of registered elements. */
package com.qsl.faar.service.d;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class e<T> implements Iterable<T> {
    private final List<T> items = new CopyOnWriteArrayList<T>();

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}

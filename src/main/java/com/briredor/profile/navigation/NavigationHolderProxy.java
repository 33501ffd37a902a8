/*
 * Keeps a stack of Navigation entries so profile screens can be walked back in reverse order. It
 * also remembers the last FollowType shown, and it registers with the Proxy superclass under NAME.
 */
package com.briredor.profile.navigation;

import com.ls.model.Proxy;
import com.briredor.enums.FollowType;

import java.util.Stack;

public class NavigationHolderProxy extends Proxy {
    public static final String NAME = "navigation.holder.proxy";
    private Stack<Navigation> stack;
    private FollowType lastScreenType;

    public NavigationHolderProxy() {
        super(NAME);
        stack = new Stack<Navigation>();
    }

    public void clearList() {
        stack.clear();
    }

    public void addItem(Navigation theNavigation) {
        stack.add(theNavigation);
    }

    public Navigation getLastElement() {
        // Pops, so the entry is removed; on an empty stack it returns null instead of throwing
        // EmptyStackException.
        return stack.isEmpty() ? null : stack.pop();
    }

    public Navigation getLastElementWithOutRemove() {
        return stack.isEmpty() ? null : stack.peek();
    }

    public boolean isStackEmpty() {
        return stack.isEmpty();
    }

    public long getLasrUserId() {
        // Needs at least two entries and returns -1 with zero or one; otherwise reads the top
        // entry's user id without removing it.
        return !stack.isEmpty() && stack.size() > 1 ? stack.peek().getUserId() : -1;
    }

    public FollowType getLastScreenType() {
        return lastScreenType;
    }

    public void setLastScreenType(FollowType lastScreenType) {
        this.lastScreenType = lastScreenType;
    }
}

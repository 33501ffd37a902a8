package com.ls.model;

/**
 * Base of the app's proxies: holds the name given by the subclass.
 */
public abstract class Proxy implements IProxy {

    private final String proxyName;

    public Proxy(final String theProxyName) {
        proxyName = theProxyName;
    }

    @Override
    public String getProxyName() {
        return proxyName;
    }
}

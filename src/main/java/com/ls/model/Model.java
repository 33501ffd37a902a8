/*
 * Keeps one process-wide registry of IProxy objects keyed by the name each proxy reports.
 * instance() creates it on its first call, and clearModel empties it.
 */
package com.ls.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Model - storage for any possible proxy.
 *
 */
@SuppressWarnings("unused")
public class Model {

    private Map<String, IProxy> proxyMap;

    private static Model instance;

    private Model() {
        proxyMap = new HashMap<String, IProxy>();
    }

    public static Model instance() {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    @SuppressWarnings("ConstantConditions")
    public void registerProxy(final IProxy theProxy) {
        // Registering a proxy whose name is already in the map replaces the earlier proxy.
        proxyMap.put(theProxy.getProxyName(), theProxy);
    }

    public IProxy getProxy(final String theName) {
        return proxyMap.get(theName);
    }

    public void clearModel() {
        proxyMap.clear();
    }
}

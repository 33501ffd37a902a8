package com.ls.model;

/**
 * A named part of the model. Model keeps one proxy per name.
 */
public interface IProxy {

    /**
     * The name the proxy is registered and looked up under, e.g. "coupons.proxy".
     */
    String getProxyName();
}

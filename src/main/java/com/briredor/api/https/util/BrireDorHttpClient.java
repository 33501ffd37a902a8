package com.briredor.api.https.util;

/**
 * Adds nothing; all behaviour comes from BrireDorModernHttpClient.
 */
public final class BrireDorHttpClient<T> extends BrireDorModernHttpClient<T> {

}

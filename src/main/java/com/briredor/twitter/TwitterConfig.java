package com.briredor.twitter;

/**
 * The configuration parameters of twitter
 */
public class TwitterConfig {

// ------------------------------ FIELDS ------------------------------    
    public static final int MODE_TEXT = 1;
    /**
     * Passed from login to updateStatusPin to choose what to post after the PIN is entered, so the
     * two values must stay distinct.
     */
    public static final int MODE_IMAGE = 2;
}

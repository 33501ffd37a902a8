/*
 * Checked exception with no fields or constructors beyond the default.
 */
package com.briredor.model.profile;

public class IllegalCredentialsException  extends Exception{
    private static final long serialVersionUID = 1L;
}

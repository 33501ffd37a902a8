/*
 * Checked exception carrying a message and, optionally, the underlying cause of a marshaling
 * failure.
 */
package com.briredor.api.marshal;

public class MarshalException extends Exception {

    public MarshalException(String msg) {
        super(msg);
    }

    public MarshalException(String msg, Throwable e) {
        super(msg, e);
    }
}

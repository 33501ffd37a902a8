/*
 * Declares an enum with no constants, so it has no values.
 */
package com.briredor.api.updates;

public enum ResponseCodes {
    ;
}

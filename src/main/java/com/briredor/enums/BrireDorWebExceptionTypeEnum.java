/*
 * Lists the kinds of web failure, from lost or retried connections to bad status codes, encoding,
 * response and parameter errors.
 */
package com.briredor.enums;

public enum BrireDorWebExceptionTypeEnum {
    CONNECTION,
    CONNECTION_FALSE,
    CONNECTION_OFFLINE,
    CONNECTION_TRY_AGAIN,
    NO_CONNECTION,
    STATUS_CODE_FAILURE,
    UNSUPPORTED_ENCODING,
    INVALID_RESPONSE,
    ENCODING,
    MISSING_PARAMETER,
    UNDEFINED
}

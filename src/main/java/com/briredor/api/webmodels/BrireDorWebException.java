/*
 * Checked exception that adds a BrireDorWebExceptionTypeEnum type and an int status code to the
 * message and optional cause; both extra values can also be changed afterwards through setters.
 */
package com.briredor.api.webmodels;

import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public class BrireDorWebException extends Exception {
    /**
     * Stays null when only the message constructor is used.
     */
    private BrireDorWebExceptionTypeEnum type;
    /**
     * Set only by the constructor taking theStatusCode or by setStatusCode; otherwise it reads 0.
     */
    private int statusCode;

    public BrireDorWebException(String theMessage){
		super(theMessage);
	}

    public BrireDorWebException(String theMessage,  BrireDorWebExceptionTypeEnum theType){
        super(theMessage);
        type = theType;
    }

    public BrireDorWebException(String theMessage, Throwable theCause, BrireDorWebExceptionTypeEnum theType){
        super(theMessage, theCause);
        type = theType;
    }

    public BrireDorWebException(String theMessage, int theStatusCode, BrireDorWebExceptionTypeEnum theType){
        super(theMessage);
        type = theType;
        statusCode = theStatusCode;
    }

    public BrireDorWebExceptionTypeEnum getType() {
        return type;
    }

    public void setType(BrireDorWebExceptionTypeEnum type) {
        this.type = type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}

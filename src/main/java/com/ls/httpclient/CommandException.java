package com.ls.httpclient;

/**
 * Thrown by LAPIHttpClientWrapper.execute() when a command fails.
 */
public class CommandException extends Exception {

	private ErrorType errorType;

	public CommandException(ErrorType theErrorType) {
		super(String.valueOf(theErrorType));
		this.errorType = theErrorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}
}

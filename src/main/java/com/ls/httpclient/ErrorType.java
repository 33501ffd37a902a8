package com.ls.httpclient;

/**
 * Why a command failed; carried by CommandException.
 */
public enum ErrorType {
	SAX_EXCEPTION,
	IO_EXCEPTION,
	PARSER_CONFIGURATION_EXCEPTION,
	JSON_EXCEPTION
}

package com.ls.httpclient;

/**
 * Told when a command has parsed its response.
 */
public interface ServerCallback {
	public void onComplete(int commandId, ServerResponse response);
}

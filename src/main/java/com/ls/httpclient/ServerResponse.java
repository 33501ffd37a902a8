package com.ls.httpclient;

/**
 * The parsed result of one command: a content handler's result or a JSONObject.
 */
public class ServerResponse {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

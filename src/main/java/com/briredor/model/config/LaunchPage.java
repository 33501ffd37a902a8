/*
 * Plain holder for a browser title, a URL and a handler name, set in the constructor and
 * replaceable through setters. The three constants name the same three fields as strings.
 */
package com.briredor.model.config;

public class LaunchPage {

	public static final String BROWSER_TITLE = "browser_title";
	public static final String URL = "url";
	public static final String HANDLER = "handler";

	private String browser_title;
	private String url;
	private String handler;

	public LaunchPage(String browser_title, String url, String handler) {

		super();

		this.browser_title = browser_title;
		this.url = url;
		this.handler = handler;
	}

	public String getBrowser_title() {
		return browser_title;
	}

	public void setBrowser_title(String browser_title) {
		this.browser_title = browser_title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String app) {
		this.handler = app;
	}

}

/*
 * Extends LaunchPage with three more strings, details, option and cancel, which start null and are
 * set only through their setters; Config may hand one back from getLaunch_page.
 */
package com.briredor.model.config;

public class LaunchAlert extends LaunchPage {

	private String details;
	private String option;
	private String cancel;

	public LaunchAlert(String browser_title, String url, String handler) {

		super(browser_title, url, handler);
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

}

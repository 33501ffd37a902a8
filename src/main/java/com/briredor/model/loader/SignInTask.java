/*
 * Logs a user in through the profile proxy fetched from the shared Model and reports the outcome
 * through the Task callbacks. run passes whatever setUserName and setUserPassword stored straight
 * to login, or null for either one never set, so both setters belong before execute.
 */
package com.briredor.model.loader;

import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;

public abstract class SignInTask extends Task<Boolean> {
	private String userName;
	private String userPassword;
	/**
	 * Starts false and is replaced by the flag the login callback delivers, which may itself be
	 * null.
	 */
	private Boolean isNeedsNewPassword = false;

	@Override
	public void run() {
		try {
			ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
			proxy.login(userName, userPassword, new BrireDorResultListener<Boolean>() {
				@Override
				public void onResult(Boolean isNeedsNewPassword) {
					SignInTask.this.isNeedsNewPassword = isNeedsNewPassword;
					// Success is always reported as true; callers read getIsNeedsNewPassword to
					// learn whether a new password is needed.
					SignInTask.this.onResult(true);
				}

				@Override
				public void onError(BrireDorWebException ex) {
					SignInTask.this.onError(ex);
				}
			});
		} catch (BrireDorWebException ex) {
			// Only NO_CONNECTION keeps a message of its own; an untyped exception or any other
			// type becomes the credentials message with CONNECTION_TRY_AGAIN.
			if (ex.getType() != null) {
				switch (ex.getType()) {
					case NO_CONNECTION: {
						onError(new BrireDorWebException("Unable to connect to server, please turn on internet connection.", BrireDorWebExceptionTypeEnum.NO_CONNECTION));
						break;
					}
					default: {
						onError(new BrireDorWebException("Incorrect email and password combination. Please try again.",
								BrireDorWebExceptionTypeEnum.CONNECTION_TRY_AGAIN));
						break;
					}
				}

			} else {
				onError(	new BrireDorWebException("Incorrect email and password combination. Please try again.",
							BrireDorWebExceptionTypeEnum.CONNECTION_TRY_AGAIN));
			}
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public Boolean getIsNeedsNewPassword() {
		return isNeedsNewPassword;
	}

	public void setIsNeedsNewPassword(Boolean isNeedsNewPassword) {
		this.isNeedsNewPassword = isNeedsNewPassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

}

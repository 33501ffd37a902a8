/*
 * Signs the profile out through the Model's profile proxy with the given context, then reports
 * completion as onResult(null) without ever calling onError.
 */
package com.briredor.model.loader;

import android.content.Context;

import com.ls.model.Model;
import com.briredor.model.profile.ProfileProxy;

public abstract class SignOutTask extends Task<Void> {
	private final Context context;

	public SignOutTask(Context context) {
		this.context = context;
	}

	public void run() {
		ProfileProxy profile = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		profile.signOut(context);
		onResult(null);
	}

}

// Stand-in for the R class of the AppRate library (com.tjeannin:apprate, not served).
// The app reads com.tjeannin.apprate.R.string.app_name as its own name, so it points at the app's resource.
package com.tjeannin.apprate;

public final class R {

	private R() {
	}

	public static final class string {

		private string() {
		}

		public static final int app_name = com.briredor.snipsnapapp.R.string.app_name;
	}
}

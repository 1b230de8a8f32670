/*
 * Plain stand-in of the hybrid-app engine's web view (the host program is not rebuilt here):
 * it only ties the modules to the host Activity that it is made on.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
	private final Activity activity;

	public UZWebView(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}

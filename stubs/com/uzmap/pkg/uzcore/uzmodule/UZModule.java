/*
 * Plain stand-in of the hybrid-app engine's module base class (the host program is not rebuilt
 * here): the members that the modules call, on the host Activity.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	public Activity context() {
		return webView.getActivity();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		context().startActivityForResult(intent, requestCode);
	}

	/** The engine hands a finished screen's result here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

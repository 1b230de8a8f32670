/*
 * Plain stand-in of the hybrid-app engine's call context (the host program is not rebuilt here):
 * a page's call param, read as JSONObject's opt* read it, and the reply to the page, which the
 * host receives by overriding success and error.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject param;

	public UZModuleContext(JSONObject param) {
		this.param = param;
	}

	public String optString(String name) {
		return param.optString(name);
	}

	public int optInt(String name) {
		return param.optInt(name);
	}

	public boolean optBoolean(String name) {
		return param.optBoolean(name);
	}

	public void success(JSONObject ret, boolean delete) {
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
	}
}

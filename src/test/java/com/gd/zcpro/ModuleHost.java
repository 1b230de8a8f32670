package com.gd.zcpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.dorrobex.apiCloudSdk.ApplicationSdk;
import com.gd.ydpt.ApiYdptModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The start: does the hybrid-app engine's part for the app's two modules and no more. It makes one
 * host Activity, one UZWebView and one of each module, then runs the steps of the calls file named
 * by -Dcalls= (see README.md) and prints every reply and every screen that opens or closes.
 * Run it with: mvn -q test -Dtest=ModuleHost -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
	private static final long WAIT_MILLIS = 5000;

	/** A screen that a module opened for a result. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		UZModule caller;
		int requestCode;
	}

	private final List<String> lines = new ArrayList<String>();
	private final Map<String, UZModule> modules = new HashMap<String, UZModule>();
	private final List<Screen> screens = new ArrayList<Screen>();
	private Activity host;
	private NfcAdapter adapter;

	@Before
	public void start() {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_NFC, true);
		adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
		shadowOf(adapter).setEnabled(true);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		UZWebView webView = new UZWebView(host);
		modules.put("ApplicationSdk", new ApplicationSdk(webView));
		modules.put("ApiYdptModule", new ApiYdptModule(webView));
	}

	@Test
	public void run() throws Exception {
		String calls = System.getProperty("calls", "example/calls.json");
		JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8));
		for (int i = 0; i < steps.length(); i++) {
			for (String line : step(steps.getJSONObject(i))) {
				System.out.println(line);
			}
		}
	}

	/** Does one step of a calls file; gives the lines that it prints. */
	public List<String> step(JSONObject step) throws Exception {
		lines.clear();
		if (step.has("nfc")) {
			shadowOf(adapter).setEnabled(step.getBoolean("nfc"));
		} else if (step.has("tap")) {
			tap(step.getString("tap"));
		} else {
			call(step.getString("module"), step.getString("method"), step.optJSONObject("param"));
		}
		return new ArrayList<String>(lines);
	}

	/** A page's call: the module's jsmethod gets a context on the param, and answers through it. */
	private void call(String module, final String method, JSONObject param) throws Exception {
		final String name = module + "." + method;
		UZModule target = modules.get(module);
		UZModuleContext context = new UZModuleContext(param == null ? new JSONObject() : param) {
			@Override
			public void success(JSONObject ret, boolean delete) {
				lines.add(name + " success " + ret);
			}

			@Override
			public void error(JSONObject ret, JSONObject err, boolean delete) {
				lines.add(name + " error " + err);
			}
		};
		target.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(target, context);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		if (started != null) {
			Screen screen = new Screen();
			screen.controller = Robolectric.buildActivity(
					Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
					started.intent).setup();
			screen.caller = target;
			screen.requestCode = started.requestCode;
			screens.add(screen);
			lines.add("screen " + screen.controller.get().getClass().getSimpleName() + " opened");
		}
		closeFinishedScreens();
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (lines.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (lines.isEmpty()) {
				Thread.sleep(10);
			}
		}
	}

	/** A card touches the phone: the system hands it to the screen that asked for cards. */
	private void tap(String hex) throws Exception {
		Screen top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		PendingIntent dispatch = shadowOf(adapter).getIntent();
		if (top == null || !adapter.isEnabled() || dispatch == null
				|| shadowOf(adapter).getEnabledActivity() != top.controller.get()) {
			lines.add("card " + hex + " not read: no screen takes it");
			return;
		}
		byte[] id = new byte[hex.length() / 2];
		for (int i = 0; i < id.length; i++) {
			id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Intent intent = new Intent(shadowOf(dispatch).getSavedIntent());
		intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
		top.controller.newIntent(intent);
		closeFinishedScreens();
	}

	/** A screen that finished is destroyed, and its result goes to the module that opened it. */
	private void closeFinishedScreens() {
		for (Iterator<Screen> it = screens.iterator(); it.hasNext();) {
			Screen screen = it.next();
			Activity activity = screen.controller.get();
			if (activity.isFinishing()) {
				it.remove();
				screen.controller.pause().stop().destroy();
				lines.add("screen " + activity.getClass().getSimpleName() + " closed");
				screen.caller.onActivityResult(screen.requestCode, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
		}
	}
}

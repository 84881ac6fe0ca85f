package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's part of the host: its storage is a directory of this machine ($STORAGE, else target/storage), so
 * files can be put on it and taken off; a product setting (a static field) can be set; and an activity started
 * for a result hands its result back to the one that asked, as the system does.
 */
final class Device {
	private static final Map<Activity, Integer> s_Requests = new HashMap<>();

	static void storage() throws Exception {
		Path dir = Paths.get(System.getenv().getOrDefault("STORAGE", "target/storage")).toAbsolutePath();
		ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(dir));
		ShadowEnvironment.setExternalStoragePublicDirectory(dir); // Robolectric then keeps the app's own files (Android/data/PACKAGE) there too
	}

	/** Notes the request code when the activity just started was asked for a result. */
	static void started(Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (r != null && r.requestCode >= 0 && r.intent.filterEquals(a.getIntent())) s_Requests.put(a, r.requestCode);
	}

	/** The finished activity's result goes to the one below it, if it was asked for. */
	static void finished(Activity a, Activity below) {
		Integer code = s_Requests.remove(a);
		if (code != null) shadowOf(below).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}
}

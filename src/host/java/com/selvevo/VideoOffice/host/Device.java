package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's part of the host: its storage is a directory of this machine ($STORAGE, else target/storage), so
 * files can be put on it and taken off; a product setting (a static field) can be set; an activity started for
 * a result hands its result back to the one that asked, as the system does; the dialog in front is one of the
 * activity in front (not one left showing under it).
 */
final class Device {
	private static final Map<Activity, Integer> s_Requests = new HashMap<>();

	static void storage() throws Exception {
		Path dir = Paths.get(System.getenv().getOrDefault("STORAGE", "target/storage")).toAbsolutePath();
		ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(dir));
		ShadowEnvironment.setExternalStoragePublicDirectory(dir); // Robolectric then keeps the app's own files (Android/data/PACKAGE) there too
	}

	/** set CLASS.FIELD VALUE: a static field of the app, as a product build would have it. */
	static void set(String name, String value) throws Exception {
		int i = name.lastIndexOf('.');
		Field f = Class.forName(name.substring(0, i)).getField(name.substring(i + 1));
		Class<?> t = f.getType();
		f.set(null, t == boolean.class ? Boolean.valueOf(value) : t == int.class ? Integer.valueOf(value) : value);
	}

	/** Notes the request code when the activity just started was asked for a result. */
	static void started(Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (r != null && r.requestCode >= 0 && r.intent.filterEquals(a.getIntent())) s_Requests.put(a, r.requestCode);
	}

	/** The dialog in front: the last one shown that is still showing, of the activity in front. */
	static Dialog dialog(Activity front) {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--) {
			Context c = l.get(i).getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (l.get(i).isShowing() && c == front) return l.get(i);
		}
		return null;
	}

	/** The finished activity's result goes to the one below it, if it was asked for. */
	static void finished(Activity a, Activity below) {
		Integer code = s_Requests.remove(a);
		if (code != null) shadowOf(below).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}
}

/*
 * Sets up the phone's network, process id and preferences store for a Robolectric run. install()
 * reports a connected Wi-Fi network and signal, gives the app this JVM's pid, and copies any kept
 * preference files into the app's preferences directory. keep() copies them back so the next run
 * starts with them, and fit() clamps a dialog window to the screen.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The handset's part of the host: it is on Wi-Fi (a signal of -58 dBm), its process is this JVM (so the
 * app reads its own /proc/PID/stat), its windows fit its screen, and, when $DATA names a directory, the
 * app's shared preferences are kept there from one start to the next, as a device keeps them.
 */
public final class Handset {
	/**
	 * Read once when the class loads; null turns keeping preferences off.
	 */
	private static final File s_Kept = System.getenv("DATA") == null ? null : new File(System.getenv("DATA"), "shared_prefs");

	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = app.getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-58);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		if (s_Kept != null) copy(s_Kept, prefs());
	}

	/** A dialog's window no larger than the screen, as the window manager gives it (a long dialog then scrolls). */
	static void fit(Dialog d, View screen) {
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		// Only explicit sizes larger than the screen shrink; MATCH_PARENT (-1) and WRAP_CONTENT
		// (-2) never exceed it. 900x2000 on a 1080x1920 screen becomes 900x1920.
		if (lp.width > screen.getWidth() || lp.height > screen.getHeight())
			d.getWindow().setLayout(Math.min(lp.width, screen.getWidth()), Math.min(lp.height, screen.getHeight()));
	}


	/** Keeps what the app has saved in its preferences so far. */
	static void keep() throws Exception {
		if (s_Kept != null) copy(prefs(), s_Kept);
	}

	private static File prefs() {
		// The preferences directory, found as the parent of the path a preferences file named x
		// would have.
		return RuntimeEnvironment.getApplication().getSharedPreferencesPath("x").getParentFile();
	}

	private static void copy(File from, File to) throws Exception {
		// Only .xml files are copied, replacing same-named ones; files absent from the source stay
		// in the target, and a missing source directory copies nothing.
		File[] files = from.listFiles((d, n) -> n.endsWith(".xml"));
		if (files == null) return;
		to.mkdirs();
		for (File f : files) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

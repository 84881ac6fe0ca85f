package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvevo.VideoOffice.VideoOfficeIntro;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric as the app's Android host. It does the host's part and no more: grants the
 * permissions the app asks for (as a person tapping Allow), launches VideoOfficeIntro with the launch URI
 * given on the command line, starts the activities the app asks for, runs the main looper while the app's
 * own threads work, and takes simple input on standard input as a touch screen and keyboard would:
 *   tap ID | longtap ID | touch ID | row ID N | type ID TEXT | back | wait MS | shot NAME | quit
 * and the device's steps (Device: set, file, pick, allow).
 * After each step it prints the activity and dialog in front with their visible texts, and it saves a PNG
 * of the screen in front ($SCREENS, else target/screens) whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("host.uri", args[0]);
		Result r = JUnitCore.runClasses(Host.class);
		r.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> m_Stack = new ArrayList<>();
	private final File m_ShotDir = new File(System.getenv().getOrDefault("SCREENS", "target/screens"));
	private int m_nShot = 0, m_nLastHash = 0;
	private String m_strLastReport = "";

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (pi.requestedPermissions != null) shadowOf(app).grantPermissions(pi.requestedPermissions);
		m_ShotDir.mkdirs();

		Intent intent = new Intent(app, VideoOfficeIntro.class);
		String uri = System.getProperty("host.uri");
		if (uri != null && !uri.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
		launch(intent);
		pump(3000);
		report();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			if (line.equals("quit")) break;
			try {
				step(line.split("\\s+", 3));
			} catch (Exception e) {
				System.out.println("step failed: " + e);
			}
			pump(500);
			report();
		}
	}

	private void step(String[] a) throws Exception {
		switch (a[0]) {
			case "tap": {
				View v = find(a[1]);
				if (v.hasOnClickListeners()) v.performClick(); else touch(v);
				break;
			}
			case "longtap": find(a[1]).performLongClick(); break;
			case "touch": touch(find(a[1])); break;
			case "row": {
				AdapterView<?> av = (AdapterView<?>) find(a[1]);
				int pos = Integer.parseInt(a[2]);
				if (av instanceof AbsSpinner) av.setSelection(pos);
				else av.performItemClick(av.getAdapter().getView(pos, null, av), pos, av.getItemIdAtPosition(pos));
				break;
			}
			case "type": ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : ""); break;
			case "back": {
				Dialog d = frontDialog();
				if (d != null) d.onBackPressed(); else front().onBackPressed();
				break;
			}
			case "wait": pump(Integer.parseInt(a[1])); break;
			case "shot": save(a.length > 1 ? a[1] : "shot", true); break;
			case "set": Device.set(a[1], a[2]); break;
			case "file": System.out.println("host: on the device: " + Device.file(a[1])); break;
			case "pick": Device.pick(m_Stack.get(m_Stack.size() - 1), a[1]); break;
			case "allow": Device.allow(m_Stack.get(m_Stack.size() - 1)); break;
			default: System.out.println("unknown step: " + a[0]);
		}
	}

	private void touch(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private View find(String name) {
		Activity act = front();
		int id = act.getResources().getIdentifier(name, "id", act.getPackageName());
		if (id == 0) id = act.getResources().getIdentifier(name, "id", "android");
		if (id == 0) throw new IllegalArgumentException("no id " + name);
		Dialog d = frontDialog();
		View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
		if (v == null) v = act.getWindow().getDecorView().findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view " + name + " in front");
		return v;
	}

	private Activity front() {
		return m_Stack.get(m_Stack.size() - 1).get();
	}

	private static Dialog frontDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void launch(Intent intent) throws Exception {
		if (!m_Stack.isEmpty()) m_Stack.get(m_Stack.size() - 1).pause().stop();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			m_Stack.add(Robolectric.buildActivity(cls, intent).setup());
			shadowOf(Looper.getMainLooper()).idle();
			report();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for ms of real time, letting the app's own threads work, and follows the activity stack. */
	private void pump(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		Application app = RuntimeEnvironment.getApplication();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) launch(next);
				else System.out.println("host: not handled: " + next);
			}
			for (int i = m_Stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = m_Stack.get(i);
				if (!c.get().isFinishing()) continue;
				boolean top = i == m_Stack.size() - 1;
				if (top) c.pause();
				c.stop().destroy();
				m_Stack.remove(i);
				if (top && !m_Stack.isEmpty()) Device.result(c.get(), m_Stack.get(m_Stack.size() - 1).get());
				if (top && !m_Stack.isEmpty()) m_Stack.get(m_Stack.size() - 1).restart().resume();
			}
			if (m_Stack.isEmpty()) {
				System.out.println("host: the app has finished");
				System.exit(0);
			}
			Device.screen(front().getWindow().getDecorView());
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private void report() throws Exception {
		StringBuilder sb = new StringBuilder("[activity] " + front().getClass().getSimpleName() + "\n");
		texts(front().getWindow().getDecorView(), sb);
		Dialog d = frontDialog();
		if (d != null) {
			sb.append("[dialog] ").append(d.getClass().getSimpleName()).append("\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		String s = sb.toString();
		if (!s.equals(m_strLastReport)) System.out.print(s);
		m_strLastReport = s;
		save(front().getClass().getSimpleName(), false);
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			sb.append("  ").append(id).append(": ").append(((TextView) v).getText()).append("\n");
		}
		if (v instanceof WebView) sb.append("  webview: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the activity and the dialog in front into a PNG, when it changed (or always when asked). */
	private void save(String name, boolean always) throws Exception {
		View root = front().getWindow().getDecorView();
		if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		Dialog d = frontDialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			canvas.save();
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
			name += "-" + d.getClass().getSimpleName();
		}
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		int hash = Arrays.hashCode(px);
		if (!always && hash == m_nLastHash) return;
		m_nLastHash = hash;
		File f = new File(m_ShotDir, String.format("%03d-%s.png", ++m_nShot, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}

/*
 * Drives the app under Robolectric as one JUnit test started from main. run() installs the device
 * pieces, grants the requested permissions, applies the leading set/push/system lines, launches
 * the intro activity, then reads one step per line from standard input. After each step it calls
 * pump and report. m_Stack is the shared activity stack: launch pushes onto it, pump pops finished
 * activities and launches the ones the app starts, and front() is always its last entry. report
 * prints only when the text changed, and save writes a PNG only when the pixel hash changed.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.widget.ProgressBar;
import android.widget.SeekBar;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric as the app's Android host. It does the host's part and no more: grants the
 * permissions the app asks for (as a person tapping Allow), launches VideoOfficeIntro with the launch URI
 * given on the command line, starts the activities the app asks for, runs the main looper while the app's
 * own threads work, and takes simple input on standard input as a touch screen and keyboard would:
 *   tap ID | longtap ID [N] | touch ID | row ID N | type ID TEXT | menu ID ITEM | seek ID N | key NAME | drag ID ID |
 *   back | wait MS | shot NAME | quit
 * (ID.N: the N-th shown view with that ID; row and longtap ID N: row N of a list or grid; seek: a finger drags a
 *   seek bar to N, its listener tracking the touch; menu, toasts: ViewSteps)
 *   set Class.field VALUE (a product setting: a static field of the app; leading set lines apply before the launch)
 *   fill NAME VALUE | submit (a form on the page in a WebView, see Browser) | link TEXT (a link on it)
 *   and the steps of Hand (stroke, pinch, pick); put FILE puts a file on the device's storage (Media);
 *   push / system (a push message, an activity the system starts: Push; leading ones replace the launch).
 * The device's storage is $STORAGE (Device); its camera, microphone, speaker and surfaces are Devices.
 * After each step it prints the activity and dialog in front with their visible texts, and it saves a PNG
 * of the screen in front ($SCREENS, else target/screens) whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ScreenCapture.ShadowProjection.class, Devices.DeviceClock.class, Media.DeviceMuxer.class })
public class Host {
	// The first argument becomes the system property host.uri that run() reads. Every JUnit
	// failure's trace is printed, and the process exits 0 only when the test passed.
	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("host.uri", args[0]);
		Result r = JUnitCore.runClasses(Host.class);
		r.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	// Controllers of the activities started so far, in start order; the last one is in front.
	private final List<ActivityController<? extends Activity>> m_Stack = new ArrayList<>();
	private final File m_ShotDir = new File(System.getenv().getOrDefault("SCREENS", "target/screens"));
	// m_nShot numbers the PNG files; m_nLastHash is the pixel hash of the last saved screen, so an
	// unchanged screen is not saved again.
	private int m_nShot = 0, m_nLastHash = 0;
	// The last printed report, so that the same report is printed only once in a row.
	private String m_strLastReport = "";
	private final Browser m_Browser = new Browser();

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Handset.install();	// before the grants: they go to the process id
		// GET_PERMISSIONS fills requestedPermissions from the manifest; it is null when the app
		// asks for none.
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (pi.requestedPermissions != null) shadowOf(app).grantPermissions(pi.requestedPermissions);
		Devices.install();
		m_ShotDir.mkdirs();
		Device.storage();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = in.readLine();
		boolean bySystem = false;	// leading push/system lines: the app is started by them, not by the launcher
		// The loop ends at the first line that is not set, push or system, and leaves it in line
		// for the main loop below. The \b means "settings" does not count as set.
		for (; line != null && line.trim().matches("(set|push|system)\\b.*"); line = in.readLine()) {
			// One push or system line is enough to make bySystem true; set lines alone keep the
			// launcher start.
			bySystem |= !line.trim().startsWith("set");
			step(line.trim().split("\\s+", 3));
		}

		Intent intent = new Intent(app, VideoOfficeIntro.class);
		String uri = System.getProperty("host.uri");
		// With a URI the intro gets ACTION_VIEW and that data; without one it gets a plain
		// explicit intent.
		if (uri != null && !uri.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
		// After push/system lines the intro is not launched here; pump picks up whatever
		// activities those steps started.
		if (!bySystem) launch(intent);
		// Gives startup 3 seconds of real time before the first report.
		pump(3000);
		report();

		for (; line != null; line = in.readLine()) {
			line = line.trim();
			// Blank lines and # lines are skipped without being echoed.
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			// quit ends the loop, so the test returns and main exits with 0.
			if (line.equals("quit")) break;
			try {
				// Split into at most three parts: the step, its first argument and the rest of the
				// line kept whole, so "type ID some text" keeps its spaces.
				step(line.split("\\s+", 3));
			} catch (Exception e) {
				System.out.println("step failed: " + e);
			}
			pump(500);
			report();
			Handset.keep();
		}
	}

	private void step(String[] a) throws Exception {
		switch (a[0]) {
			case "tap": {
				View v = find(a[1]);
				// A view with a click listener gets performClick; any other view gets a synthetic
				// touch at its centre, for views that react to touch events directly.
				if (v.hasOnClickListeners()) v.performClick(); else touch(v);
				break;
			}
			case "longtap": {
				View v = find(a[1]);
				// With N the view must be an AdapterView, or the cast throws.
				AdapterView<?> av = a.length > 2 ? (AdapterView<?>) v : null;	// longtap ID N: the N-th row of a list or grid, as row
				int pos = av != null ? Integer.parseInt(a[2]) : 0;
				// Rows are children counted from the first visible position. For example, with
				// position 5 the first shown, N = 7 is child 2. A row not on screen gives null.
				if (av != null) v = av.getChildAt(pos - av.getFirstVisiblePosition());
				// The adapter's item long-click listener is called only when the row itself is not
				// long-clickable; otherwise the row gets performLongClick.
				if (av != null && !v.isLongClickable() && av.getOnItemLongClickListener() != null) av.getOnItemLongClickListener().onItemLongClick(av, v, pos, av.getItemIdAtPosition(pos));
				else v.performLongClick();
				break;
			}
			case "menu": ViewSteps.menu(find(a[1]), a[2]); break;
			case "touch": touch(find(a[1])); break;
			case "row": {
				AdapterView<?> av = (AdapterView<?>) find(a[1]);
				int pos = Integer.parseInt(a[2]);
				View row = av.getChildAt(pos - av.getFirstVisiblePosition());
				// A spinner only changes its selection; a list or grid gets a click.
				if (av instanceof AbsSpinner) av.setSelection(pos);
				else if (row != null && row.hasOnClickListeners()) row.performClick();	// a row that takes its own taps
				else av.performItemClick(av.getAdapter().getView(pos, null, av), pos, av.getItemIdAtPosition(pos));
				break;
			}
			// Replaces the whole text at once, with no key events; without TEXT the field is
			// emptied.
			case "type": ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : ""); break;
			// Because the split keeps at most three parts, a[1] and a[2] are the whole text waited
			// for.
			case "until": until(String.join(" ", Arrays.copyOfRange(a, 1, a.length))); break;
			case "back": {
				Dialog d = frontDialog();
				// A showing dialog takes the back key before the activity does.
				if (d != null) ViewSteps.back(d); else front().onBackPressed();
				break;
			}
			case "key": Devices.key(frontDialog() != null ? frontDialog() : front(), a[1]); break;
			case "seek": seek((ProgressBar) find(a[1]), Integer.parseInt(a[2])); break;
			case "drag": Devices.drag(find(a[1]), find(a[2])); break;
			case "wait": pump(Integer.parseInt(a[1])); break;
			case "shot": save(a.length > 1 ? a[1] : "shot", true); break;
			case "set": set(a[1], a.length > 2 ? a[2] : ""); break;
			case "fill": case "submit": case "link": m_Browser.step(a); break;
			case "stroke": Hand.stroke(find(a[1]), a[2]); break;
			case "pinch": Hand.pinch(find(a[1]), a[2]); break;
			case "put": Media.file(a[1] + (a.length > 2 ? " " + a[2] : "")); break;
			// The first activity on the stack, or null before anything was launched.
			case "push": case "system": Push.step(a, m_ShotDir, m_Stack.isEmpty() ? null : m_Stack.get(0).get()); break;
			case "pick": Hand.pick(m_Stack.get(m_Stack.size() - 1), a[1] + (a.length > 2 ? " " + a[2] : "")); break;
			default: System.out.println("unknown step: " + a[0]);
		}
	}

	/** Sets a static field of the app, e.g. StartupParam.m_bUseChannelLoginMode (class names relative to com.selvevo.VideoOffice). */
	public static void set(String name, String value) throws Exception {
		// The class is everything before the last dot. For example,
		// "StartupParam.m_bUseChannelLoginMode" names the class
		// com.selvevo.VideoOffice.StartupParam and the field m_bUseChannelLoginMode.
		String cls = name.substring(0, name.lastIndexOf('.'));
		Field f = Class.forName(cls.startsWith("com.") ? cls : "com.selvevo.VideoOffice." + cls).getDeclaredField(name.substring(cls.length() + 1));
		f.setAccessible(true);
		Class<?> t = f.getType();
		// Only boolean, int, long and double fields get a converted value; any other field gets
		// the text as a String, and Field.set throws if the type does not take it.
		f.set(null, t == boolean.class ? Boolean.valueOf(value) : t == int.class ? Integer.valueOf(value) : t == long.class ? Long.valueOf(value) : t == double.class ? Double.valueOf(value) : value);
		System.out.println("host: " + name + " = " + f.get(null));
	}

	/** Waits (up to 3 minutes) until the text shows on the screen in front, as a person watching it would. */
	private void until(String text) throws Exception {
		// Each round pumps 200 ms, so the app keeps running while the screen is watched; the limit
		// is 180000 ms of real time.
		for (long end = System.currentTimeMillis() + 180000; System.currentTimeMillis() < end; pump(200)) {
			StringBuilder sb = new StringBuilder();
			texts(front().getWindow().getDecorView(), sb);
			if (frontDialog() != null) texts(frontDialog().getWindow().getDecorView(), sb);
			if (sb.indexOf(text) >= 0) return;
		}
		// Not seeing the text only prints a line; the next step still runs.
		System.out.println("until: not shown: " + text);
	}

	/** Moves a bar to n as a finger drags it: a seek bar tracks the touch while its progress moves. */
	public static void seek(ProgressBar p, int n) {
		// The listener comes from Robolectric's shadow; a plain ProgressBar only gets setProgress.
		SeekBar.OnSeekBarChangeListener l = p instanceof SeekBar ? shadowOf((SeekBar) p).getOnSeekBarChangeListener() : null;
		if (l != null) l.onStartTrackingTouch((SeekBar) p);
		p.setProgress(n);
		if (l != null) l.onStopTrackingTouch((SeekBar) p);
	}

	private void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// The centre in the view's own coordinates; UP follows DOWN 50 ms later with the same down
		// time.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private View find(String name) {
		Activity act = front();
		// A trailing .N picks the N-th shown view: "ok.2" gives n = 2 and the name "ok"; without a
		// suffix n is -1.
		int n = name.matches(".*\\.\\d+") ? Integer.parseInt(name.substring(name.lastIndexOf('.') + 1)) : -1;
		if (n >= 0) name = name.substring(0, name.lastIndexOf('.'));
		// The app's own ids come first, then the platform's (android:id/...).
		int id = act.getResources().getIdentifier(name, "id", act.getPackageName());
		if (id == 0) id = act.getResources().getIdentifier(name, "id", "android");
		if (id == 0) throw new IllegalArgumentException("no id " + name);
		Dialog d = frontDialog();
		// The front dialog is searched first, so its view wins over a view with the same id in the
		// activity.
		View v = d != null ? ViewSteps.nth(d.getWindow().getDecorView(), id, n) : null;
		if (v == null) v = ViewSteps.nth(act.getWindow().getDecorView(), id, n);
		if (v == null) throw new IllegalArgumentException("no view " + name + " in front");
		return v;
	}

	private Activity front() {
		// Throws when the stack is empty.
		return m_Stack.get(m_Stack.size() - 1).get();
	}

	/** The dialog on top of the activity in front: the last shown of its dialogs that still shows. */
	private Dialog frontDialog() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--) {
			Context c = l.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			// Counts dialogs of the front activity and dialogs tied to no activity; dialogs of
			// activities behind are skipped. Searching from the end returns the most recently
			// shown.
			if (l.get(i).isShowing() && (c == front() || !(c instanceof Activity))) return l.get(i);
		}
		return null;
	}

	private void launch(Intent intent) throws Exception {
		// The old top is paused and stopped before the new one starts, as it would be when
		// covered.
		if (!m_Stack.isEmpty()) m_Stack.get(m_Stack.size() - 1).pause().stop();
		try {
			// The intent must name a component; its class is loaded by name.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible;
			// windowFocusChanged(true) gives its window focus.
			m_Stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
			Device.started(front());
			// Runs the main thread's queued work, so the report below sees a laid-out screen.
			shadowOf(Looper.getMainLooper()).idle();
			report();
		} catch (Exception e) {
			// Wrapped so that a failed launch surfaces as a step failure in run().
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for ms of real time, letting the app's own threads work, and follows the activity stack. */
	private void pump(int ms) throws Exception {
		// The deadline is in real time. Each round moves Robolectric's main-looper clock by 10 ms
		// and sleeps 10 ms for real, so the app's threads get time to run.
		long end = System.currentTimeMillis() + ms;
		Application app = RuntimeEnvironment.getApplication();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent next;
			// Drains every started intent. The app's own activities are launched here; anything
			// else goes first to ScreenCapture.answer, then to Hand.started.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) launch(next);
				else if (!ScreenCapture.answer(front(), next)) Hand.started(next);
			}
			// Walks down from the top, so removing entry i never moves an entry not yet looked at.
			for (int i = m_Stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = m_Stack.get(i);
				if (!c.get().isFinishing()) continue;
				boolean top = i == m_Stack.size() - 1;
				// Only the top one is still resumed; the ones below were paused and stopped by
				// launch.
				if (top) c.pause();
				// The view passed is that of the activity left in front: the one below when the
				// top finishes, otherwise the current top (which is the finishing one itself when
				// it is alone).
				Devices.surfaces(m_Stack.get(top && i > 0 ? i - 1 : m_Stack.size() - 1).get().getWindow().getDecorView());	// its surfaces go as it stops
				c.stop().destroy();
				m_Stack.remove(i);
				// The activity now on top is restarted (stop, then start) and then resumed, as
				// when returning to it.
				if (top && !m_Stack.isEmpty()) Device.finished(c.get(), m_Stack.get(m_Stack.size() - 1).restart().get());
				if (top && !m_Stack.isEmpty()) m_Stack.get(m_Stack.size() - 1).resume();
			}
			// An empty stack ends the process at once with 0; any remaining input lines are never
			// read.
			if (m_Stack.isEmpty()) {
				System.out.println("host: the app has finished");
				System.exit(0);
			}
			Dialog d = frontDialog();
			if (d != null) Handset.fit(d, front().getWindow().getDecorView());
			Devices.surfaces(front().getWindow().getDecorView(), d != null ? d.getWindow().getDecorView() : null);
			ScreenCapture.mirror(front().getWindow().getDecorView(), d);
			Media.screen(front().getWindow().getDecorView());
			// Real time for the app's own threads between looper rounds.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private void report() throws Exception {
		Dialog d = frontDialog();
		// frontDialog is asked again after Browser.follow, so the report shows the dialog as it
		// stands after it.
		m_Browser.follow(d != null ? d.getWindow().getDecorView() : null, front().getWindow().getDecorView());
		d = frontDialog();
		StringBuilder sb = new StringBuilder("[activity] " + front().getClass().getSimpleName() + "\n");
		texts(front().getWindow().getDecorView(), sb);
		if (d != null) {
			sb.append("[dialog] ").append(d.getClass().getSimpleName()).append("\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		m_Browser.texts(sb);
		String toast = ViewSteps.toast();
		if (toast != null) sb.append("[toast] ").append(toast).append("\n");
		String s = sb.toString();
		// The report is still stored and the screen still checked even when nothing is printed.
		if (!s.equals(m_strLastReport)) System.out.print(s);
		m_strLastReport = s;
		// Not forced: a PNG is written only if the pixels differ from the last saved screen.
		save(front().getClass().getSimpleName(), false);
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views and everything under them are left out.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Views without an id (NO_ID is -1) are printed with an empty name.
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			sb.append("  ").append(id).append(": ").append(((TextView) v).getText()).append(v.isEnabled() ? "" : " (disabled)").append("\n");
		}
		if (v instanceof WebView) sb.append("  webview: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the activity and the dialog in front into a PNG, when it changed (or always when asked). */
	private void save(String name, boolean always) throws Exception {
		View root = front().getWindow().getDecorView();
		// Nothing is saved before the window has been laid out.
		if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Black underneath, so transparent areas come out black.
		canvas.drawColor(Color.BLACK);
		root.jumpDrawablesToCurrentState();	// state animations (a check box's tick) don't run in this host
		root.draw(canvas);
		m_Browser.draw(canvas, root);
		Dialog d = frontDialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			dv.jumpDrawablesToCurrentState();
			// Dims the activity with half-transparent black before the dialog is drawn.
			canvas.drawColor(0x80000000);
			canvas.save();
			// Centres the dialog; for example, a 1080x1920 screen and an 800x600 dialog give a
			// translation of (140, 660).
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			m_Browser.draw(canvas, dv);
			canvas.restore();
			name += "-" + d.getClass().getSimpleName();
		}
		ViewSteps.drawToast(canvas, root.getWidth(), root.getHeight());
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		// An equal hash is taken to mean an unchanged screen.
		int hash = Arrays.hashCode(px);
		// A forced shot is saved anyway and still updates the hash.
		if (!always && hash == m_nLastHash) return;
		m_nLastHash = hash;
		// For example, the 7th file, with an AlertDialog on VideoOfficeIntro, is
		// "007-VideoOfficeIntro-AlertDialog.png".
		File f = new File(m_ShotDir, String.format("%03d-%s.png", ++m_nShot, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}

/*
 * Robolectric tests of easy login and channel login against the HTTP side of a StandIn server.
 * start() launches VideoOfficeIntro and follows each activity it starts, and keeps their
 * controllers in m_Started so that closeMain can destroy the main screens after the test.
 * addService fills in the easy-login input dialog and waits for its answer. signIn acts as the
 * browser: it posts the sign-in form straight to the server and returns the redirect target. The
 * tests pass that target to the WebView client's shouldOverrideUrlLoading to see whether the app
 * takes up the meeting, and they check the stored services and channels through their TinyDB keys.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.shows;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.EasyLogin.EasyLoginActivity;
import com.selvevo.videooffice.standard.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Easy-login services (add, delete, sign in through one, registered from a launch) and channel login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * The controllers of every activity a test builds, in build order. closeMain reads them, and
	 * tests that build an activity themselves add it here too.
	 */
	private final List<ActivityController<? extends Activity>> m_Started = new ArrayList<>();

	/** Starts the app as the launcher does (or a link, with data) and follows the activities it starts; returns the last one. */
	private Activity start(Uri data) throws Exception {
		// The permissions are granted before the first activity is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Global.g_bIsMainRunning = false;	// no main screen of an earlier test in this JVM runs any more
		Activity a = null;
		// Starts from VideoOfficeIntro and builds each activity that the previous one started,
		// until one starts nothing. For example, intro then easy login returns the easy-login
		// activity. Idling 3 seconds after each build lets delayed starts be posted before
		// getNextStartedActivity is asked.
		for (Intent i = new Intent(Intent.ACTION_VIEW, data, RuntimeEnvironment.getApplication(), VideoOfficeIntro.class); i != null; i = shadowOf(a).getNextStartedActivity()) {
			// The activity class is taken from the intent's component name, so whatever screen the
			// app chose is built.
			m_Started.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
			a = m_Started.get(m_Started.size() - 1).get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		return a;
	}

	/** Closes the main screens as the system does, so the app's globals are reset for the next test. */
	@After
	public void closeMain() {
		// Only VideoOfficeMain screens are taken through pause, stop and destroy; the other
		// activities are left as they are.
		for (ActivityController<? extends Activity> c : m_Started) if (c.get() instanceof VideoOfficeMain) c.pause().stop().destroy();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** EasyLoginInputDialog: Add, the address, Register; waits for the answer (the dialog closes, or an error shows). */
	private static void addService(Activity easy, String address) throws InterruptedException {
		easy.findViewById(R.id.btn_add_layout).performClick();
		Dialog input = dialog();
		((TextView) input.findViewById(R.id.edit_input)).setText(address);
		input.findViewById(R.id.btn_input).performClick();
		// The wait ends either when the input dialog is dismissed, on success, or when another
		// dialog such as an error alert has become the latest.
		waitFor("the answer for " + address, () -> !input.isShowing() || dialog() != input);
	}

	/** The browser's part: sends the sign-in form of the stand-in's page and returns where it redirects. */
	private static String signIn(String page, String form) throws Exception {
		// "signin" is resolved against the page, so web + "/login" posts to web + "/signin", and
		// web + "/training/login" posts to web + "/training/signin".
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), "signin").openConnection();
		// Redirects are not followed, so the 302 itself can be checked and its Location header
		// returned.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes());
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void addServices() throws Exception {
		try (StandIn server = new StandIn()) {
			String web = "http://127.0.0.1:" + server.httpPort;
			Activity easy = start(null);
			TinyDB db = new TinyDB(easy);
			addService(easy, web + "/training");
			addService(easy, web);
			addService(easy, web);	// the same service again is updated, not added
			assertTrue(shows(easy.getWindow().getDecorView(), "Stand-in training") && shows(easy.getWindow().getDecorView(), "Stand-in meeting"));
			// An address with no service behind it ends in an AlertDialog, and the service count
			// stays as it was.
			addService(easy, web + "/nothing");
			assertTrue(dialog() instanceof AlertDialog);
			assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("No service at /nothing/"));
			// Three successful adds and one failure leave two services, because the repeated
			// address was updated.
			assertEquals(2, db.getInt("EasyLoginInfoNum"));
			// The training service, added first, is read back under suffix 002, with "/login"
			// appended to the address that was entered.
			assertEquals(web + "/training/login", db.getString("EasyLogin_ServiceDomain_002"));
			assertEquals("#2E7D32", db.getString("EasyLogin_BackColor_002"));
		}
	}

	@Test
	public void deleteService() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity easy = start(null);
			addService(easy, "http://127.0.0.1:" + server.httpPort);
			// Tapping this switches the list into a mode with a delete button; the 100 ms idle
			// lets that mode show before the assertion.
			easy.findViewById(R.id.text_function).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(easy.findViewById(R.id.btn_delete).isShown());
			easy.findViewById(R.id.btn_delete).performClick();
			((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(!shows(easy.getWindow().getDecorView(), "Stand-in meeting"));
			assertEquals(0, new TinyDB(easy).getInt("EasyLoginInfoNum"));
		}
	}

	@Test
	public void signInThroughService() throws Exception {
		try (StandIn server = new StandIn()) {
			String web = "http://127.0.0.1:" + server.httpPort;
			Activity easy = start(null);
			addService(easy, web);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			((ViewGroup) easy.findViewById(R.id.list_channel)).getChildAt(0).performClick();
			WebView view = dialog().findViewById(R.id.webview);
			assertEquals(web + "/login", shadowOf(view).getLastLoadedUrl());
			view.loadUrl("http://localhost:" + server.httpPort + "/login");	// a page on another host hands over no meeting
			assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signIn(web + "/login", "id=alice&room=room1")));
			view.loadUrl(web + "/login");
			// From the service's own page the redirect is taken up: the override returns true and
			// the app starts VideoOfficeMain.
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signIn(web + "/login", "id=alice&room=room1")));
			// The main screen the redirect started is built by hand and recorded, so closeMain
			// destroys it after the test.
			m_Started.add(Robolectric.buildActivity(VideoOfficeMain.class, shadowOf(easy).getNextStartedActivity()).setup());
			Activity main = m_Started.get(m_Started.size() - 1).get();
			waitFor("alice in room1", () -> shows(main.getWindow().getDecorView(), "alice"));
		}
	}

	@Test
	public void launchRegistersService() throws Exception {
		try (StandIn server = new StandIn()) {
			// Launching with a meeting URI saves that meeting's service while the launch goes on,
			// so the count is polled.
			TinyDB db = new TinyDB(start(Uri.parse(server.uri("alice", "room1"))));
			waitFor("the service of the launch saved", () -> db.getInt("EasyLoginInfoNum") == 1);
			// A new easy-login screen, built on its own, must show the button of the saved
			// service.
			Activity easy = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
			waitFor("its button", () -> shows(easy.getWindow().getDecorView(), "Stand-in meeting"));
		}
	}

	@Test
	public void channelLogin() throws Exception {
		// These switches are static and stay set for later tests in the JVM, so the finally block
		// puts both back.
		StartupParam.m_bUseEasyLoginMode = false;
		StartupParam.m_bUseChannelLoginMode = true;
		try (StandIn server = new StandIn()) {
			String web = "http://127.0.0.1:" + server.httpPort;
			Activity main = start(null);
			Dialog channels = dialog();
			// A plain click on register asks only for a channel URL.
			channels.findViewById(R.id.btn_register).performClick();
			((TextView) dialog().findViewById(R.id.edit_channel_url)).setText(web + "/channel");
			dialog().findViewById(R.id.btn_ok).performClick();
			waitFor("the registered channel", () -> shows(channels.getWindow().getDecorView(), "Stand-in meeting"));
			// A long click on register opens a form with both a name and a URL, for a site of
			// one's own.
			channels.findViewById(R.id.btn_register).performLongClick();
			((TextView) dialog().findViewById(R.id.edit_channel_name)).setText("Training");
			((TextView) dialog().findViewById(R.id.edit_channel_url)).setText(web + "/training/login");
			dialog().findViewById(R.id.btn_ok).performClick();
			waitFor("the site", () -> shows(channels.getWindow().getDecorView(), "Training"));
			// The own site is stored under suffix 004, and its tile is the fourth in the grid, at
			// index 3.
			assertEquals(web + "/training/login", new TinyDB(main).getString("Channel_URL_004"));

			((ViewGroup) channels.findViewById(R.id.channel_grid)).getChildAt(3).performClick();
			WebView view = dialog().findViewById(R.id.webview);
			assertEquals(web + "/training/login", shadowOf(view).getLastLoadedUrl());
			view.loadUrl("http://localhost:" + server.httpPort + "/training/login");	// a page on another host hands over no meeting
			assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signIn(web + "/training/login", "id=bob&room=room2")));
			view.loadUrl(web + "/training/login");
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signIn(web + "/training/login", "id=bob&room=room2")));
			// No new activity is built here; the screen that start() returned is expected to show
			// bob once he is in room2.
			waitFor("bob in room2", () -> shows(main.getWindow().getDecorView(), "bob"));
		} finally {
			StartupParam.m_bUseEasyLoginMode = true;
			StartupParam.m_bUseChannelLoginMode = false;
		}
	}
}

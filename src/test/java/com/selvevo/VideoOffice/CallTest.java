/*
 * Drives the phone dialer, the SIP device list and the invite page of a joined meeting against a
 * StandIn server. The app is started through InMeetingTest's join and ended after each test. Each
 * test opens a settings menu item, acts on the screen it brings up, and then checks both the app's
 * screen and the server's log lines.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.InMeetingTest.front;
import static com.selvevo.VideoOffice.InMeetingTest.settings;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static com.selvevo.VideoOffice.SettingsTest.click;
import static com.selvevo.VideoOffice.SettingsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videooffice.standard.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Phone and SIP calls, which the stand-in answers with their failures, and the invite page. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	final InMeetingTest m_App = new InMeetingTest();

	@After
	public void end() {
		m_App.end();
	}

	/**
	 * Reads the whole response body of a plain URL as UTF-8. The tests use it to see the pages
	 * that the app's WebView loads from the server's HTTP port.
	 */
	static String fetch(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void phoneCallDialsWithSoundsAndShowsTheFailure() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = m_App.join(server.uri("alice", "room1", "UseIPPBXCall=true"), "alice");
			settings(main, 5);
			click(R.id.one);
			click(R.id.two);
			assertEquals("12", SettingsTest.<TextView>view(R.id.call_number_edit).getText().toString());
			click(R.id.dial);
			// The sound pool is private to the dialog, so it is read by reflection to ask
			// Robolectric's shadow which raw sounds were played.
			SoundPool pool = ReflectionHelpers.getField(Global.g_pPhoneCallDialog, "m_DTMFSoundPool");
			// The connect sound is waited for rather than asserted, because it plays only after
			// the number check; by then the key tone of the second digit has already played.
			waitFor("the dial sound after the number check", () -> shadowOf(pool).wasResourcePlayed(R.raw.call_connect));
			assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.two));
			waitFor("the failure", () -> front(Utility.getString(R.string.MLMSG_683)));
			// A CREQCALL line must be in the server log, so the failure shown comes after the
			// request reached the server.
			assertTrue(server.log.stream().anyMatch(l -> l.endsWith(" CREQCALL")));
			assertFalse(Global.g_pPhoneCallDialog.IsOpen());
		}
	}

	@Test
	public void sipCallToADeviceOfTheList() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = m_App.join(server.uri("alice", "room1"), "alice");
			settings(main, 6);
			WebView wv = view(R.id.webview);
			String url = shadowOf(wv).getLastLoadedUrl();
			assertTrue(url, url.startsWith("http://127.0.0.1:" + server.httpPort + "/sip?"));
			// The device list page is fetched over HTTP, and its first address_info link is taken.
			Matcher m = Pattern.compile("href=\"(address_info:[^\"]+)\"").matcher(fetch(url));
			assertTrue(m.find());
			// Handing the link to the app's WebViewClient acts as a tap on it, which must lead to
			// the SIP connect and then the failure.
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1));
			waitFor("the failure", () -> front(Utility.getString(R.string.MLMSG_743)));
			assertTrue(server.log.stream().anyMatch(l -> l.endsWith(" CSIP_CONNECT")));
		}
	}

	@Test
	public void inviteOpensThePageOfThisMeeting() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = m_App.join(server.uri("alice", "room1"), "alice");
			settings(main, 11);
			String url = shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
			// The invite URL must carry this meeting's room id followed by '&', so that a longer
			// id with the same prefix cannot pass.
			assertTrue(url, url.startsWith("http://127.0.0.1:" + server.httpPort + "/invite?") && url.contains("roomid=" + Global.g_pStartupParam.roomID + "&"));
			assertTrue(fetch(url).contains("Meeting: room1 (invited by alice)"));
		}
	}
}

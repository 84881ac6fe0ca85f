/*
 * Runs a meeting against a StandIn server: after alice joins room1 and the web-share host setting
 * is turned on, the server is given a webshare command for its own invite page, and the test waits
 * until the meeting's web view has loaded exactly that URL, then leaves.
 */
package com.selvevo.VideoOffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.selvevo.VideoOffice.host.Host;
import com.selvevo.videooffice.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Web share: the server's SIA and SWS switch the meeting to the web view, which loads the shared URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebShareTest {
	@Test
	public void webShareLoadsTheUrl() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = MeetingTest.joinMeeting(server, "alice", "room1");
			Host.set("Global.g_bSupportWebShare", "true");
			server.input("webshare room1 http://127.0.0.1:" + server.httpPort + "/invite");
			MeetingTest.waitFor("the shared page", () -> {
				WebView w = main.findViewById(R.id.webview);
				// Robolectric's WebView shadow records the URL of the last load call; while the
				// view is not yet in the layout, the check yields false rather than throwing.
				return w != null && ("http://127.0.0.1:" + server.httpPort + "/invite").equals(shadowOf(w).getLastLoadedUrl());
			});
			MediaShareTest.leave(main, server);
		}
	}

}

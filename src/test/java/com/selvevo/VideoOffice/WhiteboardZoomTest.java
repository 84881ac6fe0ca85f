/*
 * Has a peer share a 600×400 picture as a one-page document and make it current. The test then
 * zooms this side's board by pinching and pans it with the drag tool, checking that the scale
 * stays between WBGlobal's limits and that no stroke frames reached the peer. Last, the peer turns
 * the page a quarter turn, and the picture's width and height must swap.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.joinMeeting;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.VideoOffice.host.Hand;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Zoom and pan by pinch and drag within the limits; rotation from the other side. */
public class WhiteboardZoomTest extends WhiteboardTest {
	@Test
	public void pinchAndDragZoomAndPanWithinLimitsAndTheOtherSideRotates() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			View v = board(main);
			bob.doc = 7001;
			bob.page = 7002;
			bob.send("MDDIB", "1", bob.h, "7001", Peer.b64("photo.jpg"), "1", "2", bob.h, "", "", "", "1");
			bob.send("MDPI", "1", bob.h, "7001", "7002", Peer.b64("photo.jpg"), "100", "2", bob.h, "1", "1", "0", "0");
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			try (java.io.FileInputStream f = new java.io.FileInputStream(jpeg(600, 400))) { f.transferTo(jpg); }
			// A type-1 frame carries the page's picture; the server stores it for the page named
			// in the header (7002) without relaying it.
			bob.send(1, jpg.toByteArray());
			bob.send("MDRCCDP", "1", bob.h, "7001", "7002", "100");
			waitFor("bob's picture", () -> WBGlobal.g_bJpegOk && WBGlobal.g_nJpegWidth == 600);

			float fit = WBGlobal.g_DrawView.GetScale(), cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
			Hand.pinch(v, cx + " " + cy + " 200 400");
			assertTrue(WBGlobal.g_DrawView.GetScale() > fit * 1.5);
			Hand.pinch(v, cx + " " + cy + " 200 5000");
			assertEquals(WBGlobal.g_fMaxZoomRatio, WBGlobal.g_DrawView.GetScale(), 0.001);
			main.findViewById(R.id.btn_whiteboard_drag).performClick();
			float left = WBGlobal.g_DrawView.GetDisplayRect().left;
			Hand.stroke(v, (cx + 40) + " " + cy + " " + (cx - 40) + " " + cy);
			// Dragging 80 pixels to the left moves the display rectangle's left edge by about as
			// much, within 10.
			assertEquals(left - 80, WBGlobal.g_DrawView.GetDisplayRect().left, 10);
			Hand.pinch(v, cx + " " + cy + " 5000 200");
			// Zooming out stops at whichever is smaller, the minimum ratio or the fit scale.
			assertEquals(Math.min(WBGlobal.g_fMinZoomRatio, fit), WBGlobal.g_DrawView.GetScale(), 0.001);
			assertTrue(bob.quiet(500, "WMT", "WLT"));	// no stray dot from the pinches

			bob.send("MDPRT", "1", bob.h, "7001", "7002", "90");
			waitFor("turned", () -> WBGlobal.g_nJpegWidth == 400 && WBGlobal.g_nJpegHeight == 600);
		}
	}
}

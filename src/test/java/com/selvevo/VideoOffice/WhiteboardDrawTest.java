/*
 * Drives each drawing tool by touch and checks that the frames a peer reads from its whiteboard
 * socket carry the page coordinates that were touched. The peer then draws a line, and the test
 * waits for it to appear on this side's board at the same page point.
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

import org.junit.Test;

/** Strokes by touch go out and the other side's come in at the same place. */
public class WhiteboardDrawTest extends WhiteboardTest {
	@Test
	public void drawnStrokesGoOutAndComeInAtTheSamePlace() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			View v = board(main);

			Hand.stroke(v, at(100, 300, 300, 300));
			String[] wmt = bob.next("WMT");
			assertEquals("100 300", wmt[6] + " " + wmt[7]);
			// Reads WLT frames until one whose end x (field 8) is 300, the stroke's last point.
			for (String[] f = bob.next("WLT"); !f[8].equals("300"); ) f = bob.next("WLT");
			assertTrue(dark(seen(200, 300)));
			main.findViewById(R.id.btn_whiteboard_check).performClick();
			Hand.stroke(v, at(400, 400, 400, 400));
			assertEquals("400", bob.next("WCHK")[4]);
			main.findViewById(R.id.btn_whiteboard_eraser).performClick();
			Hand.stroke(v, at(200, 280, 200, 320));
			assertEquals("200", bob.next("WET")[5]);
			main.findViewById(R.id.btn_whiteboard_hand).performClick();
			Hand.stroke(v, at(500, 100, 520, 100));
			assertEquals("500", bob.next("WHP")[4]);

			bob.page = WBGlobal.g_nCurrPageID;
			// The header carries the page this side now shows. Fields 6 and 7 are the start point
			// and, in WLT, fields 8 and 9 the end, so 650 is the line's midpoint.
			bob.send("WMT", "1", bob.h, "", "0", "3", "600", "500", "True", "1");
			bob.send("WLT", "1", bob.h, "", "0", "3", "600", "500", "700", "500", "1");
			waitFor("bob's line on alice's board", () -> dark(seen(650, 500)));
		}
	}
}

/*
 * Walks pages and documents through their life with a peer on raw sockets. The peer first asks for
 * all pages and draws a line on the first, and this side's board must fetch that drawing when it
 * opens. This side then adds a slide, goes back, and picks a page of a document the peer
 * announces; the peer sees each change as MDRCCDP. Last, this side deletes the document and the
 * added slide from the list, and the peer must see MDDDI and MDDPI for them.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.joinMeeting;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videooffice.standard.R;

import org.junit.Test;

/** Pages: fetched with their drawings, new slide, previous, picking and deleting a slide or a document. */
public class WhiteboardPagesTest extends WhiteboardTest {
	@Test
	public void pagesComeWithTheirDrawingsAndChangeDeleteOnBothSides() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			// On MDRADPI the server makes the room's first document and page if none exist, then
			// answers with every page; the peer's later frames carry those ids.
			bob.send("MDRADPI", "1", bob.h, "", "");
			String[] mdpi = bob.next("MDPI");
			bob.doc = Long.parseLong(mdpi[3]);
			bob.page = Long.parseLong(mdpi[4]);
			bob.send("WMT", "1", bob.h, "", "0", "3", "100", "100", "True", "1");
			bob.send("WLT", "1", bob.h, "", "0", "3", "100", "100", "300", "100", "1");
			board(main);
			waitFor("bob's earlier line (MDWRDB…MDWRDE)", () -> dark(seen(200, 100)));

			main.findViewById(R.id.btn_show_list).performClick();
			dialog().findViewById(R.id.new_slide).performClick();
			long slide2 = Long.parseLong(bob.next("MDPI")[4]);
			assertEquals("" + slide2, bob.next("MDRCCDP")[4]);
			waitFor("slide 2 on alice's board", () -> WBGlobal.g_nCurrPageID == slide2 && !dark(seen(200, 100)));
			waitFor("not busy", () -> !Global.g_pSocketWBThread.IsBusy());
			main.findViewById(R.id.btn_prev).performClick();
			assertEquals("" + bob.page, bob.next("MDRCCDP")[4]);
			waitFor("slide 1 with its line", () -> WBGlobal.g_nCurrPageID == bob.page && dark(seen(200, 100)));

			bob.doc = 5001;
			bob.page = 5002;
			// MDDIB opens the document, MDPI gives its page 5002, and MDDIE closes it. The server
			// records the first two and passes all three on to this side.
			bob.send("MDDIB", "1", bob.h, "5001", Peer.b64("report.ppt"), "1", "2", bob.h, "", "", "", "1");
			bob.send("MDPI", "1", bob.h, "5001", "5002", Peer.b64("~page# 1"), "100", "2", bob.h, "1", "1", "0", "0");
			bob.send("MDDIE", "1", bob.h, "5001", Peer.b64("report.ppt"), "0", "1");
			waitFor("bob's document", () -> Global.g_pSocketWBThread.GetPageInfo(5002) != null);
			main.findViewById(R.id.btn_show_list).performClick();
			ListView list = dialog().findViewById(R.id.document_list);
			assertEquals(5, list.getCount());	// whiteboard, 2 slides, report.ppt and its page
			// Clicking position 4, the document's page, must make the peer see that page made
			// current.
			list.performItemClick(null, 4, 4);
			assertEquals("5002", bob.next("MDRCCDP")[4]);
			waitFor("the document's page", () -> WBGlobal.g_nCurrPageID == 5002);

			main.findViewById(R.id.btn_show_list).performClick();
			ListView list2 = dialog().findViewById(R.id.document_list);
			// Position 3 is the report.ppt row, so its delete removes the whole document; after
			// that, position 2 is the added slide.
			list2.getAdapter().getView(3, null, list2).findViewById(R.id.btn_delete).performClick();
			((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idles the main looper so that work posted by the confirmation runs before the peer
			// waits for the frame.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("5001", bob.next("MDDDI")[3]);
			main.findViewById(R.id.btn_show_list).performClick();
			ListView list3 = dialog().findViewById(R.id.document_list);
			list3.getAdapter().getView(2, null, list3).findViewById(R.id.btn_delete).performClick();
			((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("" + slide2, bob.next("MDDPI")[4]);
		}
	}
}

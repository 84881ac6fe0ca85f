/*
 * Inserts a picture through the slide list and answers the gallery pick with a blue 400×300 JPEG.
 * The peer must see the page announced (MDPI with 2 in field 7), its upload confirmed and the page
 * made current, while this side's board shows blue. The peer then asks for the page's data and
 * must get an image frame for the same page id.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.joinMeeting;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videooffice.standard.R;

import org.junit.Test;

/** Insert an image: picked in the gallery, uploaded as a page, shown and served to others. */
public class WhiteboardImageTest extends WhiteboardTest {
	@Test
	public void anInsertedImageIsUploadedShownAndServedToOthers() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			board(main);
			main.findViewById(R.id.btn_show_list).performClick();
			dialog().findViewById(R.id.insert_slide).performClick();
			Intent picker = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, picker.getAction());
			shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(400, 300))));

			String[] mdpi = bob.next("MDPI");
			assertEquals("2", mdpi[7]);
			bob.next("MPUOK");
			assertEquals(mdpi[4], bob.next("MDRCCDP")[4]);
			waitFor("the image on alice's board", () -> WBGlobal.g_bJpegOk && WBGlobal.g_nJpegWidth == 400 && Color.blue(seen(200, 150)) > 200);
			bob.page = Long.parseLong(mdpi[4]);
			bob.send("MDRPD", "1", bob.h, mdpi[3], mdpi[4]);
			String[] img = bob.next("IMAGE");
			assertEquals(mdpi[4], img[2]);
			// Field 1 of an image frame is its body length, so the served picture must be more
			// than 166 bytes.
			assertTrue(Integer.parseInt(img[1]) > 166);
		}
	}
}

/*
 * Follows each layout change around the server round trip. Alice's button must send SWS, bob's CWS
 * must set alice's mode, and the full-screen button and BACK must send SAFS and SRFS. Dragging one
 * M4 tile onto another must send SVA2 and swap the tiles' names. Every step waits on Global state
 * or on bob's received commands.
 */
package com.selvevo.VideoOffice;

import android.view.ViewGroup;
import android.widget.TextView;

import com.selvevo.videooffice.standard.R;

import org.robolectric.shadows.ShadowDialog;

import com.selvevo.VideoOffice.host.Devices;
import org.junit.Test;


/** The mode buttons (CWS/SWS), the captain's full screen (CAFS/SAFS, CRFS/SRFS), dragging a tile (CVA2/SVA2). */
public class MediaLayoutTest extends MediaTest {
	boolean tile(int id) {
		ViewGroup g = (ViewGroup) view(id);
		// A tile counts only once its first child has been laid out with a width, not merely
		// added.
		return g != null && g.getChildCount() > 0 && g.getChildAt(0).getWidth() > 0;
	}

	@Test
	public void layoutsFullScreenAndTileMovesGoThroughTheServer() throws Exception {
		// bob's handle, as text, is the one his media sockets registered with.
		String room = Global.g_pStartupParam.roomNumber, bob = "" + m_Video.h;
		view(R.id.btn_video_m2).performClick();
		until("SWS M2 at bob", () -> bobGot("SWS", "M2"));
		bobSends("CWS", room, bob, "VIDEOMIN", "M1");
		until("alice in M1", () -> "M1".equals(Global.g_strVideoMode) && view(R.id.btn_resize) != null);
		view(R.id.btn_resize).performClick();
		until("SAFS at bob", () -> bobGot("SAFS", room));
		// BACK on the full-screen dialog leaves full screen, which must send SRFS.
		Devices.key(ShadowDialog.getLatestDialog(), "BACK");
		until("SRFS at bob", () -> bobGot("SRFS", room));
		bobSends("CWS", room, bob, "DOCMIN", "S4");
		until("the board with four small videos", () -> "S4".equals(Global.g_strVideoModeM) && "M1".equals(Global.g_strVideoMode));
		bobSends("CWS", room, bob, "VIDEOMIN", "M4");
		until("alice and bob in M4", () -> "M4".equals(Global.g_strVideoMode) && tile(R.id.channel_main0) && tile(R.id.channel_main1));
		String first = ((TextView) view(R.id.channel_name0)).getText().toString();
		Devices.drag(view(R.id.channel_main0), view(R.id.channel_main1));
		// The expected SVA2 carries the room, alice's own handle and 2.
		until("SVA2 at bob", () -> m_Cmds.contains("SVA2\b" + room + "\b" + Global.g_nMySocketH + "\b2"));
		until("the tiles swapped", () -> first.equals(((TextView) view(R.id.channel_name1)).getText().toString()));
	}
}

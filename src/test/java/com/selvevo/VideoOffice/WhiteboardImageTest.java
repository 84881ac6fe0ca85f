package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.joinMeeting;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.VideoOffice.host.Hand;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
			assertTrue(Integer.parseInt(img[1]) > 166);
		}
	}
}

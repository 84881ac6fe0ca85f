/*
 * Feeds FCM messages straight into FcmMessagingService and checks what follows. A message with no
 * data gives nothing. A title and message give a notification and a notice activity that closes. A
 * message whose param is a meeting URI gives a notification on the default channel, and its dialog
 * starts the app with that URI, which then joins the meeting.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.selvevo.videooffice.standard.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A push invitation while the app is not running: notification and dialog, whose join button joins the meeting; a push without a meeting only tells. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** Starts the activity and those it starts in turn (n in all), as the system does; the last one's controller. */
	static ActivityController<? extends Activity> start(Intent intent, int n) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<? extends Activity> c = null;
		for (int i = 0; i < n; i++) {
			// After the first activity, each intent is the one the previous activity started.
			// getNextStartedActivity consumes it, so the caller must not have taken it already.
			if (i > 0) intent = shadowOf(c.get()).getNextStartedActivity();
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			// Three seconds of looper time let the activity finish starting before the next intent
			// is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		return c;
	}

	@Test
	public void invitationJoinsTheMeeting() throws Exception {
		try (StandIn server = new StandIn()) {
			Context app = RuntimeEnvironment.getApplication();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
			fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").build());
			assertTrue("no data, no notification", shadowOf(nm).getAllNotifications().isEmpty());
			// This uses peek rather than get, so the check itself consumes nothing.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

			fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(Map.of("title", "Notice", "msg", "Hello")).build());
			assertEquals("no param, still notified", "Notice", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			// The notice is the activity the service started for the message, and its dialog's
			// negative button finishes it.
			Activity notice = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1).get();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("OK without a param closes the notice", notice.isFinishing());

			String uri = server.uri("alice", "room1");
			fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(Map.of("title", "Invitation", "msg", "Join room1", "param", uri)).build());
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
			assertEquals("Invitation", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

			start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			// On the invitation, the negative button starts an activity whose data is the meeting
			// URI.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The intent is peeked so the same one is still there for start to take and follow
			// through the three start-up activities.
			Intent intro = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			assertEquals(uri, intro.getDataString());
			Activity main = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3).get();
			MeetingTest.waitFor("alice in the meeting", () -> MeetingTest.shows(main.getWindow().getDecorView(), "alice"));
		}
	}
}

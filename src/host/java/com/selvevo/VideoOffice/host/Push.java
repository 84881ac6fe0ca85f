/*
 * Acts as the host side of push delivery and of system activity starts in a Robolectric run. step
 * first parses the trailing KEY=VALUE text into a map. For "system" it starts the named activity
 * in a new task with those extras. For "push" it sets the shadow ActivityManager's running tasks
 * from base, hands a RemoteMessage to a newly created FcmMessagingService, then prints each
 * notification the shadow NotificationManager holds and renders it into a numbered PNG under
 * shotDir.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.selvevo.VideoOffice.FcmMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push service's and the system's part: "push [KEY=VALUE ...]" hands a data message with those keys to
 * the app's FcmMessagingService as the push service does (no keys: a message without a data payload; the
 * app's task is listed as running while it has an activity), then
 * prints each notification posted and draws it as the notification shade shows it; "system CLASS
 * [KEY=VALUE ...]" starts the app's activity CLASS with those string extras, as the system does. A value
 * runs up to the next " KEY=".
 */
final class Push {
	/**
	 * Shared by all step calls, so each PNG takes the next number, starting at notification-1.png.
	 */
	private static int s_nShot = 0;

	private Push() { }

	/** base: the activity at the bottom of the app's task, null when the app is not running. */
	static void step(String[] a, File shotDir, Activity base) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// For push the key text is a[1] joined to a[2] when present; for system it is a[2] alone,
		// since a[1] names the class. E.g. {"push","from=A","text=hi there"} gives "from=A text=hi
		// there".
		String rest = a[0].equals("push") ? (a.length > 1 ? a[1] + (a.length > 2 ? " " + a[2] : "") : "") : (a.length > 2 ? a[2] : "");
		Map<String, String> keys = new HashMap<>();
		// The split breaks only at white space followed by WORD=, so values keep their spaces:
		// "text=hi there id=3" yields text→"hi there" and id→"3". Pieces without '=' (also the
		// single "" of an empty rest) are dropped, and a repeated key keeps its last value.
		for (String kv : rest.trim().split("\\s+(?=\\w+=)")) if (kv.contains("=")) keys.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		if (a[0].equals("system")) {
			// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
			// context, not from an activity.
			Intent intent = new Intent().setClassName(app, "com.selvevo.VideoOffice." + a[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			keys.forEach(intent::putExtra);
			app.startActivity(intent);
			return;
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		if (base != null) task.baseActivity = base.getComponentName();
		// An empty list is what ActivityManager reports when the app is not running; otherwise one
		// task with base's component at its bottom.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(base != null ? List.of(task) : List.of());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("host@fcm.googleapis.com").setData(keys).build());
		// Every notification the shadow manager holds is listed, not only the ones this message
		// posted.
		if (shadowOf(nm).getAllNotifications().isEmpty()) System.out.println("[notification] none");
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("[notification] " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			// recoverBuilder and createContentView give the collapsed layout the shade shows;
			// setShowWhen(false) keeps the post time out of the image.
			View v = Notification.Builder.recoverBuilder(app, n).setShowWhen(false).createContentView().apply(app, new FrameLayout(app));
			int w = app.getResources().getDisplayMetrics().widthPixels;
			// Exact width of the screen and a quarter of it as height, matching the bitmap below;
			// e.g. 1080 pixels wide gives 1080x270.
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(w / 4, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			Bitmap bmp = Bitmap.createBitmap(w, w / 4, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			// White is filled first so pixels the view leaves transparent come out white in the
			// PNG.
			c.drawColor(Color.WHITE);
			v.draw(c);
			File f = new File(shotDir, String.format("notification-%d.png", ++s_nShot));
			try (FileOutputStream out = new FileOutputStream(f)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + f);
		}
	}
}

/*
 * Checks the start-up chain under Robolectric. With camera, audio and storage permissions already
 * granted, the intro activity must start PermissionCheckActivity. That activity, built from the
 * very intent it was given, must then start EasyLoginActivity.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvevo.VideoOffice.EasyLogin.EasyLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: VideoOfficeIntro leads through PermissionCheckActivity to EasyLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static Intent next(Activity from) {
		// Runs the main looper's tasks due within the next five simulated seconds, so starts
		// posted with a delay happen before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void introReachesEasyLogin() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity intro = Robolectric.buildActivity(VideoOfficeIntro.class).setup().get();
		Intent toCheck = next(intro);
		assertEquals(PermissionCheckActivity.class.getName(), toCheck.getComponent().getClassName());
		Activity check = Robolectric.buildActivity(PermissionCheckActivity.class, toCheck).setup().get();
		assertEquals(EasyLoginActivity.class.getName(), next(check).getComponent().getClassName());
	}
}

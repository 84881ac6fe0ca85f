/*
 * Robolectric tests that join alice to room1 on a StandIn server through InMeetingTest, then drive
 * the settings menu, the settings dialog, the network status window and the debug dialog. The
 * helpers view and click always search the dialog shown last, so each lookup must come after the
 * step that opened that dialog. click also idles the main looper, so work the click posts has run
 * before the next assertion. end() closes the joined activities through InMeetingTest and resets
 * the default locale for later tests in the same JVM.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.InMeetingTest.settings;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.host.Handset;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu, the settings dialog, the network status window and the debug dialog behind its password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Does the joining and the teardown for every test here, so a test never builds its activities
	 * itself.
	 */
	final InMeetingTest m_App = new InMeetingTest();

	/** alice in room1, from the launch URI with the extra launch parameters; her activities end after the test. */
	VideoOfficeMain join(StandIn server, String... extra) throws Exception {
		return m_App.join(server.uri("alice", "room1", extra), "alice");
	}

	@After
	public void end() {
		m_App.end();
		Locale.setDefault(Locale.ENGLISH);	// as the device was before the debug dialog's language choice
	}

	/** The ids of the settings menu's items, opened from its button (and closed again). */
	static List<Long> menuIds(VideoOfficeMain main) {
		// The first click opens the menu so its ListView and adapter exist. The second click
		// closes it again, so a later settings() call starts from a closed menu.
		main.m_SettingsButton.performClick();
		ListView l = main.findViewById(R.id.list_slidermenu);
		List<Long> ids = new ArrayList<>();
		// Item ids are collected rather than positions: entries the launch flags hide are absent,
		// which shifts positions but leaves the ids of the other entries unchanged.
		for (int i = 0; i < l.getAdapter().getCount(); i++) ids.add(l.getAdapter().getItemId(i));
		main.m_SettingsButton.performClick();
		return ids;
	}

	static <T extends View> T view(int id) {
		// findViewById gives null when the latest dialog has no view with this id, so the caller
		// must open the right dialog first.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	static void click(int id) {
		view(id).performClick();
		// Runs what the click posted to the main thread, so its effect is visible to the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuShowsWhatTheFlagsAllowAndOpensByItem() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server);
			List<Long> ids = menuIds(main);
			assertTrue(ids.contains(6L));	// SIP call: UseSIPCall given
			assertFalse(ids.contains(5L));	// phone call: UseIPPBXCall not given
			// Choosing an item closes the menu, as the assertion on IsOpen below checks.
			settings(main, 0);
			assertEquals(Utility.getString(R.string.menu_user_info), ((TextView) view(R.id.popup_title)).getText().toString());
			assertFalse(Global.g_pSettingsMenu.IsOpen());
			settings(main, 4);	// right settings: alice is the captain
			assertTrue(Global.g_pAuthoritySettingDialog.IsOpen());
		}
	}

	@Test
	public void settingsApplySavedAndReadBack() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server);
			settings(main, 1);
			int before = Native.getEncodeVolume();
			// The mic slider applies its value at once, so the new volume reaches Native before OK
			// or Cancel. For example, a volume of 80 becomes 40 here, and Cancel must bring it
			// back to 80.
			this.<SeekBar>view(R.id.seek_mic).setProgress(before / 2);
			assertEquals(before / 2, Native.getEncodeVolume());
			click(R.id.btn_cancel);
			assertEquals(before, Native.getEncodeVolume());

			settings(main, 1);
			click(R.id.button_setting_mic_mute);
			assertTrue(Global.g_bAudioInputMute);
			click(R.id.message_block_true);
			click(R.id.showtoolbaralways_true);
			click(R.id.notification_false);
			click(R.id.btn_ok);
			// OK reports the change to the server, which logs a line ending in " CMP".
			waitFor("CMP at the server", () -> server.log.stream().anyMatch(l -> l.endsWith(" CMP")));
			assertTrue(main.findViewById(R.id.btn_video_m4).isShown());	// the pinned toolbar after ChangeView
			// Both flags are set opposite to what OK saved and then reloaded from the
			// "VideoOffice" preferences, so the assertions prove the values came from storage and
			// not from memory.
			Global.g_bShowToolbarAlways = false;
			Global.g_bShowEntranceAlarm = true;
			Global.g_Preferences = main.getSharedPreferences("VideoOffice", Activity.MODE_PRIVATE);
			Global.InitPreferences();
			assertTrue(Global.g_bShowToolbarAlways);
			assertFalse(Global.g_bShowEntranceAlarm);
		}
	}

	@Test
	public void networkStatusSwitchesUnitsOnTap() throws Exception {
		try (StandIn server = new StandIn()) {
			Handset.install();	// on Wi-Fi, with this JVM's process id
			VideoOfficeMain main = join(server);
			// A long click on the settings button opens the network status window rather than the
			// menu.
			main.findViewById(R.id.btn_settins_menu).performLongClick();
			TextView tx = view(R.id.text_tx), cpu = view(R.id.text_cpu);
			waitFor("the rates in bit/s", () -> tx.getText().toString().endsWith("bps"));
			// The signal text comes from the Wi-Fi state that Handset installed.
			assertEquals("-58 dBm [ 4 ]", ((TextView) view(R.id.text_rssi)).getText().toString());
			waitFor("the CPU load", () -> cpu.getText().toString().matches("\\d+ % \\( \\d+ % \\) "));
			View w = view(R.id.layout_network);
			long t = SystemClock.uptimeMillis();
			// A down and an up event 50 ms apart at the same point make a tap on the window, which
			// switches the rates from bit/s to KB/s.
			w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			waitFor("the rates in KB/s", () -> tx.getText().toString().endsWith("KB/s"));
		}
	}

	@Test
	public void debugDialogOnlyWithThePassword() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server);
			View logo = main.findViewById(R.id.btn_logo);
			logo.performLongClick();
			// The password check is case sensitive: the upper-case form is refused with the
			// MLMSG_19 toast, and the debug dialog stays closed.
			this.<TextView>view(R.id.edit_password).setText("QWE123");
			click(R.id.btn_ok);
			assertEquals(Utility.getString(R.string.MLMSG_19), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
			assertFalse(Global.g_pDebugDialog.IsOpen());
			logo.performLongClick();
			this.<TextView>view(R.id.edit_password).setText("qwe123");
			click(R.id.btn_ok);
			assertTrue(Global.g_pDebugDialog.IsOpen());

			click(R.id.show_video_fps_checkbox);
			assertTrue(Global.g_bShowFPS);
			// The audio socket lines are counted before the reconnect, so the wait can only pass
			// on a new one.
			long audio = server.log.stream().filter(l -> l.endsWith(" AS1")).count();
			// Each further control is reached through a fresh long click on the logo, which makes
			// the debug dialog the latest one that view() searches again.
			logo.performLongClick();
			click(R.id.btn_audio_reconnect);
			waitFor("the audio socket again", () -> server.log.stream().filter(l -> l.endsWith(" AS1")).count() > audio);
			logo.performLongClick();
			click(R.id.locale_ko);
			assertEquals("ko", Global.g_strDispLanguage);
		}
	}
}

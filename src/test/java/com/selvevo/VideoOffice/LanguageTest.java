/*
 * Joins a meeting whose URI carries LangID=1, then checks two things: the settings popup's title
 * comes from the downloaded string table, while getString still returns the app's bundled English
 * text. A second test feeds DataHandler a one-string XML and reads the static m_DataTbl, keyed by
 * resource id.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.InMeetingTest.settings;
import static com.selvevo.VideoOffice.SettingsTest.view;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The strings of the launch's language, downloaded from MobileLanguageURL, in place of the app's own. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	/**
	 * An InMeetingTest instance serves as a helper here; its end() runs after each test so a
	 * joined meeting does not carry over into the next one.
	 */
	final InMeetingTest m_App = new InMeetingTest();

	@After
	public void end() {
		m_App.end();
	}

	@Test
	public void koreanStringsFromTheLanguageUrl() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = m_App.join(server.uri("alice", "room1", "LangID=1"), "alice");
			settings(main, 1);
			assertEquals("설정", ((TextView) view(R.id.popup_title)).getText().toString());
			// The app's own resources stay unchanged; only views filled from the downloaded table
			// show the other language.
			assertEquals("Settings", main.getString(R.string.setting));
		}
	}

	@Test
	public void aStringWithAnEntityIsKeptWhole() throws Exception {
		String xml = "<resources><string name=\"setting\">Sound &amp; video</string></resources>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new DataHandler());
		// A SAX parser may deliver the text around &amp; in several characters callbacks, so
		// getting the whole string back shows DataHandler joins them under one key.
		assertEquals("Sound & video", DataHandler.m_DataTbl.get(R.string.setting));
	}
}

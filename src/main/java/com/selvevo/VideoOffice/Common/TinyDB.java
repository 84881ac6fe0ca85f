/*
 * Reads and writes one private SharedPreferences file named "TinyDB", shared by every instance
 * through the application context. Each put is its own edit committed with apply, which updates
 * reads at once and writes to disk in the background.
 */
package com.selvevo.VideoOffice.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store over the app's SharedPreferences. Absent keys read as 0, false or "".
 */
public class TinyDB
{
	private final SharedPreferences m_Prefs;

	public TinyDB(Context context)
	{
		// The application context keeps a held TinyDB from holding on to an activity.
		m_Prefs = context.getApplicationContext().getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
	}

	public int getInt(String key) { return m_Prefs.getInt(key, 0); }

	public long getLong(String key) { return m_Prefs.getLong(key, 0L); }

	public boolean getBoolean(String key) { return m_Prefs.getBoolean(key, false); }

	public String getString(String key) { return m_Prefs.getString(key, ""); }

	public void putInt(String key, int value) { m_Prefs.edit().putInt(key, value).apply(); }

	public void putLong(String key, long value) { m_Prefs.edit().putLong(key, value).apply(); }

	public void putBoolean(String key, boolean value) { m_Prefs.edit().putBoolean(key, value).apply(); }

	/** A null value removes the key, so it reads back as "". */
	public void putString(String key, String value) { m_Prefs.edit().putString(key, value).apply(); }
}

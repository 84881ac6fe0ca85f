/*
 * Static logger that forwards tagged messages to Android Log at the matching level, but only after
 * startVOALogger sets the enable flag. When startVOALoggerFileLog has also opened VOALog.txt,
 * every formatted message is additionally written to that file. stopVOALogger clears only the
 * enable flag, so file logging stays armed and the stream stays open.
 */
package com.selvevo.VideoOffice.Common;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VOALogger {
	private static boolean m_bEnable = false;
	private static boolean m_bFileLogEnable = false;
	private static FileOutputStream m_FileOutputStream = null;
	private static File m_File = null;

	/**
	 * Builds "[prefix] msg\n", or just "msg\n" for an empty prefix; for example, "Net" and "up"
	 * give "[Net] up\n". The file write happens here, so it is reached only through the enabled
	 * level methods.
	 */
	private static String createMessage(String prefix, String msg) {
		StringBuffer log = new StringBuffer();

		if (prefix.length() > 0) {
			log.append("[");
			log.append(prefix);
			log.append("] ");
		}
		log.append(msg);
		log.append("\n");
		
		if(m_bFileLogEnable)
		{
			try
			{
				if (m_FileOutputStream != null) {
					// Bytes use the platform default charset; write errors are printed and the
					// message is still returned.
					m_FileOutputStream.write(log.toString().getBytes());
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return log.toString();
	}

	public static void debug(String tag, String prefix, String msg) {
		if (m_bEnable) {
			Log.d(tag, createMessage(prefix, msg));
		}
	}

	public static void error(String tag, String prefix, String msg) {
		if (m_bEnable) {
			Log.e(tag, createMessage(prefix, msg));
		}
	}

	public static void info(String tag, String prefix, String msg) {
		if (m_bEnable) {
			Log.i(tag, createMessage(prefix, msg));
		}
	}

	public static void startVOALogger() {
		m_bEnable = true;
	}

	public static void startVOALoggerFileLog() {
		m_File = new File(StorageInfo.GetStoragePath() + "VOALog.txt");
		m_bFileLogEnable = true;
		try {
			// Opens without append, so an existing VOALog.txt is overwritten; if opening fails,
			// the stream stays null and file writes are skipped.
			m_FileOutputStream = new FileOutputStream(m_File);
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void stopVOALogger() {
		m_bEnable = false;
	}

	public static void verbose(String tag, String prefix, String msg) {
		if (m_bEnable) {
			Log.v(tag, createMessage(prefix, msg));
		}
	}

	public static void warning(String tag, String prefix, String msg) {
		if (m_bEnable) {
			Log.w(tag, createMessage(prefix, msg));
		}
	}
}

/*
 * Resolves working paths under one base directory and deletes files there. getBaseDir caches the
 * main activity's external files directory once it is available; the external-storage fallback is
 * returned but not cached, so a later call still picks up the activity's directory. The Get
 * methods append a subdirectory and a separator, creating the directory on request.
 */
package com.selvevo.VideoOffice.Common;

import android.content.Context;
import android.os.Environment;

import com.selvevo.VideoOffice.Global;

import java.io.File;

/**
 * The app's working directories (temp, record, download) under its external files directory,
 * or under VideoOffice/ on external storage when no activity is there to ask. All paths end with
 * a separator.
 */
public class StorageInfo
{
	private static File m_BaseDir = null;

	private static synchronized File getBaseDir()
	{
		if (m_BaseDir != null)
			return m_BaseDir;
		Context context = Global.getMainActivity();
		File dir = (context != null) ? context.getExternalFilesDir(null) : null;
		if (dir == null)
			return new File(Environment.getExternalStorageDirectory(), "VideoOffice");
		m_BaseDir = dir;
		return dir;
	}

	private static String getDirectory(String name, boolean bCreate)
	{
		File dir = (name == null) ? getBaseDir() : new File(getBaseDir(), name);
		// A failed mkdirs is only logged; the path is still returned.
		if (bCreate && !dir.isDirectory() && !dir.mkdirs())
			VOALogger.error("StorageInfo", "getDirectory", "mkdirs failed: " + dir.getAbsolutePath());
		// E.g. base /x/files and "Temp" give "/x/files/Temp/".
		return dir.getAbsolutePath() + File.separator;
	}

	public static String GetStoragePath() { return getDirectory(null, true); }

	public static String GetTempDirectory(boolean bCreate) { return getDirectory("Temp", bCreate); }

	public static String GetRecordDirectory(boolean bCreate) { return getDirectory("Record", bCreate); }

	public static String GetDownloadDirectory(boolean bCreate) { return getDirectory("Download", bCreate); }

	public static boolean DeleteFile(String strPath)
	{
		if (strPath == null)
			return false;
		File file = new File(strPath);
		// False for a missing path or a directory; directories are never deleted here.
		return file.isFile() && file.delete();
	}

	/** Deletes everything inside strDir; the directory itself stays. */
	public static void ClearApplicationData(String strDir)
	{
		if (strDir == null)
			return;
		File[] children = new File(strDir).listFiles();
		if (children == null)
			return;
		for (File child : children)
			deleteTree(child);
	}

	private static void deleteTree(File file)
	{
		// Children go first since File.delete fails on a non-empty directory; failures are logged
		// and the walk goes on.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null)
			for (File child : children)
				deleteTree(child);
		if (!file.delete())
			VOALogger.error("StorageInfo", "ClearApplicationData", "delete failed: " + file.getAbsolutePath());
	}
}

/*
 * Holds the one CPU wake lock shared by the push alert screens, in a static field guarded by the
 * class lock.
 */
package com.selvevo.VideoOffice;

import android.os.PowerManager;

/**
 * Process-wide CPU wake lock of the push alert screens, which release it when they close or when the
 * screen-off timeout has passed.
 */
public final class PushWakeLock
{
	private static PowerManager.WakeLock m_CpuWakeLock = null;

	private PushWakeLock() { }

	/** Releases the lock if it is held; safe to call any number of times, from any thread. */
	public static synchronized void releaseCpuLock()
	{
		if(m_CpuWakeLock == null)
			return;

		try {
			if(m_CpuWakeLock.isHeld())
				m_CpuWakeLock.release();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even after a failed release, so the next call returns at once.
		m_CpuWakeLock = null;
	}
}

// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
// serves any more. Replaces its JobService: a Service that runs a job when started and tells it
// to stop when destroyed.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service
{
	/** Jobs whose onStartJob returned true (still working), by start id. */
	private final Map<Integer, JobParameters> m_RunningJobs = new HashMap<>();

	/** Returns true while the job keeps working after this call, false when it is done. */
	public abstract boolean onStartJob(JobParameters job);

	/** The job is being stopped early; returns true to have it run again later. */
	public abstract boolean onStopJob(JobParameters job);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String strTag = (intent != null) ? intent.getStringExtra("tag") : null;
		JobParameters job = new JobParameters(strTag != null ? strTag : getClass().getName());
		if(onStartJob(job))
			m_RunningJobs.put(startId, job);
		else
			stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		for(JobParameters job : m_RunningJobs.values())
			onStopJob(job);
		m_RunningJobs.clear();
		super.onDestroy();
	}

	/**
	 * Gives null here, unlike the library's JobService, which returns the binder through which its
	 * driver starts and stops jobs.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
// serves any more. Replaces its JobParameters: the description of the job being run.
package com.firebase.jobdispatcher;

public class JobParameters
{
	private final String m_strTag;

	public JobParameters(String strTag)
	{
		m_strTag = strTag;
	}

	/** The job's tag (the start intent's "tag" extra, or the service class name). */
	public String getTag()
	{
		return m_strTag;
	}
}

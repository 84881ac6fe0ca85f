/*
 * Samples Linux CPU counters every 1.5 seconds on a background thread and publishes the whole
 * system's busy percentage and this process's share of all CPU time into static fields. Start
 * launches a thread only when none exists; Stop clears the run flag, waits up to three seconds for
 * the loop to end, and drops the thread so Start can run again. Each pass compares counters with
 * the previous pass, so the figures are deltas over one interval.
 */
package com.selvevo.VideoOffice.Common;

import java.io.BufferedReader;
import java.io.FileReader;

public class CPUMonitor 
{	
	public static float m_cPUTotalP= 0.0f;//CPU Total Usage
	public static float m_cPURestP= 0.0f;//CPU Total Rest Usage
	public static float m_cPUVOA= 0.0f;//CPU VOS Usage
			
	private CpuMonitorThread m_CpuMonitorThread = null;
	private boolean m_bRunThread = false;
	private boolean m_bCpuMonitorThreadKilled = false;
	private int m_nPID = 0;
	
	public CPUMonitor()
	{
		// The process ID picks the per-process stat file read on each pass.
		m_nPID = android.os.Process.myPid();
	}
	
	public void Start()
	{
		if(m_CpuMonitorThread == null)
		{
			m_bRunThread = true;
			m_bCpuMonitorThreadKilled = false;
			
			m_CpuMonitorThread = new CpuMonitorThread();
			m_CpuMonitorThread.start();    		
		}
	}
	
	public void Stop()
	{
		m_bRunThread = false;
		if(m_CpuMonitorThread != null)
		{
			if(m_bCpuMonitorThreadKilled == false)
			{
				try{m_CpuMonitorThread.join(3000);}catch(Exception e){e.printStackTrace();}
			}
			
			m_CpuMonitorThread = null;
		}
	}
		
	class CpuMonitorThread extends Thread
	{
		@Override
	    public void run() 
	    {
			long nBusyTime, nTotalTime, nProcTime;
			nBusyTime = nTotalTime = nProcTime = 0;
			
			long nOldBusyTime = 0;
			long nOldTotalTime = 0;
			long nOldProcTime = 0;
			
			while(m_bRunThread)
			{
				try
				{
					///proc/stat 파일을 읽는다.
					FileReader fr = new FileReader("/proc/stat");
					BufferedReader reader = new BufferedReader( fr);
					
					try
					{
						if(reader != null)
						{
							String line = reader.readLine();
			
							// The first line is the aggregate cpu line; indexes 1 to 7 are user,
							// nice, system, idle, iowait, irq and softirq ticks.
							String[] arrayValue= line.split("[ ]+", 9);
							nTotalTime = Long.parseLong(arrayValue[1])
								+ Long.parseLong(arrayValue[2])
								+ Long.parseLong(arrayValue[3])
								+ Long.parseLong(arrayValue[4])
								+ Long.parseLong(arrayValue[5])
								+ Long.parseLong(arrayValue[6])
								+ Long.parseLong(arrayValue[7]);
							//user + nice + system
							nBusyTime = Long.parseLong(arrayValue[1])
								+ Long.parseLong(arrayValue[2])
								+ Long.parseLong(arrayValue[3]);
							
							reader.close();							
						}
						
						reader = new BufferedReader (new FileReader( "/proc/"+m_nPID+"/stat"));
						if(reader != null)
						{
							String line = reader.readLine();
			
							String[] arrayValue= line.split("[ ]+", 18);
							// Indexes 13 to 16 are utime, stime, cutime and cstime, so time of
							// waited-for child processes counts toward this process.
							nProcTime = Long.parseLong(arrayValue[13]) + Long.parseLong(arrayValue[14])
								+ Long.parseLong(arrayValue[15]) + Long.parseLong(arrayValue[16]);
							
							reader.close();							
						}

						// The first pass has no baseline and only records the counters.
						if(nOldTotalTime != 0)
						{
							long diffProcTime = (nProcTime - nOldProcTime);							
							float diffTime =	(nTotalTime - nOldTotalTime);
							// Example: process ticks rising by 30 while total ticks rise by 200
							// gives 15 percent.
							float nTotalCPU = (diffProcTime * 100L)/diffTime;
							
							m_cPUTotalP=Math.min( (nBusyTime - nOldBusyTime) * 100L/diffTime, (float)100);
							m_cPUVOA=Math.min( nTotalCPU, (float)100);
						}
						
						nOldTotalTime = nTotalTime;
						nOldBusyTime = nBusyTime;
						nOldProcTime = nProcTime;
					}
					catch(Exception e){e.printStackTrace();}					
				}
				catch (Exception e){e.printStackTrace();}
				
				try{Thread.sleep(1500);}catch(Exception e){}
			}
			
			m_bCpuMonitorThreadKilled = true;
		}
	}
}

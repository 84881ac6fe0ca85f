/*
 * Holds a decaying peak of elapsed times, read through GetProcessTime and capped there when the
 * limit is positive.
 */
package com.selvevo.VideoOffice.Common;

public class AverageProcessTime 
{
    private long m_nLimitVlaue = 0;
    private long m_nMaxValue = 0;
    private long m_nVlaue = 0;

    
    public AverageProcessTime(long nLimitValue)
    {
        m_nLimitVlaue = nLimitValue;
    }
    
    public long CalculateProcessTime(long nElapsedTime)
    {
    	if(m_nVlaue != nElapsedTime)
    	{
    		m_nVlaue = nElapsedTime;
    		if(m_nVlaue >= m_nMaxValue)
    			m_nMaxValue = m_nVlaue;
    		else
    		{
    			// A lower sample lowers the held value by one per call: peak 10 with repeated
    			// sample 4 gives 9, 8, and so on down to 4.
    			m_nMaxValue--;
    			m_nVlaue = Math.max(m_nMaxValue, 0);
    		}
    	}
    	else m_nMaxValue = nElapsedTime;
        return m_nVlaue;
    }

    public void Clear()
    {
        m_nMaxValue = 0;
        m_nVlaue = 0;
    }

    public long GetProcessTime()
    {
        if (m_nLimitVlaue > 0)
            return Math.min(m_nVlaue, m_nLimitVlaue);
        else
            return m_nVlaue;
    }
}

/*
 * Holds one easy-login service entry: per-language titles with a default, domain, button colors
 * and last access time. The shared comparator orders entries by most recent access first.
 * setAccessTime refreshes the timestamp, and Update copies another entry's display fields and
 * time.
 */
package com.selvevo.VideoOffice.EasyLogin;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EasyLoginServiceInfo 
{
	/**
	 * Sorts by m_lLastAccessTime in descending order: with times 200 and 100 it returns -1, so the
	 * 200 entry sorts first, and equal times return 0.
	 */
	public static Comparator<EasyLoginServiceInfo> ComperatorImpl = new Comparator<EasyLoginServiceInfo>()
	{
		@Override
		public int compare(EasyLoginServiceInfo o1, EasyLoginServiceInfo o2) 
		{
			int nReverse = 0;
			
			if(o1.m_lLastAccessTime > o2.m_lLastAccessTime) 
			{
				nReverse = -1;
			}
			else if(o1.m_lLastAccessTime < o2.m_lLastAccessTime) 
			{
				nReverse = 1;
			}
			
			return nReverse;
		}
		
	};
	
	
	/**
	 * Both constructors record the current time in milliseconds as the last access time.
	 */
	EasyLoginServiceInfo()
	{
		try
		{
			m_lLastAccessTime = Calendar.getInstance().getTimeInMillis();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	EasyLoginServiceInfo(String strTitle, String strDomain)
	{
		m_strTitleDEF = strTitle;
		m_strServiceDomain = strDomain;
		
		try
		{
			m_lLastAccessTime = Calendar.getInstance().getTimeInMillis();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	String m_strTitleDEF 		= "";
	String m_strTitleENG 		= "";
	String m_strTitleKOR 		= "";
	String m_strTitleJPN 		= "";
	String m_strTitleCHN 		= "";
	String m_strTitleTWN 		= "";
	String m_strTitleTHA 		= "";
	String m_strTitleVNM 		= "";
	String m_strTitleMMR 		= "";
	
	String 	m_strServiceDomain 	= "";
	/**
	 * Colors are hex RGB strings in #RRGGBB form.
	 */
	String 	m_strTextColor 		= "#FFFFFF";
	String 	m_strBackColor 		= "#FF6D00";
	String 	m_strOverColor 		= "#E45600";
		
	/** 서비스에 마지막으로 접근한 시간. */
	long m_lLastAccessTime = 0;
	
	boolean m_bDirectConnect = false;
	
	String m_strParameter = "";
	
	Map<String,String> m_mapParams = new HashMap<String,String>();
	
	Map<String,String> m_mapResult = new HashMap<String,String>();
	
	/**
	 * Copies titles, domain, colors and access time from aItem; m_bDirectConnect, m_strParameter
	 * and both maps keep their current values.
	 */
	public void Update(EasyLoginServiceInfo aItem)
	{
		m_strTitleDEF = aItem.m_strTitleDEF;
		m_strTitleENG = aItem.m_strTitleENG;
		m_strTitleKOR = aItem.m_strTitleKOR;
		m_strTitleJPN = aItem.m_strTitleJPN;
		m_strTitleCHN = aItem.m_strTitleCHN;
		m_strTitleTWN = aItem.m_strTitleTWN;
		m_strTitleTHA = aItem.m_strTitleTHA;
		m_strTitleVNM = aItem.m_strTitleVNM;
		m_strTitleMMR = aItem.m_strTitleMMR;
		
		m_strServiceDomain = aItem.m_strServiceDomain;
		m_strTextColor = aItem.m_strTextColor;
		m_strBackColor = aItem.m_strBackColor;
		m_strOverColor = aItem.m_strOverColor;
		
		m_lLastAccessTime = aItem.m_lLastAccessTime;
	}
	
	/**
	 * Stamps the current time in milliseconds, which moves this entry to the front under
	 * ComperatorImpl.
	 */
	public void setAccessTime()
	{
		try
		{
			m_lLastAccessTime = Calendar.getInstance().getTimeInMillis();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches strLang case-insensitively against the language codes. A null or unknown code, or an
	 * empty title for the chosen language, falls back to m_strTitleDEF, so getTitle("kor") with an
	 * empty Korean title returns the default.
	 */
	public String getTitle(String strLang)
	{
		String strTitle = "";
		
		if(strLang != null)		
		{
			if(strLang.equalsIgnoreCase("ENG")) strTitle = m_strTitleENG;
			else if(strLang.equalsIgnoreCase("KOR")) strTitle = m_strTitleKOR;
			else if(strLang.equalsIgnoreCase("JPN")) strTitle = m_strTitleJPN;
			else if(strLang.equalsIgnoreCase("CHN")) strTitle = m_strTitleCHN;
			else if(strLang.equalsIgnoreCase("TWN")) strTitle = m_strTitleTWN;
			else if(strLang.equalsIgnoreCase("THA")) strTitle = m_strTitleTHA;
			else if(strLang.equalsIgnoreCase("VNM")) strTitle = m_strTitleVNM;
			else if(strLang.equalsIgnoreCase("MMR")) strTitle = m_strTitleMMR;
		}
		
		if(strTitle.isEmpty())
		{
			strTitle = m_strTitleDEF;
		}
		
		return strTitle;
	}

}

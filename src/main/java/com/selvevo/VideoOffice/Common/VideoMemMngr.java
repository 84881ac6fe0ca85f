/*
 * Keeps a fixed pool of at most three VideoMemItem frames and guards every access by locking the
 * array. get hands out an unused frame of matching size and marks it used. clear recycles the
 * bitmaps and empties every slot.
 */
package com.selvevo.VideoOffice.Common;

public class VideoMemMngr 
{
	private VideoMemItem[] m_Queue;
	private static final byte MAX_CAPTURE_MODE = 3;
	
	public VideoMemMngr()
	{
		m_Queue = new VideoMemItem[MAX_CAPTURE_MODE];
		for (int i = 0; i < m_Queue.length; i++)
		{
			m_Queue[i] = null;
		}
	}
	
	/**
	 * Fills the first empty slot and returns it; it returns null when all three slots are taken or
	 * construction throws.
	 */
	public VideoMemItem add(int nWidth, int nHeight, boolean bInit)
	{
		VideoMemItem pRet = null;

		try
		{
			synchronized (m_Queue) 
			{
				for (int i = 0; i < m_Queue.length; i++)
				{
					if (m_Queue[i] == null)
					{
						try
						{
							m_Queue[i] = new VideoMemItem(nWidth, nHeight, bInit);
						}
						catch (Exception e) 
						{
							m_Queue[i] = null;
						}

						if(m_Queue[i] != null)
						{
							pRet = m_Queue[i];
						}
						break;
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return pRet;
	}
	
	public void clear()
	{
		synchronized (m_Queue) 
		{
			for (int i = 0; i < m_Queue.length; i++)
			{
				VideoMemItem pItem = m_Queue[i];

				if(pItem != null)
				{
					try
					{
						pItem.data = null;
						if (pItem.bitmap != null)
						{
							pItem.bitmap.recycle();
							pItem.bitmap = null;
						}
					}
					catch (Exception e) {
					}
					m_Queue[i] = null;
				}
			}
		}
	}
	
	public VideoMemItem get(int nVideoWidth, int nVideoHeight)
	{
		VideoMemItem pRet = null;
		
		try
		{
			synchronized (m_Queue) 
			{
				for (int i = 0; i < m_Queue.length; i++)
				{
					if (m_Queue[i] != null)
					{
						// The first unused item with identical dimensions wins.
						if (m_Queue[i].bUsed == false && m_Queue[i].nWidth == nVideoWidth && m_Queue[i].nHeight == nVideoHeight)
						{
							pRet = m_Queue[i];
							pRet.bUsed = true;
							break;
						}
					}
				}
			}

			if (pRet == null)
			{
				// Called outside the lock; a new frame is created already marked used.
				pRet = add(nVideoWidth, nVideoHeight, true);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return pRet;
	}
}

package com.selvevo.VideoOffice.Network;

import java.io.File;
import java.util.Queue;

/**
 * Base buffer for socket data; the add overloads do nothing here, so a subclass overrides the
 * forms it uses.
 */
public abstract class SocketRingBuffer
{
	/**
	 * Pool of reusable buffers; getEmptyBuffer locks on it, so it must be non-null first.
	 */
	protected Queue<Object> m_MemPool = null;				// Queue 클래스를 이용하여 메모리풀 생성
	protected int m_nItemCount = 0;
	protected int m_nMaxCount = 0;

	private boolean m_bThreadWait = false;
	private boolean m_bSignaled = false;
	
	public SocketRingBuffer()
	{

	}

	public abstract void init(int maxSize, int maxCount, int nZeroBufferSize);

	public void add(byte[] dataBuffer, int dataLength, boolean bDuplicated)
	{

	}

	public void add(String strMsg, boolean bNewMemory)
	{

	}
	
	public void add(Object pSockAddr, int dataLength, int pktNum, Object dataBuffer, Object pL3Buffer, boolean bDuplicated)
	{

	}

	public void add(Object pSockAddr, int dataLength, Object dataBuffer, Object pL3Buffer, boolean bDuplicated)
	{

	} 

	public void add(Object pSockAddr, int dataLength, Object dataBuffer, boolean bDirctData)
	{

	}
	
	public void add(Object pSockAddr, int dataLength, Object dataBuffer, boolean bDirctData, boolean bTCP)
	{

	}
	
	public void add(String strUserData, Object dataBuffer, boolean bDelete)
	{

	}
	
	public void add(File pFile, Object dataBuffer, boolean bDelete)
	{
		
	}
	
	public void clearAll()
	{

	}

	public int totalCount()
	{
		return m_nItemCount;
	}

	// ***********************
	// Abstract functions
	// ***********************
	public abstract Object peek();
	public abstract Object del(boolean bBufferFree);
	public abstract void clear();
	public abstract int count();

	protected Object getEmptyBuffer()
	{
		synchronized (m_MemPool) {
			
			// Returns null when the pool is empty.
			return m_MemPool.poll();
		}
	}
	
	/**
	 * Blocks until notified; a notify sent before the wait is remembered, so the call returns at
	 * once. The flag lets only one waiter at a time, and a second caller returns at once.
	 */
	public synchronized void threadWait()
    {
    	try
    	{
            if (m_bThreadWait == false)
            {
            	m_bThreadWait = true;
                while (!m_bSignaled)
                	wait();
                m_bSignaled = false;
            	m_bThreadWait = false;
            }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		m_bThreadWait = false;
		}
    }
	
	public synchronized void threadNotify()
	{
		// Notifies only while a thread is waiting; the flag keeps a notify sent before the wait.
		m_bSignaled = true;
		if (m_bThreadWait)
			notify();
	}
	
	public synchronized void threadNotifyAll()
	{
		// Wakes every waiter without checking the flag; threadWait clears the flag on wake.
		m_bSignaled = true;
		notifyAll();
	}
}

package com.selvevo.VideoOffice.MediaEngine;

import java.util.Queue;

/**
 * This holds a pool of reusable items behind a single wait/notify point that producer and consumer
 * threads share.
 */
abstract class RingBuffer {
	protected Queue<Object> m_MemPool = null;	
	protected int m_nItemCount = 0;
	
	private boolean m_bThreadWait = false;
	private boolean m_bSignaled = false;

	public abstract void init(int nItemCount, int nItemData);
	public void add(short []data, int nSize, boolean b) { }
	public abstract int count();
	public abstract void clear();
	public abstract Object del(boolean b);
	public abstract Object peek();

	/**
	 * Returns null when the pool is empty. Access is synchronized on the pool queue.
	 */
	protected Object getEmptyBuffer() {
		Object obj = null;

		synchronized (m_MemPool) {
	        obj = m_MemPool.poll();
		}

		return obj;
	}
	
	public int totalCount()
	{
		return m_nItemCount;
	}
	
	public synchronized void threadNotify()
	{
		// This only notifies while a thread is inside threadWait; a notify with no waiter is kept
		// in the flag, so the next threadWait returns at once.
		m_bSignaled = true;
		if ( m_bThreadWait )
		{
			notify();
		}
	}
	
	public synchronized void threadNotifyAll()
	{
		m_bSignaled = true;
		notifyAll();
	}
	
	public synchronized void threadWait() {
		// Only one waiter is tracked. A second caller returns at once while another thread is
		// waiting.
		if (!m_bThreadWait) {
			try {
				m_bThreadWait = true;
				while (!m_bSignaled)
					wait();
				m_bSignaled = false;
				m_bThreadWait = false;
			} catch (Exception e) {
				e.printStackTrace();
				m_bThreadWait = false;
			}
		}
	}
}

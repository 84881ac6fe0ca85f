/*
 * Keeps a first-in, first-out queue of sample buffers backed by a recycle pool inherited from
 * RingBuffer. add takes a pooled item or allocates one, grows it if needed, copies the samples,
 * enqueues it and can wake a waiter. del and clear return items to the pool. The queue and the
 * pool are each guarded by their own monitor.
 */
package com.selvevo.VideoOffice.MediaEngine;

import java.util.LinkedList;
import java.util.Queue;

public class AudioRingBuffer extends RingBuffer
{
	private Queue<RingBufferItem> m_Queue = null;

	public AudioRingBuffer(int nSize, int nPoolCount)
	{
		init(nSize, nPoolCount);
	}

	public void add(short[] samples, int nSize, boolean bNotify)
	{
		// Reuse a pooled buffer when possible instead of allocating a new one
		try
		{
			RingBufferItem sample = (RingBufferItem)getEmptyBuffer();
			if(sample != null)
			{
				// A pooled item too small is regrown to nSize+1, e.g. 800 samples into a
				// 640-sample item gives an 801-sample array.
				if(sample.nBuffSize < nSize)
				{
					sample.data = null;
					sample.nBuffSize = (nSize + 1);
					sample.data = new short[sample.nBuffSize];
		        }
			}
			else
				sample = new RingBufferItem(nSize + 1);
			
			if(sample != null)
			{
				if(samples != null)
					System.arraycopy(samples, 0, sample.data, 0, nSize);
				sample.nSize = nSize;
				synchronized (m_Queue)
				{
					m_Queue.offer(sample);
				}
			}
	
			if(bNotify)
				threadNotify();
		}
		catch (Exception e)	{ e.printStackTrace(); }
	}

	/**
	 * Drains the queue one item at a time, moving each into the pool.
	 */
	public void clear()
	{
		Object object = null;
		while(true)
		{
			synchronized (m_Queue)
			{
				if((object = (Object)m_Queue.poll()) == null)
					break;
			}
			synchronized (m_MemPool)
			{
				m_MemPool.add(object);
			}
		}		
	}
	
	public int count()
	{
		synchronized (m_Queue)
		{
			return m_Queue.size();
		}
	}

	/**
	 * bCleanup true also puts the polled item back in the pool; it is returned either way.
	 */
	public Object del(boolean bCleanup)
	{
		Object object = null;
		synchronized (m_Queue)
		{
			object = m_Queue.poll();
		}
		
		if(object != null && bCleanup)
		{
			synchronized (m_MemPool)
			{
				if(object != null)
					m_MemPool.add(object);
			}
		}
		return object;
	}

	/**
	 * Replaces the queue and fills the pool with nPoolCount items of nSize samples.
	 */
	public void init(int nSize, int nPoolCount)
	{
		m_Queue   = new LinkedList<RingBufferItem>();
		m_MemPool = new LinkedList<Object>();
		for(int i=0; i<nPoolCount; i++)
			m_MemPool.add(new RingBufferItem(nSize));
	}

	public Object peek()
	{
		synchronized (m_Queue)
		{
			return m_Queue.peek();
		}
	}
}
